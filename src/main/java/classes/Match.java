/*
 * Holds the results of one match and stores them as a fixed 14-line text record. save appends the
 * fields one per line, and the file constructor skips earlier records to read the one at a given
 * index back in the same order. Reading and writing must keep the same field order, or every later
 * value lands in the wrong field. The added flag lives in memory only and is not part of the
 * record.
 */
package classes;

import enums.MatchType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Match {

    /**
     * Written by save as name(); the reading constructor only recognises solo, duo and squad, so
     * any other stored name leaves this null.
     */
    private MatchType matchType;
    private int score;
    private int kills;
    /**
     * The record stores the placement flags in this order: win, top10, top25, top5, top12, top3,
     * top6.
     */
    private boolean win;
    private boolean top10;
    private boolean top25;
    private boolean top5;
    private boolean top12;
    private boolean top3;
    private boolean top6;
    private float killPerMinute;
    private float scorePerMinute;
    /**
     * MatchListCell shows a value of 0 or less as N/A.
     */
    private long length;
    /**
     * Persisted as epoch milliseconds through getTime().
     */
    private Date date;

    /**
     * Neither written by save nor restored by the reading constructor, which resets it to false.
     */
    private boolean added = false;

    public Match() {

    }

    public Match(File file, int offset) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            // chaque match occupe 14 lignes dans le fichier
            for (int i = 0; i < offset; i++) {
                for (int j = 0; j < 14; j++) {
                    bufferedReader.readLine();
                }
            }
            switch (bufferedReader.readLine()) {
                case "solo":
                    this.matchType = MatchType.solo;
                    break;
                case "duo":
                    this.matchType = MatchType.duo;
                    break;
                case "squad":
                    this.matchType = MatchType.squad;
                    break;
            }
            // Integer.parseInt and the other number parses throw NumberFormatException on
            // malformed text; it is not an IOException, so it leaves the constructor uncaught.
            this.score = Integer.parseInt(bufferedReader.readLine());
            this.kills = Integer.parseInt(bufferedReader.readLine());
            this.win = Boolean.parseBoolean(bufferedReader.readLine());
            this.top10 = Boolean.parseBoolean(bufferedReader.readLine());
            this.top25 = Boolean.parseBoolean(bufferedReader.readLine());
            this.top5 = Boolean.parseBoolean(bufferedReader.readLine());
            this.top12 = Boolean.parseBoolean(bufferedReader.readLine());
            this.top3 = Boolean.parseBoolean(bufferedReader.readLine());
            this.top6 = Boolean.parseBoolean(bufferedReader.readLine());
            this.killPerMinute = Float.parseFloat(bufferedReader.readLine());
            this.scorePerMinute = Float.parseFloat(bufferedReader.readLine());
            this.length = Long.parseLong(bufferedReader.readLine());
            this.date = new Date(Long.valueOf(bufferedReader.readLine()));
            this.added = false;
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sauvegarde le match en cours dans le fichier de match
     * @param matchesFile
     */
    public void save(File matchesFile) {
        try {
            // The true argument opens the file in append mode, so each save adds one record at the
            // end and a record's index is its position among all saves.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(matchesFile, true));
            // matchType and date must be set before saving, as name() and getTime() are called on
            // them.
            bufferedWriter.write(this.matchType.name() + "\n");
            bufferedWriter.write(this.score + "\n");
            bufferedWriter.write(this.kills + "\n");
            bufferedWriter.write(this.win + "\n");
            bufferedWriter.write(this.top10 + "\n");
            bufferedWriter.write(this.top25 + "\n");
            bufferedWriter.write(this.top5 + "\n");
            bufferedWriter.write(this.top12 + "\n");
            bufferedWriter.write(this.top3 + "\n");
            bufferedWriter.write(this.top6 + "\n");
            bufferedWriter.write(this.killPerMinute + "\n");
            bufferedWriter.write(this.scorePerMinute + "\n");
            bufferedWriter.write(this.length + "\n");
            // The last field ends with the platform line separator via newLine rather than \n;
            // readLine accepts either ending.
            bufferedWriter.write(this.date.getTime() + "");
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public int getScore() {
        return score;
    }

    public int getKills() {
        return kills;
    }

    public boolean isWin() {
        return win;
    }

    public boolean isTop10() {
        return top10;
    }

    public boolean isTop25() {
        return top25;
    }

    public boolean isTop5() {
        return top5;
    }

    public boolean isTop12() {
        return top12;
    }

    public boolean isTop3() {
        return top3;
    }

    public boolean isTop6() {
        return top6;
    }

    public float getKillPerMinute() {
        return killPerMinute;
    }

    public float getScorePerMinute() {
        return scorePerMinute;
    }

    public long getLength() {
        return length;
    }

    public Date getDate() {
        return date;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }

    public void setTop25(boolean top25) {
        this.top25 = top25;
    }

    public void setTop5(boolean top5) {
        this.top5 = top5;
    }

    public void setTop12(boolean top12) {
        this.top12 = top12;
    }

    public void setTop3(boolean top3) {
        this.top3 = top3;
    }

    public void setTop6(boolean top6) {
        this.top6 = top6;
    }

    public void setKillPerMinute(float killPerMinute) {
        this.killPerMinute = killPerMinute;
    }

    public void setScorePerMinute(float scorePerMinute) {
        this.scorePerMinute = scorePerMinute;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * setAdded, isAdded and unAdd only toggle and read the in-memory added marker.
     */
    public void setAdded() {
        this.added = true;
    }

    public boolean isAdded() {
        return this.added;
    }

    public void unAdd() {
        this.added = false;
    }
}

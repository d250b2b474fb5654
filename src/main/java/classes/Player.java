/*
 * Tracks one player's solo, duo and squad statistics and infers single matches by comparing the
 * cumulative counters from one stats response with the next. The first constructor loads saved
 * matches from "<name>.matches" and then calls update(), which fetches JSON at most once every 3
 * seconds. updateStats copies each mode's values, recomputes the totals and, when the game count
 * grew, builds a Match from the differences. saveLastMatch then writes that match to the file. The
 * getMatches variants filter the shared in-memory list by local date and mode, and the no-argument
 * one sorts that same list in place, newest first.
 */
package classes;

import com.google.gson.JsonObject;

import controllers.Config;

import enums.MatchType;
import enums.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Player {

    /**
     * Holds the matches loaded from the file plus each match detected since. getMatches() reorders
     * this list in place and returns it directly.
     */
    private ArrayList<Match> matches;
    private String name;
    private Platform platform;
    /**
     * Each total field is recomputed in updateStats as the sum of its solo, duo and squad
     * counterparts. Rates and averages are summed too: kd values of 1.2, 0.8 and 1.5 give totalKd
     * 3.5.
     */
    private int totalScore;
    private int totalKills;
    private int totalWins;
    private int totalGames;
    /**
     * Sum of soloTop10, duoTop5 and squadTop3, while totalWideTops sums soloTop25, duoTop12 and
     * squadTop6.
     */
    private int totalNarrowTops;
    private int totalWideTops;
    private float totalWinRate;
    private float totalKd;
    private float totalKillPerMinute;
    private float totalKillPerGame;
    private float totalScorePerGame;
    private float totalScorePerMinute;
    private float totalTimePerGame;
    /**
     * Sum of the three "minutesPlayed" values, so match lengths and per-minute rates use the same
     * unit.
     */
    private long totalTimePlayed;
    /**
     * Solo fields come from the "p2" stats object, duo fields from "p10" and squad fields from
     * "p9".
     */
    private int soloScore;
    private int soloKills;
    private int soloWins;
    private int soloGames;
    private int soloTop10;
    private int soloTop25;
    private float soloWinRate;
    private float soloKd;
    private float soloKillPerMinute;
    private float soloKillPerGame;
    private float soloScorePerGame;
    private float soloScorePerMinute;
    private float soloTimePerGame;
    private long soloTimePlayed;
    private int duoScore;
    private int duoKills;
    private int duoWins;
    private int duoGames;
    private int duoTop5;
    private int duoTop12;
    private float duoWinRate;
    private float duoKd;
    private float duoKillPerMinute;
    private float duoKillPerGame;
    private float duoScorePerGame;
    private float duoScorePerMinute;
    private float duoTimePerGame;
    private long duoTimePlayed;
    private int squadScore;
    private int squadKills;
    private int squadWins;
    private int squadGames;
    private int squadTop3;
    private int squadTop6;
    private float squadWinRate;
    private float squadKd;
    private float squadKillPerMinute;
    private float squadKillPerGame;
    private float squadScorePerGame;
    private float squadScorePerMinute;
    private float squadTimePerGame;
    private long squadTimePlayed;
    /**
     * Epoch milliseconds of the last API request. It starts at 0, so the first update() is never
     * throttled.
     */
    private long lastUpdate;

    /**
     * Constructeur de la classe. On initialise les champs de la classe et on
     * effectue une première mise à jour des données et une recherche
     * d'éventuels matches déjà présents
     *
     * @param platform
     * @param username
     */
    public Player(Platform platform, String username) {
        this.platform = platform;
        name = username;
        matches = new ArrayList<>();
        // Saved matches are loaded before the first fetch. At that fetch oldTotalGames is still 0,
        // so update() only records the baseline counters and creates no match.
        findExistingMatches(name);
        update();
    }

    /**
     * Constructeur de la classe. On initialise les champs de la classe et on
     * effectue une première mise à jour des données depuis un JsonObject
     *
     * @param platform
     * @param username
     * @param json
     */
    public Player(Platform platform, String username, JsonObject json) {
        // The name field is not assigned here; updateStats sets it from "epicUserHandle". The json
        // is read without a null or "stats" check, so it must already hold the full stats
        // structure.
        this.platform = platform;
        matches = new ArrayList<>();
        findExistingMatches(username);
        if (updateStats(json)) {
            saveLastMatch(username);
        }
    }

    /**
     * Mise à jour des données, en effectuant un appel à l'API
     *
     * @return true si un nouveau match a été détecté, sinon false
     */
    public boolean update() {
        // Calls made within 3000 ms of the previous request return false without contacting the
        // API. For example, lastUpdate 10000 and now 12500 gives 2500 < 3000, so the call is
        // skipped.
        if (System.currentTimeMillis() - this.lastUpdate < 3000) {
            return false;
        }
        JsonObject json = APIUtils.getPlayerStats(this.platform, this.name, Config.API_KEY);
        // The timestamp is set even when the response is empty or an error, so failed requests
        // also start the 3-second wait.
        this.lastUpdate = System.currentTimeMillis();
        // No answer, or an error answer without stats, changes nothing.
        if (json == null || !json.has("stats")) {
            return false;
        }
        // The match is saved under the name as just rewritten by updateStats from
        // "epicUserHandle".
        if (updateStats(json)) {
            saveLastMatch(this.name);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recherche des matchs déjà sauvegardés et enregistrement dans une liste
     * accessible par getMatches()
     *
     * @param name
     */
    private void findExistingMatches(String name) {
        // The path is relative to the working directory. A missing file means no saved matches,
        // and the list stays empty.
        File matchesPath = new File(name + ".matches");
        if (!matchesPath.exists()) {
            return;
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(matchesPath));
            // Lines are counted first because each saved match occupies 14 lines, and Match(file,
            // i) builds record i. For example, 30 lines give 2 matches, and the 2 trailing lines
            // are ignored.
            int nbLines = 0;
            while ((bufferedReader.readLine()) != null) {
                nbLines++;
            }
            // The reader is closed before the matches are built from the same file.
            bufferedReader.close();
            for (int i = 0; i < nbLines / 14; i++) {
                matches.add(new Match(matchesPath, i));
            }
        } catch (FileNotFoundException e) {
            // A read error is only printed; matches added before it stay in the list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mise à jour des données et création d'un nouveau match si il en
     * correspond bien à un
     *
     * @param json
     * @return true si le match a été créé, sinon false
     */
    private boolean updateStats(JsonObject json) {
        // The previous values are captured before being overwritten, so the new match can be
        // described by differences such as totalKills - oldTotalKills.
        int oldTotalScore = totalScore;
        int oldTotalKills = totalKills;
        int oldTotalWins = totalWins;
        int oldTotalGames = totalGames;
        float oldTotalWinRate = totalWinRate;
        float oldTotalKd = totalKd;
        float oldTotalKillPerMinute = totalKillPerMinute;
        float oldTotalKillPerGame = totalKillPerGame;
        float oldTotalScorePerGame = totalScorePerGame;
        float oldTotalScorePerMinute = totalScorePerMinute;
        float oldTotalTimePerGame = totalTimePerGame;
        long oldTotalTimePlayed = totalTimePlayed;
        long oldSoloTimePlayed = soloTimePlayed;
        long oldDuoTimePlayed = duoTimePlayed;
        long oldSquadTimePlayed = squadTimePlayed;
        int oldSoloScore = soloScore;
        int oldDuoScore = duoScore;
        int oldSquadScore = squadScore;
        int oldSoloGames = soloGames;
        int oldDuoGames = duoGames;
        int oldSquadGames = squadGames;
        int oldSoloTop10 = soloTop10;
        int oldSoloTop25 = soloTop25;
        int oldDuoTop5 = duoTop5;
        int oldDuoTop12 = duoTop12;
        int oldSquadTop3 = squadTop3;
        int oldSquadTop6 = squadTop6;
        // Values are read from stats.<mode>.<key>.value. A missing "stats" or mode object leaves a
        // null whose next call throws NullPointerException. In that case the fields assigned
        // before the failure keep their new values.
        this.name = json.get("epicUserHandle").getAsString();
        JsonObject soloStats = json.getAsJsonObject("stats").getAsJsonObject("p2");
        JsonObject duoStats = json.getAsJsonObject("stats").getAsJsonObject("p10");
        JsonObject squadStats = json.getAsJsonObject("stats").getAsJsonObject("p9");
        this.soloScore = soloStats.get("score").getAsJsonObject().get("value").getAsInt();
        this.soloKills = soloStats.get("kills").getAsJsonObject().get("value").getAsInt();
        this.soloWins = soloStats.get("top1").getAsJsonObject().get("value").getAsInt();
        this.soloGames = soloStats.get("matches").getAsJsonObject().get("value").getAsInt();
        this.soloTop10 = soloStats.get("top10").getAsJsonObject().get("value").getAsInt();
        this.soloTop25 = soloStats.get("top25").getAsJsonObject().get("value").getAsInt();
        this.soloWinRate = soloStats.get("winRatio").getAsJsonObject().get("value").getAsFloat();
        this.soloKd = soloStats.get("kd").getAsJsonObject().get("value").getAsFloat();
        this.soloKillPerMinute = soloStats.get("kpm").getAsJsonObject().get("value").getAsFloat();
        this.soloKillPerGame = soloStats.get("kpg").getAsJsonObject().get("value").getAsFloat();
        this.soloScorePerGame = soloStats.get("scorePerMatch").getAsJsonObject().get("value").getAsFloat();
        this.soloScorePerMinute = soloStats.get("scorePerMin").getAsJsonObject().get("value").getAsFloat();
        this.soloTimePerGame = soloStats.get("avgTimePlayed").getAsJsonObject().get("value").getAsFloat();
        this.soloTimePlayed = soloStats.get("minutesPlayed").getAsJsonObject().get("value").getAsLong();
        this.duoScore = duoStats.get("score").getAsJsonObject().get("value").getAsInt();
        this.duoKills = duoStats.get("kills").getAsJsonObject().get("value").getAsInt();
        this.duoWins = duoStats.get("top1").getAsJsonObject().get("value").getAsInt();
        this.duoGames = duoStats.get("matches").getAsJsonObject().get("value").getAsInt();
        this.duoTop5 = duoStats.get("top5").getAsJsonObject().get("value").getAsInt();
        this.duoTop12 = duoStats.get("top12").getAsJsonObject().get("value").getAsInt();
        this.duoWinRate = duoStats.get("winRatio").getAsJsonObject().get("value").getAsFloat();
        this.duoKd = duoStats.get("kd").getAsJsonObject().get("value").getAsFloat();
        this.duoKillPerMinute = duoStats.get("kpm").getAsJsonObject().get("value").getAsFloat();
        this.duoKillPerGame = duoStats.get("kpg").getAsJsonObject().get("value").getAsFloat();
        this.duoScorePerGame = duoStats.get("scorePerMatch").getAsJsonObject().get("value").getAsFloat();
        this.duoScorePerMinute = duoStats.get("scorePerMin").getAsJsonObject().get("value").getAsFloat();
        this.duoTimePerGame = duoStats.get("avgTimePlayed").getAsJsonObject().get("value").getAsFloat();
        this.duoTimePlayed = duoStats.get("minutesPlayed").getAsJsonObject().get("value").getAsLong();
        this.squadScore = squadStats.get("score").getAsJsonObject().get("value").getAsInt();
        this.squadKills = squadStats.get("kills").getAsJsonObject().get("value").getAsInt();
        this.squadWins = squadStats.get("top1").getAsJsonObject().get("value").getAsInt();
        this.squadGames = squadStats.get("matches").getAsJsonObject().get("value").getAsInt();
        this.squadTop3 = squadStats.get("top3").getAsJsonObject().get("value").getAsInt();
        this.squadTop6 = squadStats.get("top6").getAsJsonObject().get("value").getAsInt();
        this.squadWinRate = squadStats.get("winRatio").getAsJsonObject().get("value").getAsFloat();
        this.squadKd = squadStats.get("kd").getAsJsonObject().get("value").getAsFloat();
        this.squadKillPerMinute = squadStats.get("kpm").getAsJsonObject().get("value").getAsFloat();
        this.squadKillPerGame = squadStats.get("kpg").getAsJsonObject().get("value").getAsFloat();
        this.squadScorePerGame = squadStats.get("scorePerMatch").getAsJsonObject().get("value").getAsFloat();
        this.squadScorePerMinute = squadStats.get("scorePerMin").getAsJsonObject().get("value").getAsFloat();
        this.squadTimePerGame = squadStats.get("avgTimePlayed").getAsJsonObject().get("value").getAsFloat();
        this.squadTimePlayed = squadStats.get("minutesPlayed").getAsJsonObject().get("value").getAsLong();
        // Totals are rebuilt from scratch on every call rather than incremented, so repeating the
        // same response leaves them unchanged.
        totalScore = soloScore + duoScore + squadScore;
        totalKills = soloKills + duoKills + squadKills;
        totalWins = soloWins + duoWins + squadWins;
        totalGames = soloGames + duoGames + squadGames;
        totalWinRate = soloWinRate + duoWinRate + squadWinRate;
        totalKd = soloKd + duoKd + squadKd;
        totalKillPerMinute = soloKillPerMinute + duoKillPerMinute + squadKillPerMinute;
        totalKillPerGame = soloKillPerGame + duoKillPerGame + squadKillPerGame;
        totalScorePerGame = soloScorePerGame + duoScorePerGame + squadScorePerGame;
        totalScorePerMinute = soloScorePerMinute + duoScorePerMinute + squadScorePerMinute;
        totalTimePerGame = soloTimePerGame + duoTimePerGame + squadTimePerGame;
        totalTimePlayed = soloTimePlayed + duoTimePlayed + squadTimePlayed;
        totalNarrowTops = soloTop10 + duoTop5 + squadTop3;
        totalWideTops = soloTop25 + duoTop12 + squadTop6;
        System.out.println("Temps de jeu total: " + totalTimePlayed);
        System.out.println("Score total: " + totalScore);
        // A match is recorded only if the game count rose and a previous non-zero baseline exists.
        // For example, 120 then 121 games creates a match, while the first response (old total 0)
        // only sets the baseline. If several games happened between responses, one Match carries
        // their combined differences.
        if (totalGames > oldTotalGames && oldTotalGames > 0) {
            System.out.println("Nouveau match détecté");
            Match match = new Match();
            // Kills, length and score are differences between the two responses. The match counts
            // as a win if the total wins rose at all.
            match.setKills(totalKills - oldTotalKills);
            match.setLength(totalTimePlayed - oldTotalTimePlayed);
            match.setScore(totalScore - oldTotalScore);
            match.setWin(totalWins > oldTotalWins);
            // The date is the moment the change was detected, not when the game was played.
            match.setDate(new Date(System.currentTimeMillis()));
            // Float division: 5 kills over 20 minutes gives 0.25. The guards also avoid dividing by
            // zero when no minutes were added.
            if (totalTimePlayed - oldTotalTimePlayed > 0 && totalKills - oldTotalKills > 0) {
                match.setKillPerMinute((float) (totalKills - oldTotalKills) / (totalTimePlayed - oldTotalTimePlayed));
            }
            // Set whenever minutes were added, even with no kill. For example, 450 points over 20
            // minutes gives 22.5.
            if (totalTimePlayed - oldTotalTimePlayed > 0) {
                match.setScorePerMinute((float) (totalScore - oldTotalScore) / (totalTimePlayed - oldTotalTimePlayed));
            }
            // The mode is taken from the first counter that grew, checked in the order solo, duo,
            // squad. Within a mode, the narrower placement is tested first, so only one flag is
            // set. For example, a 2nd place in squad raises both top3 and top6, but only top3 is
            // set.
            if (soloGames > oldSoloGames) {
                match.setMatchType(MatchType.solo);
                if (soloTop10 > oldSoloTop10) {
                    match.setTop10(true);
                } else if (soloTop25 > oldSoloTop25) {
                    match.setTop25(true);
                }
            } else if (duoGames > oldDuoGames) {
                match.setMatchType(MatchType.duo);
                if (duoTop5 > oldDuoTop5) {
                    match.setTop5(true);
                } else if (duoTop12 > oldDuoTop12) {
                    match.setTop12(true);
                }
            } else if (squadGames > oldSquadGames) {
                match.setMatchType(MatchType.squad);
                if (squadTop3 > oldSquadTop3) {
                    match.setTop3(true);
                } else if (squadTop6 > oldSquadTop6) {
                    match.setTop6(true);
                }
            }
            // The new match is appended at the end, where saveLastMatch picks it up right after
            // this returns true.
            this.matches.add(match);
            System.out.println("Score du match ajouté: " + match.getScore());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sauvegarde du match dans un fichier en prenant le nom du joueur pour pseudo du fichier
     *
     * @param name
     */
    private void saveLastMatch(String name) {
        System.out.println("Sauvegarde du dernier match..");
        // The file is created if it is missing, before the last match is written through
        // Match.save.
        File matchesPath = new File(name + ".matches");
        try {
            if (!matchesPath.exists()) {
                matchesPath.createNewFile();
            }
            // Only the final list element is saved. When called after updateStats it is the match
            // just appended, and nothing is written if the list is empty.
            if (matches.size() > 0) {
                matches.get(matches.size() - 1).save(matchesPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both date bounds are inclusive. MatchType.all accepts every mode; any other value keeps only
     * matches with that exact type. The result is a new list, so sorting it does not reorder the
     * player's own list.
     */
    public List<Match> getMatches(LocalDate startDate, LocalDate endDate, MatchType matchType) {
        List<Match> matches = new ArrayList<>();
        for (int i = 0; i < this.matches.size(); i++) {
            // The Date is converted to a calendar day in the system default time zone, so the same
            // instant can fall on a different day on another machine.
            LocalDate matchLocalDate = this.matches.get(i).getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            if (!matchLocalDate.isBefore(startDate) && !matchLocalDate.isAfter(endDate) && (matchType == MatchType.all || matchType == this.matches.get(i).getMatchType())) {
                matches.add(this.matches.get(i));
            }
        }
        // The comparator returns 1 when o1 is earlier, which puts later dates first. Matches with
        // equal dates keep their relative order, because List.sort is stable.
        matches.sort(new Comparator<Match>() {
            public int compare(Match o1, Match o2) {
                if (o1.getDate().before(o2.getDate())) {
                    return 1;
                } else if (o1.getDate().after(o2.getDate())) {
                    return -1;
                }
                return 0;
            }
        });
        return matches;
    }

    /**
     * Uses the same inclusive date filter with no mode filter. No sort is applied, so the result
     * follows the current order of the shared list, which depends on whether getMatches() was
     * called before.
     */
    public List<Match> getMatches(LocalDate startDate, LocalDate endDate) {
        List<Match> matches = new ArrayList<>();
        for (int i = 0; i < this.matches.size(); i++) {
            LocalDate matchLocalDate = this.matches.get(i).getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            if (!matchLocalDate.isBefore(startDate) && !matchLocalDate.isAfter(endDate)) {
                matches.add(this.matches.get(i));
            }
        }
        return matches;
    }

    public Match getLastMatch() {
        // The most recent match: getMatches() sorts the list newest first, so a new match no
        // longer stays at its end. This throws IndexOutOfBoundsException when there are no matches.
        return getMatches().get(0);
    }

    public List<Match> getMatches() {
        // Sorts the player's own list in place, newest first, and returns that same list. Changes
        // made by a caller therefore affect this Player.
        matches.sort(new Comparator<Match>() {
            public int compare(Match o1, Match o2) {
                if (o1.getDate().before(o2.getDate())) {
                    return 1;
                } else if (o1.getDate().after(o2.getDate())) {
                    return -1;
                }
                return 0;
            }
        });
        return matches;
    }

    public String getName() {
        return name;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getTotalKills() {
        return totalKills;
    }

    public int getTotalWins() {
        return totalWins;
    }

    public int getTotalGames() {
        return totalGames;
    }

    /**
     * Calls unAdd on every match held, including those loaded from the file.
     */
    public void resetMatchesAdded() {
        for (int i = 0; i < matches.size(); i++) {
            matches.get(i).unAdd();
        }
    }

}

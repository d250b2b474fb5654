/*
 * Tests the model under the views: Match's file round trip, EnumUtils' label conversions, Player's
 * date and mode filter and its polls, and MatchListCell's rendering. The player test relies on
 * TrackerApiStub reading its data file on each request. Fx.play appends a game, Fx.waitForApi
 * keeps the requests apart, and then a single Player.update polls once.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import classes.EnumUtils;
import classes.Match;
import classes.MatchListCell;
import classes.Player;

import controllers.Config;

import enums.MatchType;
import enums.Platform;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under the views: the match file, the labels, the date filter, a poll's match, a row. */
class RulesTest {

    static final LocalDate TODAY = LocalDate.now();

    @BeforeAll
    static void start() throws Exception {
        Fx.start("pc Rules solo 100 1 50 10");
    }

    /**
     * Noon in the system time zone sits well inside the day, so checks by day don't hinge on the
     * hour.
     */
    static Match match(MatchType type, LocalDate day) {
        Match match = new Match();
        match.setMatchType(type);
        match.setDate(Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()));
        return match;
    }

    /** Mode, score, kills, win, the placement flags set, kills and score per minute, length. */
    static String describe(Match m) {
        // Only the flags that are set get appended, so a match with no placement reads e.g. "squad
        // 300 0 false 0.0 20.0 15".
        boolean[] flags = {m.isTop3(), m.isTop5(), m.isTop6(), m.isTop10(), m.isTop12(), m.isTop25()};
        String[] names = {"top3", "top5", "top6", "top10", "top12", "top25"};
        StringBuilder text = new StringBuilder(m.getMatchType() + " " + m.getScore() + " " + m.getKills() + " " + m.isWin());
        for (int i = 0; i < flags.length; i++) {
            text.append(flags[i] ? " " + names[i] : "");
        }
        return text + " " + m.getKillPerMinute() + " " + m.getScorePerMinute() + " " + m.getLength();
    }

    @Test
    void aSavedMatchReadsBackTheSameAlsoAsSecondRecord() {
        // Deleted first so that indexes 0 and 1 are the two records written here.
        File file = new File("round.matches");
        file.delete();
        Match first = match(MatchType.solo, TODAY);
        Match second = match(MatchType.squad, TODAY.minusDays(1));
        second.setScore(450);
        second.setKills(5);
        second.setWin(true);
        second.setTop6(true);
        second.setKillPerMinute(0.25f);
        second.setScorePerMinute(22.5f);
        second.setLength(20);
        first.save(file);
        second.save(file);
        assertEquals(describe(first), describe(new Match(file, 0)));
        assertEquals(describe(second), describe(new Match(file, 1)));
        // The date is compared on its own because describe leaves it out.
        assertEquals(second.getDate(), new Match(file, 1).getDate());
    }

    @Test
    void labelsAndNamesTurnIntoPlatformsAndModes() {
        // Both display labels and enum names are accepted: "Xbox" and "psn" map to their
        // platforms.
        assertEquals(Platform.xbl, EnumUtils.stringToPlatform("Xbox"));
        assertEquals(Platform.psn, EnumUtils.stringToPlatform("Playstation"));
        assertEquals(Platform.psn, EnumUtils.stringToPlatform("psn"));
        assertEquals(Platform.pc, EnumUtils.stringToPlatform("pc"));
        assertEquals("Playstation", EnumUtils.platformToString(Platform.psn));
        // The French labels map too: "Section" to squad and "Tous" to all.
        assertEquals(MatchType.squad, EnumUtils.stringToMatchType("Section"));
        assertEquals(MatchType.all, EnumUtils.stringToMatchType("Tous"));
    }

    @Test
    void thePlayerFiltersItsMatchesAndRecordsOneAPollThatSawGamesRise() throws Exception {
        File saved = new File("Rules.matches");
        match(MatchType.duo, TODAY.minusDays(3)).save(saved);
        match(MatchType.squad, TODAY.minusDays(1)).save(saved);
        match(MatchType.solo, TODAY.minusDays(5)).save(saved);
        Config.API_KEY = "secret";
        Player player = new Player(Platform.pc, "Rules");

        // Five to three days back takes the duo (-3) and the solo (-5), both bounds included, and
        // leaves out yesterday's squad.
        List<Match> kept = player.getMatches(TODAY.minusDays(5), TODAY.minusDays(3), MatchType.all);
        assertEquals(2, kept.size());
        assertEquals(MatchType.duo, kept.get(0).getMatchType());
        assertEquals(MatchType.solo, kept.get(1).getMatchType());
        assertEquals(1, player.getMatches(TODAY.minusDays(5), TODAY, MatchType.squad).size());

        Fx.waitForApi();
        // The first poll records nothing, and the three saved matches stay as they are.
        assertFalse(player.update());
        assertEquals(3, player.getMatches().size());

        // With a key the stub rejects, update reports no new match.
        Config.API_KEY = "revoked";
        Fx.waitForApi();
        assertFalse(player.update());
        Config.API_KEY = "secret";

        // Placement 5 with 5 kills in 20 minutes gives 5/20 = 0.25 kills and 450/20 = 22.5 points
        // per minute. Only top6 is set, although the stub's top5, top10, top12 and top25 counts
        // rose too. The file now holds four records of 14 lines.
        Fx.play("pc Rules squad 450 5 5 20");
        Fx.waitForApi();
        assertTrue(player.update());
        assertEquals("squad 450 5 false top6 0.25 22.5 20", describe(player.getLastMatch()));
        assertEquals(4 * 14, Files.readAllLines(saved.toPath()).size());

        Fx.play("pc Rules squad 300 0 8 15");
        Fx.waitForApi();
        assertTrue(player.update());
        // Placement 8 sets no squad flag, and 300/15 gives 20.0 points per minute.
        assertEquals("squad 300 0 false 0.0 20.0 15", describe(player.getLastMatch()));

        // Two games before one poll give one match: 200+100 points, 2+1 kills and 10+12 minutes.
        // That is 3/22 ≈ 0.136 kills and 300/22 ≈ 13.64 points per minute. It counts as a solo
        // win, bringing the total to 3 saved plus 3 recorded.
        Fx.play("pc Rules solo 200 2 1 10");
        Fx.play("pc Rules duo 100 1 3 12");
        Fx.waitForApi();
        assertTrue(player.update());
        assertEquals("solo 300 3 true top10 0.13636364 13.636364 22", describe(player.getLastMatch()));
        assertEquals(6, player.getMatches().size());
    }

    /** The row's header colour, rank, then length, kills and score per minute. */
    static String row(Match match) throws Exception {
        return Fx.fx(() -> {
            MatchListCell cell = new MatchListCell(match);
            String style = ((Label) cell.getChildren().get(0)).getStyle();
            // The header colour is read from the last '#' in the label's style.
            StringBuilder text = new StringBuilder(style.substring(style.lastIndexOf('#')));
            for (int column : new int[] {0, 3, 4, 5}) {
                text.append(" ").append(Fx.column(cell, column));
            }
            return text.toString();
        });
    }

    @Test
    void aRowShowsItsPlacementAndNAWithoutLength() throws Exception {
        Match win = match(MatchType.solo, TODAY);
        win.setWin(true);
        win.setTop10(true);
        win.setLength(20);
        win.setKillPerMinute(0.25f);
        // With a length set, the per-minute cells show. Score per minute was never set, so it
        // reads 0.0. Without a length, all three cells read N/A.
        assertEquals("#16a085 Top 1 20 0.25 0.0", row(win));
        Match duoTop5 = match(MatchType.duo, TODAY);
        duoTop5.setTop5(true);
        assertEquals("#9980FA Top 5 N/A N/A N/A", row(duoTop5));
        Match squadTop6 = match(MatchType.squad, TODAY);
        squadTop6.setTop6(true);
        assertEquals("#833471 Top 6 N/A N/A N/A", row(squadTop6));
        // With no placement flag, the rank shows the mode's last tier in grey: "> 25" for solo, ">
        // 12" for duo and "> 6" for squad.
        assertEquals("#DDDDDD Top > 25 N/A N/A N/A", row(match(MatchType.solo, TODAY)));
        assertEquals("#DDDDDD Top > 12 N/A N/A N/A", row(match(MatchType.duo, TODAY)));
        assertEquals("#DDDDDD Top > 6 N/A N/A N/A", row(match(MatchType.squad, TODAY)));
    }
}

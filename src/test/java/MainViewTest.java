/*
 * Builds a fixed history in Ana.matches and opens the main view once; both tests share its stage.
 * The history has four matches today at 12, 13, 14 and 15 h, a squad three days back and a solo
 * twenty days back. The first test reads the default view over today. The second changes the mode
 * and date range and checks the rows and figures that follow. The figures checked are sums of the
 * saved matches.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import classes.Match;

import enums.MatchType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main view over the matches saved in Ana.matches. */
class MainViewTest {

    static final LocalDate TODAY = LocalDate.now();
    static Stage stage;

    /**
     * Dates the match at the given hour in the system time zone, so the hours decide the row
     * order. Each call appends one record to the file.
     */
    static void save(MatchType type, LocalDate day, int hour, int score, int kills, boolean win) {
        Match match = new Match();
        match.setMatchType(type);
        match.setDate(Date.from(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant()));
        match.setScore(score);
        match.setKills(kills);
        match.setWin(win);
        match.save(new File("Ana.matches"));
    }

    @BeforeAll
    static void start() throws Exception {
        Fx.start("pc Ana solo 100 1 50 10");
        save(MatchType.solo, TODAY.minusDays(20), 12, 50, 1, false);
        save(MatchType.solo, TODAY, 12, 300, 4, true);
        save(MatchType.duo, TODAY, 13, 200, 1, false);
        save(MatchType.squad, TODAY.minusDays(3), 12, 500, 6, false);
        save(MatchType.squad, TODAY, 14, 100, 0, false);
        save(MatchType.squad, TODAY, 15, 400, 3, false);
        Files.write(Path.of("config.ini"), "secret\nAna\npc".getBytes());
        stage = Fx.startProgram();
    }

    static String text(String id) throws Exception {
        return Fx.fx(() -> Fx.<Label>node(stage, id).getText());
    }

    static VBox rows() {
        return Fx.node(stage, "VB_scrollPaneRoot");
    }

    static String cell(int row, int column) throws Exception {
        return Fx.fx(() -> Fx.column(rows().getChildren().get(row), column));
    }

    static int rowCount() throws Exception {
        return Fx.fx(() -> rows().getChildren().size());
    }

    @Test
    void theDaysFiguresAndRowsShowNewestFirst() throws Exception {
        assertEquals("Ana", text("LB_nickname"));
        // Today's scores are 300+200+100+400 = 1000, highest 400. Kills are 4+1+0+3 = 8, highest
        // 4. One win in 4 games gives 0.25, and 8/4 = 2 kills per game.
        assertEquals("1000 (max. 400)", text("LB_score"));
        assertEquals("8 (max. 4)", text("LB_kills"));
        assertEquals("1", text("LB_wins"));
        assertEquals("4", text("LB_games"));
        assertEquals(String.format("%.2f", 0.25), text("LB_winRate"));
        assertEquals("2", text("LB_killRate"));
        assertEquals("300 (max. 300)", text("LB_soloScore"));
        assertEquals("1", text("LB_soloWinRate"));
        assertEquals("200 (max. 200)", text("LB_duoScore"));
        assertEquals("1 (max. 1)", text("LB_duoKills"));
        // Today's squads are 100+400 = 500 points with a highest of 400, and 0+3 kills over 2
        // games give 1.5.
        assertEquals("500 (max. 400)", text("LB_squadScore"));
        assertEquals("2", text("LB_squadGames"));
        assertEquals(String.format("%.2f", 1.5), text("LB_squadKillRate"));

        // Rows run newest first: 15 h scored 400, 14 h 100, 13 h 200, 12 h 300.
        assertEquals(4, rowCount());
        assertEquals("400", cell(0, 1));
        assertEquals("100", cell(1, 1));
        assertEquals("200", cell(2, 1));
        assertEquals("300", cell(3, 1));
    }

    @Test
    void filtersAndQuickRangesRebuildTheList() throws Exception {
        Fx.run(() -> Fx.<ComboBox<String>>node(stage, "CB_matchType").getSelectionModel().select("Solo"));
        // Only today's solo win is left, ranked "Top 1". LB_games stays at 4, so the figures don't
        // follow the mode filter.
        assertEquals(1, rowCount());
        assertEquals("Top 1", cell(0, 0));
        assertEquals("4", text("LB_games"));

        Fx.run(() -> Fx.<ComboBox<String>>node(stage, "CB_matchType").getSelectionModel().select("Tous"));
        // A start three days back brings in that day's squad but not the match from twenty days
        // back.
        Fx.run(() -> Fx.<DatePicker>node(stage, "DP_startDate").setValue(TODAY.minusDays(3)));
        assertEquals(5, rowCount());
        assertEquals("5", text("LB_games"));

        Fx.run(() -> Fx.<Button>node(stage, "BTN_thisWeek").fire());
        // This week moves the start a week back, which still leaves out the twenty-day-old match.
        assertEquals(TODAY.minusWeeks(1), Fx.fx(() -> Fx.<DatePicker>node(stage, "DP_startDate").getValue()));
        assertEquals(5, rowCount());

        Fx.run(() -> Fx.<Button>node(stage, "BTN_all").fire());
        // All starts at the oldest saved match, so all six show.
        assertEquals(TODAY.minusDays(20), Fx.fx(() -> Fx.<DatePicker>node(stage, "DP_startDate").getValue()));
        assertEquals(TODAY, Fx.fx(() -> Fx.<DatePicker>node(stage, "DP_endDate").getValue()));
        assertEquals(6, rowCount());

        // Ends on Today with Tous, the state that theDaysFiguresAndRowsShowNewestFirst reads.
        Fx.run(() -> Fx.<Button>node(stage, "BTN_today").fire());
        assertEquals(TODAY, Fx.fx(() -> Fx.<DatePicker>node(stage, "DP_startDate").getValue()));
        assertEquals(4, rowCount());
    }
}

/*
 * Checks that a match played while the program runs is picked up by a later poll, saved after the
 * match already in Live.matches, and shown again after a restart. The earlier duo match and
 * config.ini are written before startProgram, so the view opens on one row.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import classes.Match;

import enums.MatchType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Date;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** The minute's poll records a played match, and a new start reads it back. */
class LiveTrackingTest {

    static VBox rows(Stage stage) {
        return Fx.node(stage, "VB_scrollPaneRoot");
    }

    /** The top row's rank and kills per minute. */
    static String topRow(Stage stage) throws Exception {
        return Fx.fx(() -> Fx.column(rows(stage).getChildren().get(0), 0) + " " + Fx.column(rows(stage).getChildren().get(0), 4));
    }

    @Test
    void aPlayedMatchIsRecordedSavedAndShown() throws Exception {
        Fx.start("pc Live solo 100 1 50 10");
        Match earlier = new Match();
        earlier.setMatchType(MatchType.duo);
        earlier.setDate(new Date(System.currentTimeMillis() - 1000));
        earlier.save(new File("Live.matches"));
        Files.write(Path.of("config.ini"), "secret\nLive\npc".getBytes());
        Stage stage = Fx.startProgram();
        assertEquals(1, Fx.fx(() -> rows(stage).getChildren().size()));

        // A range that crosses New Year still takes today's match.
        Fx.run(() -> Fx.<DatePicker>node(stage, "DP_startDate").setValue(LocalDate.now().minusYears(1).plusDays(1)));
        // Placement 5 in squad shows as "Top 6", and 5 kills over 20 minutes give 5/20 = 0.25
        // kills per minute.
        Fx.play("pc Live squad 450 5 5 20");
        // 75 s leaves room for the next minute's poll to see the new line.
        Fx.await(() -> rows(stage).getChildren().size() == 2, 75);
        assertEquals("Top 6 0.25", topRow(stage));
        assertEquals("1", Fx.fx(() -> Fx.<Label>node(stage, "LB_squadGames").getText()));
        // Two records of 14 lines each: the earlier match and the polled one.
        assertEquals(28, Files.readAllLines(Path.of("Live.matches")).size());

        Fx.waitForApi();
        Stage restarted = Fx.startProgram();
        assertEquals(2, Fx.fx(() -> rows(restarted).getChildren().size()));
        assertEquals("Top 6 0.25", topRow(restarted));
    }
}

/*
 * Opens the program with no config.ini, which Fx.start deletes. The test checks the configuration
 * window and when its Continue button is enabled. It also checks that each link's address reaches
 * the system browser launcher, whose calls land in xdg-open.log. The stage is opened once and
 * shared by the three tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A start with no config.ini, the configuration form and its links. */
class StartTest {

    static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        Fx.start("pc Joueur solo 100 1 50 10");
        stage = Fx.startProgram();
    }

    static boolean continueDisabled() throws Exception {
        return Fx.fx(() -> Fx.<Button>node(stage, "BTN_continue").isDisabled());
    }

    @Test
    void withoutConfigTheConfigurationWindowOpens() throws Exception {
        assertTrue(stage.isShowing());
        assertTrue(stage.getTitle().endsWith(" - Configuration"));
        // The scene is 500×450 with one icon, and the platforms are listed by their display
        // labels.
        assertEquals(500, stage.getScene().getWidth());
        assertEquals(450, stage.getScene().getHeight());
        assertEquals(1, stage.getIcons().size());
        assertEquals(List.of("PC", "Playstation", "Xbox"), Fx.<ComboBox<String>>node(stage, "CB_platform").getItems());
    }

    @Test
    void continueIsEnabledOnlyOnceAllThreeFieldsAreFilled() throws Exception {
        // Continue stays disabled until nickname, platform and key are all filled. Clearing the
        // nickname and typing once more in the key field disables it again.
        assertTrue(continueDisabled());
        Fx.type(stage, "TXT_nickname", "Joueur");
        assertTrue(continueDisabled());
        Fx.run(() -> Fx.<ComboBox<String>>node(stage, "CB_platform").getSelectionModel().select("Xbox"));
        assertTrue(continueDisabled());
        Fx.type(stage, "TXT_apiKey", "k");
        assertFalse(continueDisabled());
        Fx.run(() -> Fx.<TextField>node(stage, "TXT_nickname").clear());
        Fx.type(stage, "TXT_apiKey", "e");
        assertTrue(continueDisabled());
    }

    @Test
    void eachLinkHandsItsAddressToTheBrowser() throws Exception {
        Path log = Path.of("xdg-open.log");
        for (String link : new String[] {"HL_makeAccount", "HL_getAPIKey"}) {
            Fx.run(() -> Fx.<Hyperlink>node(stage, link).fire());
        }
        // The addresses may reach the log after the links fire, so the test polls it for up to 10
        // s.
        Fx.await(() -> lines(log).size() == 2, 10);
        String addresses = String.join(" ", lines(log));
        assertTrue(addresses.contains("/auth/register?"));
        assertTrue(addresses.contains("/site-api"));
    }

    /**
     * Returns an empty list when the file can't be read, as happens before the first address
     * arrives.
     */
    static List<String> lines(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (java.io.IOException e) {
            return List.of();
        }
    }
}

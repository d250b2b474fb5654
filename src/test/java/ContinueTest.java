/*
 * Drives the configuration form's Continue button against TrackerApiStub, then restarts the
 * program to check that it reads back what Continue saved. The submit helper fills the form and
 * returns the error text on show, or null when none is shown. The test walks through a bad key, a
 * player unknown on the chosen platform and a server failure, and checks that config.ini appears
 * only after the good answer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** Continue against the API, then a start with the config.ini that it wrote. */
class ContinueTest {

    static Stage stage;

    /**
     * Waits first so each request comes after the API's quiet spell. The fields are cleared
     * because the one stage is reused across calls and typing appends to what is there. Returns
     * null when the error label is absent or hidden.
     */
    static String submit(String nickname, String apiKey) throws Exception {
        Fx.waitForApi();
        Fx.run(() -> {
            Fx.<TextField>node(stage, "TXT_nickname").clear();
            Fx.<TextField>node(stage, "TXT_apiKey").clear();
            Fx.<ComboBox<String>>node(stage, "CB_platform").getSelectionModel().select("PC");
        });
        Fx.type(stage, "TXT_nickname", nickname);
        Fx.type(stage, "TXT_apiKey", apiKey);
        return Fx.fx(() -> {
            Fx.<Button>node(stage, "BTN_continue").fire();
            Label error = Fx.node(stage, "LB_error");
            return error == null || !error.isVisible() ? null : error.getText();
        });
    }

    @Test
    void continueChecksTheAnswerThenSavesAndOpensTheMainView() throws Exception {
        Fx.start("pc [FR]Joueur duo 540 4 3 21", "xbl Autre solo 100 1 50 10");
        stage = Fx.startProgram();
        Path config = Path.of("config.ini");

        assertEquals("Votre clé API est incorrecte.", submit("Joueur", "wrong"));
        // "Autre" has only an xbl line, so a PC lookup gets "Player Not Found" from the stub.
        assertEquals("Le pseudonyme recherché n'existe pas sur la plateforme sélectionnée.", submit("Autre", "secret"));
        byte[] data = Files.readAllBytes(Fx.DATA);
        // With the data file gone the stub answers status 500. The bytes kept above are written
        // back, so later calls see the players again.
        Files.delete(Fx.DATA);
        assertEquals("Les statistiques du joueur n'ont pas pu être récupérées.", submit("[FR]Joueur", "secret"));
        Files.write(Fx.DATA, data);
        assertFalse(Files.exists(config));

        // The nickname is matched case-insensitively. config.ini keeps the key, the nickname as
        // typed and the platform in lower case, while the label shows the handle the API returned.
        assertEquals(null, submit("[fr]joueur", "secret"));
        assertEquals(List.of("secret", "[fr]joueur", "pc"), Files.readAllLines(config));
        assertEquals("[FR]Joueur", Fx.<Label>node(stage, "LB_nickname").getText());
        // With no saved match, All keeps the start date.
        Fx.run(() -> Fx.<Button>node(stage, "BTN_all").fire());
        assertEquals(0, Fx.fx(() -> Fx.<VBox>node(stage, "VB_scrollPaneRoot").getChildren().size()));

        Fx.waitForApi();
        // config.ini now exists, so the restart opens the 1024×800 main view for the saved player.
        Stage restarted = Fx.startProgram();
        assertEquals(1024, restarted.getScene().getWidth());
        assertEquals(800, restarted.getScene().getHeight());
        assertEquals("[FR]Joueur", Fx.<Label>node(restarted, "LB_nickname").getText());
        assertEquals("PC", Fx.<Label>node(restarted, "LB_platform").getText());
    }
}

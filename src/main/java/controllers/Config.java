/*
 * Drives the setup screen, where the user enters a nickname, a platform and an API key before the
 * main view opens. The continue button is enabled only while all three inputs pass `fieldsFilled`.
 * The platform listener and the two key handlers each recheck that rule. `onContinue` fetches the
 * player's stats through `APIUtils`. On success it writes the three values to config.ini, stores
 * them and a `Player` built from the same response in static fields, and swaps the window's scene
 * for views/main.fxml. The static fields must be set before that FXML loads, because `Main` reads
 * `PLAYER` during its own initialization.
 */
package controllers;

import classes.APIUtils;
import classes.EnumUtils;
import classes.Player;

import com.google.gson.JsonObject;

import enums.Platform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

/**
 * Extending `Application` gives access to `getHostServices` for the two hyperlinks. `start` is
 * empty, so the screen's behaviour comes only from the FXML handlers below.
 */
public class Config extends Application implements Initializable {

    @FXML public TextField TXT_nickname;
    @FXML public ComboBox CB_platform;
    @FXML public TextField TXT_apiKey;
    @FXML public Button BTN_continue;
    @FXML public Hyperlink HL_makeAccount;
    @FXML public Hyperlink HL_getAPIKey;
    @FXML public Label LB_error;

    /**
     * These fields are shared with the rest of the program; `Main` imports `PLAYER` statically.
     * They are assigned only in `onContinue` after a successful check, and until then keep their
     * default null.
     */
    public static String API_KEY;
    public static String USERNAME;
    public static Platform PLATFORM;
    public static Player PLAYER;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The items are display strings. `EnumUtils.stringToPlatform` converts the chosen one into
        // a `Platform` when the request is sent and when the config is written.
        CB_platform.getItems().addAll("PC", "Playstation", "Xbox");

        // Picking a platform produces no key event, so this listener applies the same enable rule
        // as the text-field key handlers.
        CB_platform.valueProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (fieldsFilled()) {
                    BTN_continue.setDisable(false);
                } else {
                    BTN_continue.setDisable(true);
                }
            }
        });

        // Every input is empty when the screen loads, so the button starts disabled until
        // `fieldsFilled` first returns true.
        BTN_continue.setDisable(true);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

    }

    public void hyperlinkMakeAccount(ActionEvent actionEvent) {
        getHostServices().showDocument("https://thetrackernetwork.com/auth/register?domain=fortnitetracker.com");
    }

    public void hyperlinkGetAPIKey(ActionEvent actionEvent) { getHostServices().showDocument("https://fortnitetracker.com/site-api"); }

    /**
     * Runs on each key typed in the nickname field and re-applies the enable rule.
     * `apiKeyKeyTyped` below does the same for the key field.
     */
    public void nicknameKeyTyped(KeyEvent keyEvent) {
        if (fieldsFilled()) {
            BTN_continue.setDisable(false);
        } else {
            BTN_continue.setDisable(true);
        }
    }

    public void apiKeyKeyTyped(KeyEvent keyEvent) {
        if (fieldsFilled()) {
            BTN_continue.setDisable(false);
        } else {
            BTN_continue.setDisable(true);
        }
    }

    /**
     * Only emptiness is checked, so a nickname of a single space counts as filled. A platform
     * value of "Plateforme" is treated like no selection.
     */
    private boolean fieldsFilled() {
        if (!TXT_nickname.getText().isEmpty() &&
                !TXT_apiKey.getText().isEmpty() &&
                (CB_platform.getValue() != null && !CB_platform.getValue().toString().equals("Plateforme"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The button is enabled only after `fieldsFilled` passed, so the combo value is non-null when
     * `toString` is called here.
     */
    public void onContinue(ActionEvent actionEvent) {
        JsonObject response = APIUtils.getPlayerStats(EnumUtils.stringToPlatform(CB_platform.getValue().toString()), TXT_nickname.getText(), TXT_apiKey.getText());
        System.out.println(response);
        // The two known errors are detected by substring on the serialized JSON. No answer, or any
        // other answer without the player's stats, is shown as a failure too.
        if (String.valueOf(response).contains("Invalid authentication credentials")) {
            LB_error.setVisible(true);
            LB_error.setText("Votre clé API est incorrecte.");
        } else if (String.valueOf(response).contains("Player Not Found")) {
            LB_error.setVisible(true);
            LB_error.setText("Le pseudonyme recherché n'existe pas sur la plateforme sélectionnée.");
        } else if (response == null || !response.has("stats")) {
            LB_error.setVisible(true);
            LB_error.setText("Les statistiques du joueur n'ont pas pu être récupérées.");
        } else {
            // The path is relative to the working directory. `createNewFile` does nothing if the
            // file exists, and `FileWriter` then truncates it. The result is three lines: key,
            // nickname and the platform's enum constant name, with no newline after the last line.
            File configFile = new File("config.ini");

            try {
                configFile.createNewFile();
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(configFile));
                bufferedWriter.write(TXT_apiKey.getText() + "\n");
                bufferedWriter.write(TXT_nickname.getText() + "\n");
                bufferedWriter.write(EnumUtils.stringToPlatform(CB_platform.getValue().toString()).name());
                bufferedWriter.close();

                // These are assigned only after the file is written, so if the write throws, the
                // static fields keep their earlier values.
                USERNAME = TXT_nickname.getText();
                PLATFORM = EnumUtils.stringToPlatform(CB_platform.getValue().toString());
                API_KEY = TXT_apiKey.getText();

                // The `Player` is built from the response already fetched, so opening the main
                // view needs no second request.
                PLAYER = new Player(PLATFORM, USERNAME, response);

                // Loading main.fxml runs `Main.initialize`, which reads `PLAYER` at once. That is
                // why `PLAYER` is assigned on the line before.
                Parent main = FXMLLoader.load(getClass().getClassLoader().getResource("views/main.fxml"));
                Scene mainScene = new Scene(main, 1024, 800);
                // The stage is found through the button that fired the event, so the same window
                // is reused with the new 1024×800 scene.
                Stage appStage = (Stage) ((Node) actionEvent.getSource()).getScene().getWindow();
                appStage.setScene(mainScene);
                appStage.show();
            } catch (IOException e) {
                // On an I/O failure the stack trace is printed and the setup screen stays shown,
                // with a message.
                e.printStackTrace();
                LB_error.setVisible(true);
                LB_error.setText("La configuration n'a pas pu être enregistrée.");
            }
        }
    }
}

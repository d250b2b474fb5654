/*
 * Starts the JavaFX application and chooses its first screen: if config.ini exists, its first
 * three lines fill the shared Config fields and a Player, and the main view opens; otherwise the
 * configuration form opens, in a fixed-size window either way.
 */
import classes.EnumUtils;
import classes.Player;

import controllers.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application{

    /**
     * Création de l'interface
     * @param primaryStage
     */
    @Override
    public void start (Stage primaryStage) throws Exception{
        // Resolved against the working directory.
        File config_file = new File("config.ini");
        Scene scene = new Scene(FXMLLoader.load(getClass().getResource("views/config.fxml")), 500, 450);
        primaryStage.setTitle("Fornights - Configuration");
        primaryStage.getIcons().add(new Image("views/res/ico.png"));
        if (config_file.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(config_file));
            // Lines are read in fixed order: API key, user name, platform name.
            Config.API_KEY = reader.readLine();
            Config.USERNAME = reader.readLine();
            Config.PLATFORM = EnumUtils.stringToPlatform(reader.readLine());
            // Built only after PLATFORM and USERNAME are set, since it takes both.
            Config.PLAYER = new Player(Config.PLATFORM, Config.USERNAME);
            reader.close();
            scene = new Scene(FXMLLoader.load(getClass().getResource("views/main.fxml")), 1024, 800);
            primaryStage.setTitle("Fornights");
        }
        primaryStage.setResizable(false);
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Test helper: starts the program's windows on the JavaFX thread, in the working folder that the
 * build gives the tests, beside the tracker API stand-in on the port that the build points it at.
 */
class Fx {

    static final Path DATA = Path.of("stub-data.txt");

    /** Clears what an earlier run left, starts JavaFX and the stand-in with the key "secret". */
    static void start(String... dataLines) throws Exception {
        for (File file : new File(".").listFiles()) {
            if (file.getName().matches("config\\.ini|.*\\.matches|xdg-open\\.log")) {
                file.delete();
            }
        }
        Files.write(DATA, String.join("\n", dataLines).concat("\n").getBytes());
        TrackerApiStub.start(18089, "secret", DATA);
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    /** A match played since the last poll, as the stand-in reads it. */
    static void play(String line) throws Exception {
        Files.write(DATA, (line + "\n").getBytes(), StandardOpenOption.APPEND);
    }

    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    static void run(Runnable action) throws Exception {
        fx(() -> {
            action.run();
            return null;
        });
    }

    /** Starts the program as a user does, in a new window. */
    static Stage startProgram() throws Exception {
        return fx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
    }

    /** Types into a field key by key, as the keyboard does. */
    static void type(Stage stage, String id, String text) throws Exception {
        run(() -> {
            for (char c : text.toCharArray()) {
                node(stage, id).fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    /** The value shown in one column of a match row (0 rank, 1 score, 2 kills, 3 length, 4 and 5 per minute). */
    static String column(Node row, int column) {
        VBox box = (VBox) ((HBox) ((VBox) row).getChildren().get(1)).getChildren().get(column);
        return ((Label) box.getChildren().get(box.getChildren().size() - 1)).getText();
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Stage stage, String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    static void await(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + seconds + " s");
            }
            Thread.sleep(200);
        }
    }

    /** The API answers nothing within 3 s of its last answer. */
    static void waitForApi() throws InterruptedException {
        Thread.sleep(3100);
    }
}

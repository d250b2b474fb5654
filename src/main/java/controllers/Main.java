/*
 * Drives the main view for the player held in `Config.PLAYER`: profile labels, a match list
 * filtered by date range and match type, and score/kill/win statistics. Statistics are shown
 * overall and split into solo, duo and squad. `initMatches` rebuilds the list and marks every
 * shown match as added. `setStats` recomputes all labels from the date range alone. Any filter
 * change first resets the added flags and then calls both. A `Timer` polls the player once a
 * minute on its own thread and posts any new qualifying match to the UI through
 * `Platform.runLater`, relying on the added flag to avoid inserting a match twice.
 */
package controllers;

import classes.EnumUtils;
import classes.Match;
import classes.MatchListCell;

import enums.MatchType;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

import static controllers.Config.PLAYER;

public class Main implements Initializable {

    @FXML public Label LB_nickname;
    @FXML public Label LB_platform;
    @FXML public Label LB_score;
    @FXML public Label LB_kills;
    @FXML public Label LB_wins;
    @FXML public Label LB_games;
    @FXML public DatePicker DP_startDate;
    @FXML public DatePicker DP_endDate;
    @FXML public ComboBox CB_matchType;
    @FXML public Label LB_refresh;

    @FXML public Label LB_soloScore;
    @FXML public Label LB_soloKills;
    @FXML public Label LB_soloWins;
    @FXML public Label LB_soloGames;

    @FXML public Label LB_duoScore;
    @FXML public Label LB_duoKills;
    @FXML public Label LB_duoWins;
    @FXML public Label LB_duoGames;

    @FXML public Label LB_squadScore;
    @FXML public Label LB_squadKills;
    @FXML public Label LB_squadWins;
    @FXML public Label LB_squadGames;

    @FXML public Button BTN_today;
    @FXML public Button BTN_thisWeek;
    @FXML public Button BTN_all;
    @FXML public ScrollPane SP_matchList;
    @FXML public VBox VB_scrollPaneRoot;

    @FXML public Label LB_winRate;
    @FXML public Label LB_killRate;

    @FXML public Label LB_soloWinRate;
    @FXML public Label LB_soloKillRate;

    @FXML public Label LB_duoWinRate;
    @FXML public Label LB_duoKillRate;

    @FXML public Label LB_squadWinRate;
    @FXML public Label LB_squadKillRate;

    /**
     * Holds the thread that ran `initialize`. The polling task checks whether it is still alive
     * and cancels the timer once it is not.
     */
    private Thread mainThread;
    /**
     * The list currently shown. `initMatches` reassigns it on every rebuild.
     */
    private List<Match> matches;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initFields();
        initListeners();
        initMatches();
        setStats();
        mainThread = Thread.currentThread();

        // Poll the player's matches every minute and append the newest one if it fits the filters
        Timer timer = new Timer();
        // `new Timer()` runs the task on its own non-daemon thread. With a delay and period of
        // 60*1000 = 60000 ms, the first poll happens one minute after the view loads.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // `Timer.cancel` does not stop a task already running, so this run still continues
                // through the update below.
                if (!mainThread.isAlive()) {
                    timer.cancel();
                }

                // `update` runs on the timer thread, off the JavaFX thread. Everything after it
                // that touches nodes is posted with `runLater`.
                PLAYER.update();

                // The size check guards `getLastMatch` against an empty match list.
                if (PLAYER.getMatches().size() > 0) {
                    Match match = PLAYER.getLastMatch();

                    if (isMatchAddable(match)) {
                        // Node changes must happen on the JavaFX thread. The runnable calls
                        // `getLastMatch` again when it executes, so it inserts whatever is last at
                        // that moment.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // At the top, since the list shows the newest match first.
                                VB_scrollPaneRoot.getChildren().add(0, new MatchListCell(PLAYER.getLastMatch()));
                                // Marking the match as added makes `isMatchAddable` reject it on
                                // later polls, so it is inserted only once.
                                PLAYER.getLastMatch().setAdded();
                                setStats();
                            }
                        });
                    }
                }
            }
        }, 60*1000, 60*1000);
    }

    private void initFields() {
        LB_nickname.setText(PLAYER.getName());
        LB_platform.setText(EnumUtils.platformToString(PLAYER.getPlatform()));

        // These labels are converted by `EnumUtils.stringToMatchType`. "Tous" is selected so the
        // combo value is never null when `initMatches` calls `toString` on it. `initListeners`
        // runs after this method, so these initial values trigger no listener.
        CB_matchType.getItems().addAll("Tous", "Solo", "Duo", "Section");
        CB_matchType.getSelectionModel().select("Tous");

        // Both dates start as today, so the first list and statistics cover today's matches only.
        DP_startDate.setValue(LocalDate.now());
        DP_endDate.setValue(LocalDate.now());
        VB_scrollPaneRoot.setSpacing(10);
    }

    private void initListeners() {
        DP_startDate.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Clearing the flags first means the rebuild decides again which matches are
                // shown. A match dropped by the new filter can then be inserted by a later poll if
                // it fits again.
                PLAYER.resetMatchesAdded();

                initMatches();
                setStats();
            }
        });

        DP_endDate.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                PLAYER.resetMatchesAdded();

                initMatches();
                setStats();
            }
        });

        CB_matchType.valueProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                PLAYER.resetMatchesAdded();

                initMatches();
                setStats();
            }
        });

        // Each `setValue` that actually changes a date fires that picker's listener, which resets
        // the flags and reloads. The explicit `initMatches`/`setStats` here then reload once more.
        // If both dates were already today, no listener fires and the flags are not reset; only
        // this reload runs.
        BTN_today.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                DP_startDate.setValue(LocalDate.now());
                DP_endDate.setValue(LocalDate.now());

                initMatches();
                setStats();
            }
        });

        BTN_thisWeek.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // `minusWeeks(1)` gives the same weekday one week earlier. For example, on a
                // Wednesday the range runs from the previous Wednesday to today.
                DP_startDate.setValue(LocalDate.now().minusWeeks(1));
                DP_endDate.setValue(LocalDate.now());

                initMatches();
                setStats();
            }
        });

        BTN_all.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // The start date comes from the last entry of getMatches(), converted in the
                // system time zone. With no match it stays as it is.
                if (!PLAYER.getMatches().isEmpty()) {
                    DP_startDate.setValue(PLAYER.getMatches().get(PLAYER.getMatches().size()-1).getDate().toInstant()
                            .atZone(ZoneId.systemDefault())
                            .toLocalDate());
                }

                DP_endDate.setValue(LocalDate.now());

                initMatches();
                setStats();
            }
        });
    }

    /**
     * Clears the list and refills it from `PLAYER.getMatches` using both the date range and the
     * match type. Each match shown gets its added flag set, which is what keeps the poller from
     * inserting it again.
     */
    private void initMatches() {
        VB_scrollPaneRoot.getChildren().clear();
        matches = PLAYER.getMatches(DP_startDate.getValue(), DP_endDate.getValue(), EnumUtils.stringToMatchType(CB_matchType.getValue().toString()));

        for (int i = 0; i < matches.size(); i++) {
            VB_scrollPaneRoot.getChildren().add(new MatchListCell(matches.get(i)));
            matches.get(i).setAdded();
        }
    }

    /**
     * The matches are fetched by date range only, so the totals ignore the match-type filter.
     * Solo, duo and squad are split by each match's own type. Matches of any other type add only
     * to the global figures, since the switch has no default branch.
     */
    private void setStats() {
        int globalScore = 0, globalGames = 0, globalKills = 0, globalWins = 0;
        // Maxima start at 0, so an empty range shows "max. 0".
        int maxScore = 0, maxKills = 0;
        float globalWinRate = 0, globalKillRate = 0;

        int soloScore = 0, soloGames = 0, soloKills = 0, soloWins = 0;
        int soloMaxScore = 0, soloMaxKills = 0;
        float soloWinRate = 0, soloKillRate = 0;

        int duoScore = 0, duoGames = 0, duoKills = 0, duoWins = 0;
        int duoMaxScore = 0, duoMaxKills = 0;
        float duoWinRate = 0, duoKillRate = 0;

        int squadScore = 0, squadGames = 0, squadKills = 0, squadWins = 0;
        int squadMaxScore = 0, squadMaxKills = 0;
        float squadWinRate = 0, squadKillRate = 0;

        List<Match> matches = PLAYER.getMatches(DP_startDate.getValue(), DP_endDate.getValue());

        for (int i = 0; i < matches.size(); i++) {
            globalScore += matches.get(i).getScore();
            globalGames += 1;
            globalKills += matches.get(i).getKills();

            if (matches.get(i).getScore() > maxScore)
                maxScore = matches.get(i).getScore();
            if (matches.get(i).getKills() > maxKills)
                maxKills = matches.get(i).getKills();
            if (matches.get(i).isWin())
                globalWins += 1;

            // Each rate is recomputed on every iteration, and the value from the last iteration is
            // the one kept. The division runs only after the games count was incremented, so it
            // never divides by zero. With no matches the rates stay 0.
            globalWinRate = (float) globalWins / globalGames;
            globalKillRate = (float) globalKills / globalGames;

            switch (matches.get(i).getMatchType()) {
                case solo:
                    soloScore += matches.get(i).getScore();
                    soloGames += 1;
                    soloKills += matches.get(i).getKills();

                    if (matches.get(i).getScore() > soloMaxScore)
                        soloMaxScore = matches.get(i).getScore();
                    if (matches.get(i).getKills() > soloMaxKills)
                        soloMaxKills = matches.get(i).getKills();
                    if (matches.get(i).isWin())
                        soloWins += 1;

                    soloWinRate = (float) soloWins / soloGames;
                    soloKillRate = (float) soloKills / soloGames;
                    break;

                case duo:
                    duoScore += matches.get(i).getScore();
                    duoGames += 1;
                    duoKills += matches.get(i).getKills();

                    if (matches.get(i).getScore() > duoMaxScore)
                        duoMaxScore = matches.get(i).getScore();
                    if (matches.get(i).getKills() > duoMaxKills)
                        duoMaxKills = matches.get(i).getKills();
                    if (matches.get(i).isWin())
                        duoWins += 1;

                    duoWinRate = (float) duoWins / duoGames;
                    duoKillRate = (float) duoKills / duoGames;
                    break;

                case squad:
                    squadScore += matches.get(i).getScore();
                    squadGames += 1;
                    squadKills += matches.get(i).getKills();

                    if (matches.get(i).getScore() > squadMaxScore)
                        squadMaxScore = matches.get(i).getScore();
                    if (matches.get(i).getKills() > squadMaxKills)
                        squadMaxKills = matches.get(i).getKills();
                    if (matches.get(i).isWin())
                        squadWins += 1;

                    squadWinRate = (float) squadWins / squadGames;
                    squadKillRate = (float) squadKills / squadGames;
                    break;
            }
        }

        LB_score.setText(globalScore + " (max. " + maxScore + ")");
        LB_games.setText(String.valueOf(globalGames));
        LB_kills.setText(globalKills + " (max. " + maxKills + ")");
        LB_wins.setText(String.valueOf(globalWins));

        // A whole-number rate is shown without decimals, for example 4 kills over 2 games gives
        // 2.0, shown as "2". Otherwise the rate gets two decimals, for example 1 win over 2 games
        // gives "0.50". `String.format` with no locale uses the default locale, so the decimal
        // separator may be a comma.
        if ((globalWinRate % 1) == 0) {
            LB_winRate.setText(String.valueOf((int) globalWinRate));
        } else {
            LB_winRate.setText(String.format("%.2f", globalWinRate));
        }

        if ((globalKillRate % 1) == 0) {
            LB_killRate.setText(String.valueOf((int) globalKillRate));
        } else {
            LB_killRate.setText(String.format("%.2f", globalKillRate));
        }

        LB_soloScore.setText(soloScore + " (max. " + soloMaxScore + ")");
        LB_soloGames.setText(String.valueOf(soloGames));
        LB_soloKills.setText(soloKills + " (max. " + soloMaxKills + ")");
        LB_soloWins.setText(String.valueOf(soloWins));

        if ((soloWinRate % 1) == 0) {
            LB_soloWinRate.setText(String.valueOf((int) soloWinRate));
        } else {
            LB_soloWinRate.setText(String.format("%.2f", soloWinRate));
        }

        if ((soloKillRate % 1) == 0) {
            LB_soloKillRate.setText(String.valueOf((int) soloKillRate));
        } else {
            LB_soloKillRate.setText(String.format("%.2f", soloKillRate));
        }

        LB_duoScore.setText(duoScore + " (max. " + duoMaxScore + ")");
        LB_duoGames.setText(String.valueOf(duoGames));
        LB_duoKills.setText(duoKills + " (max. " + duoMaxKills + ")");
        LB_duoWins.setText(String.valueOf(duoWins));

        if ((duoWinRate % 1) == 0) {
            LB_duoWinRate.setText(String.valueOf((int) duoWinRate));
        } else {
            LB_duoWinRate.setText(String.format("%.2f", duoWinRate));
        }

        if ((duoKillRate % 1) == 0) {
            LB_duoKillRate.setText(String.valueOf((int) duoKillRate));
        } else {
            LB_duoKillRate.setText(String.format("%.2f", duoKillRate));
        }

        LB_squadScore.setText(squadScore + " (max. " + squadMaxScore + ")");
        LB_squadGames.setText(String.valueOf(squadGames));
        LB_squadKills.setText(squadKills + " (max. " + squadMaxKills + ")");
        LB_squadWins.setText(String.valueOf(squadWins));

        if ((squadWinRate % 1) == 0) {
            LB_squadWinRate.setText(String.valueOf((int) squadWinRate));
        } else {
            LB_squadWinRate.setText(String.format("%.2f", squadWinRate));
        }

        if ((squadKillRate % 1) == 0) {
            LB_squadKillRate.setText(String.valueOf((int) squadKillRate));
        } else {
            LB_squadKillRate.setText(String.format("%.2f", squadKillRate));
        }
    }

    /**
     * Returns false for a match already marked added. Otherwise the match must fall inside the
     * picked date range and either match the selected type or the filter must be "all". The match
     * date is converted to a local date in the system time zone before comparing.
     */
    private boolean isMatchAddable(Match match) {
        System.out.println("Match: " + match.getScore());
        System.out.println("Le match est il déjà ajouté ? " + match.isAdded());
        if (match.isAdded()) {
            return false;
        }

        LocalDate matchLocalDate = match.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        MatchType matchType = EnumUtils.stringToMatchType(CB_matchType.getValue().toString());
        System.out.println("Dans les bonnes dates ? " + matchLocalDate + " >= " + DP_startDate.getValue() + " et <= " + DP_endDate.getValue() + " ? " + (!matchLocalDate.isBefore(DP_startDate.getValue()) && !matchLocalDate.isAfter(DP_endDate.getValue())));
        // Both bounds are inclusive. With a range from the 3rd to the 5th, a match on the 5th is
        // neither before the start nor after the end, so it passes the date test.
        if (!matchLocalDate.isBefore(DP_startDate.getValue()) && !matchLocalDate.isAfter(DP_endDate.getValue())) {
            if ((matchType == MatchType.all) || (matchType == match.getMatchType())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

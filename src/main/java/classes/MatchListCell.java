/*
 * Renders one Match as a box with a header label above a row of six columns: rank, score, kills,
 * length, kills per minute and score per minute. The constructor runs four steps in order: create
 * the nodes, style them, nest them, then fill them from the match. Later steps use the fields
 * created first, and the content step restyles the header, replacing the default style set during
 * styling.
 */
package classes;

import java.text.DateFormat;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class MatchListCell extends VBox {

	/**
	 * Row under the header holding the six column boxes.
	 */
	private HBox HB_container;
	
	private Label LB_gameInfos;
	
	private VBox VB_rank;
	private VBox VB_score;
	private VBox VB_kills;
	private VBox VB_length;
	private VBox VB_kpm;
	private VBox VB_spm;
	
	/**
	 * Labels with an i after the prefix are fixed captions; the others get values from the match.
	 */
	private Label LB_rank;
	private Label LB_iScore;
	private Label LB_score;
	private Label LB_iKills;
	private Label LB_kills;
	private Label LB_iKpm;
	private Label LB_kpm;
	private Label LB_iSpm;
	private Label LB_spm;
	private Label LB_iLength;
	private Label LB_length;
	
	public MatchListCell(Match match) {
		initComponents();
		styleComponents();
		addComponentsToContainers();
		addContent(match);
	}
	
	/**
	 * Initialisation des composants
	 */
	private void initComponents() {
		this.HB_container = new HBox();
		
		this.LB_gameInfos = new Label();
		
		this.VB_rank = new VBox();
		this.VB_score = new VBox();
		this.VB_kills = new VBox();
		this.VB_length = new VBox();
		this.VB_kpm = new VBox();
		this.VB_spm = new VBox();
		
		this.LB_rank = new Label();
		this.LB_iScore = new Label("Score");
		this.LB_score = new Label();
		this.LB_iKills = new Label("Tués");
		this.LB_kills = new Label();
		this.LB_iLength = new Label("Durée (min)");
		this.LB_length = new Label();
		this.LB_iKpm = new Label("Tués / min");
		this.LB_kpm = new Label();
		this.LB_iSpm = new Label("Score / min");
		this.LB_spm = new Label();
	}
	
	/**
	 * Styling des composants
	 */
	private void styleComponents() {
		// styling de cette instance
		this.setStyle("-fx-border-size: 2px; -fx-border-color: #DDDDDD");

		this.HB_container.setStyle("-fx-background-color: #FFFFFF");

		this.VB_rank.setAlignment(Pos.CENTER);
		// The rank column is 125 wide and the five others 121, so the row is at least 125 + 5 ×
		// 121 = 730 pixels wide, just under the header's 740.
		this.VB_rank.setMinSize(125, 80);

		this.VB_score.setAlignment(Pos.CENTER);
		this.VB_score.setMinSize(121, 80);

		this.VB_kills.setAlignment(Pos.CENTER);
		this.VB_kills.setMinSize(121, 80);

		this.VB_kpm.setAlignment(Pos.CENTER);
		this.VB_kpm.setMinSize(121, 80);

		this.VB_spm.setAlignment(Pos.CENTER);
		this.VB_spm.setMinSize(121, 80);

		this.VB_length.setAlignment(Pos.CENTER);
		this.VB_length.setMinSize(121, 80);
		
		this.LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #DDDDDD");
		this.LB_gameInfos.setPrefSize(740, 20);
		
		this.LB_rank.setStyle("-fx-font-size: 24px;");
		
		this.LB_score.setStyle("-fx-font-size: 20px");
		this.LB_kills.setStyle("-fx-font-size: 20px");
		this.LB_kpm.setStyle("-fx-font-size: 20px");
		this.LB_spm.setStyle("-fx-font-size: 20px");
		this.LB_length.setStyle("-fx-font-size: 20px");

		this.VB_score.setMinHeight(VB_score.getHeight());
	}
	
	/**
	 * Ajout des composants aux conteneurs spécifiés
	 */
	private void addComponentsToContainers() {
		this.getChildren().add(LB_gameInfos);
		this.getChildren().add(HB_container);
		// This order sets the left-to-right column order on screen, which differs from the field
		// order.
		HB_container.getChildren().addAll(VB_rank, VB_score, VB_kills, VB_length, VB_kpm, VB_spm);
		VB_rank.getChildren().add(LB_rank);
		VB_score.getChildren().addAll(LB_iScore, LB_score);
		VB_kills.getChildren().addAll(LB_iKills, LB_kills);
		VB_kpm.getChildren().addAll(LB_iKpm, LB_kpm);
		VB_spm.getChildren().addAll(LB_iSpm, LB_spm);
		VB_length.getChildren().addAll(LB_iLength, LB_length);
	}
	
	/**
	 * Ajout du contenu à cette instance
	 * @param match
	 */
	private void addContent(Match match) {
		
		// The header shows the match type and its date formatted with medium date and short time
		// in the default locale; a type without a case here leaves the header text empty.
		switch (match.getMatchType()) {
			case solo:
				LB_gameInfos.setText("Solo - " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(match.getDate()));
				break;
			case duo:
				LB_gameInfos.setText("Duo - " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(match.getDate()));
				break;
			case squad:
				LB_gameInfos.setText("Section - " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(match.getDate()));
				break;
		}
	
		// The first true flag wins, tested as win, top10, top5, top3, top25, top12, top6, so a
		// match flagged both top10 and top5 shows Top 10. Top 10, 5 and 3 share one header colour,
		// and Top 25, 12 and 6 share another.
		if (match.isWin()) {
			LB_rank.setText("Top 1");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #16a085");
		} else if (match.isTop10()) {
			LB_rank.setText("Top 10");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #9980FA");
		} else if (match.isTop5()) {
			LB_rank.setText("Top 5");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #9980FA");
		} else if (match.isTop3()) {
			LB_rank.setText("Top 3");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #9980FA");
		} else if (match.isTop25()) {
			LB_rank.setText("Top 25");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #833471");
		} else if (match.isTop12()) {
			LB_rank.setText("Top 12");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #833471");
		} else if (match.isTop6()) {
			LB_rank.setText("Top 6");
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #833471");
		} else {
			// When no flag is set, the rank shows the type's lowest tracked place: above 25 for
			// solo, above 12 for duo, above 6 for squad, and the header gets the same background
			// as its default style.
			LB_gameInfos.setStyle("-fx-padding: 5px; -fx-font-size: 14px; -fx-text-fill: #333333; -fx-background-color: #DDDDDD");
			switch (match.getMatchType()) {
				case solo:
					LB_rank.setText("Top > 25");
					break;
				case duo:
					LB_rank.setText("Top > 12");
					break;
				case squad:
					LB_rank.setText("Top > 6");
					break;
			}
		}

		LB_score.setText(String.valueOf(match.getScore()));
		LB_kills.setText(String.valueOf(match.getKills()));
		
		// A length of 0 or less shows the length and both per-minute values as N/A even when those
		// values are set; a match of length 0 with 1.5 kills per minute shows N/A.
		if (match.getLength() > 0l) {
			LB_length.setText(String.valueOf(match.getLength()));
		} else {
			LB_length.setText("N/A");
		}
		
		if (match.getLength() > 0l) {
			LB_kpm.setText(String.valueOf(match.getKillPerMinute()));
		} else {
			LB_kpm.setText("N/A");
		}
		
		if (match.getLength() > 0l) {
			LB_spm.setText(String.valueOf(match.getScorePerMinute()));
		} else {
			LB_spm.setText("N/A");
		}
	}
	
}

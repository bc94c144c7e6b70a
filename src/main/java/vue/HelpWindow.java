package vue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.loader.InvalidDataException;
import app.loader.PhysicsSystem;
import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Fenêtre d'accueil et point de départ du programme : elle ouvre le système d'exemple ou un fichier
 * .astro dans une fenêtre de simulation, avec le niveau de détails choisi.
 */
public class HelpWindow extends Application {

	// Fenêtre d'accueil.
	protected Stage stage;

	// Niveau de détails de la vue, de 0 à 9.
	protected Spinner<Integer> detailLevel = new Spinner<>(0, 9, 1);

	/**
	 * Lance l'application JavaFX sur cette fenêtre (et non sur la classe appelante).
	 *
	 * @param args	Arguments de la ligne de commande : le chemin d'un fichier .astro à ouvrir directement.
	 */
	public static void launch(String... args) {
		// Blocks until the JavaFX application exits, and JavaFX allows it only once per process.
		Application.launch(HelpWindow.class, args);
	}

	@Override
	public void start(Stage stage) {
		this.stage = stage;

		javafx.scene.control.Button example = new javafx.scene.control.Button("Ouvrir le système d'exemple");
		// The system is built on each click, so every click reads the resource again from the
		// classpath.
		example.setOnAction(event -> open(new PhysicsSystem(HelpWindow.class.getResourceAsStream("/exemple.astro"))));

		javafx.scene.control.Button openFile = new javafx.scene.control.Button("Ouvrir un fichier…");
		openFile.setOnAction(event -> {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Ouvrir");
			fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Fichiers astro (*.astro)", "*.astro"));
			File file = fileChooser.showOpenDialog(stage);
			// A null file means the dialog was cancelled, and nothing is opened.
			if (file != null)
				open(new PhysicsSystem(file));
		});

		javafx.scene.control.Button guide = new javafx.scene.control.Button("Guide");
		guide.setOnAction(event -> showGuide());
		javafx.scene.control.Button about = new javafx.scene.control.Button("À propos…");
		about.setOnAction(event -> showAbout());

		HBox level = new HBox(10, new Label("Niveau de détails (0 à 9) :"), detailLevel);
		level.setAlignment(Pos.CENTER);
		HBox help = new HBox(10, guide, about);
		help.setAlignment(Pos.CENTER);

		VBox layout = new VBox(15, new Label("Simulateur de vol spatial"), example, openFile, level, help);
		layout.setAlignment(Pos.CENTER);
		layout.setPadding(new Insets(25));

		Scene scene = new Scene(layout);
		// This is the same classpath stylesheet that alert() adds to every dialog.
		scene.getStylesheets().add(HelpWindow.class.getResource("/styles/style.css").toExternalForm());

		this.stage.setTitle("Projet Simastro S3 - Accueil");
		this.stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/icon.png")));
		this.stage.setScene(scene);
		this.stage.show();

		// Un fichier passé en argument est ouvert directement (la fenêtre créée par "Nouveau" n'a pas de paramètres).
		List<String> args = getParameters() != null ? getParameters().getRaw() : List.of();
		// Only the first argument is used, and any others are ignored.
		if (!args.isEmpty())
			open(new PhysicsSystem(new File(args.get(0))));
	}

	/**
	 * Charge le système puis l'ouvre dans une fenêtre de simulation ; en cas d'erreur, le message est
	 * affiché et la fenêtre d'accueil reste ouverte.
	 *
	 * @param system	Système à charger
	 */
	protected void open(PhysicsSystem system) {
		try {
			system.loadFile();
		} catch (InvalidDataException | IOException e) {
			Alert alert = alert(Alert.AlertType.ERROR, "Erreur", "Le système n'a pas pu être chargé.", e.getMessage());
			// Owning the alert by the welcome stage keeps it above that window.
			alert.initOwner(stage);
			alert.show();
			return;
		}
		// The window closes only after a successful load, and the detail level is read once here,
		// so later spinner changes do not reach the new window.
		stage.close();
		new MainApp(system, false, detailLevel.getValue()).start(new Stage());
	}

	/**
	 * Affiche la liste des commandes du simulateur.
	 */
	public static void showGuide() {
		// show() does not block, so the guide can stay open while the simulation runs.
		alert(Alert.AlertType.INFORMATION, "Guide", "Commandes",
				"Pendant la simulation :\n"
				+ "↑ / ↓ : poussée du moteur rétro / principal\n"
				+ "← / → : poussée du propulseur gauche / droit\n"
				+ "Espace : tir d'un missile\n"
				+ "S : lancement d'une roquette (sentinelle)\n"
				+ "Entrée : lancement d'un missile guidé\n"
				+ "F11 : plein écran\n\n"
				+ "Boutons : lecture / pause, réinitialiser le zoom, afficher ou masquer les traces,\n"
				+ "les traces pré-calculées et le repère, vue centrée sur le vaisseau, cryo-sommeil.\n"
				+ "Curseurs : facteur d'accélération et pas de temps.\n"
				+ "Souris : glisser pour déplacer la vue, molette pour zoomer.\n"
				+ "Liste des cibles : suivre un objet, ou « Vue libre ».\n"
				+ "Cryo-sommeil : avance la simulation de la durée saisie, en secondes.\n"
				+ "Fichier › Enregistrer : sauvegarde l'état dans un fichier .astro.").show();
	}

	/**
	 * Affiche la boîte « À propos ».
	 */
	public static void showAbout() {
		alert(Alert.AlertType.INFORMATION, "À propos", "Projet Simastro S3",
				"Simulateur de vol spatial en 2D : gravitation, orbites, collisions,\n"
				+ "vaisseaux IA et objectifs, décrits dans des fichiers .astro.").show();
	}

	/**
	 * Returns the alert unshown, so the caller can set an owner first and then choose how to show
	 * it.
	 */
	static Alert alert(Alert.AlertType type, String title, String header, String text) {
		Alert alert = new Alert(type, text);
		alert.getDialogPane().getStylesheets().add(HelpWindow.class.getResource("/styles/style.css").toExternalForm());
		alert.setTitle(title);
		alert.setHeaderText(header);
		return alert;
	}
}

/*
 * Builds and runs the main JavaFX window of the simulation. start() gets its canvas, sliders,
 * combo box and progress bars from a SimulationPane sized by the compact flag, and forwards slider
 * moves and key presses to the GameController. It then creates a SimulationView that becomes the
 * controller's view and runs it on a daemon worker thread. The controller is created with a null
 * view and only receives the real one once the stage is shown and before the worker starts. The
 * close request and the Quitter and Nouveau items all end in shutdown(), which stops the view and
 * waits briefly for the worker.
 */
package vue;

import java.io.File;
import java.io.FileNotFoundException;

import app.controller.GameController;
import app.controller.ThrustMode;
import app.loader.PhysicsSystem;
import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class MainApp extends Application
{
    // Fenêtre principale.
    protected Stage primaryStage;

    /**
     * Canvas owned by the SimulationPane; it follows the pane's width and height, and the
     * SimulationView draws on it.
     */
    protected Canvas canvas;

    protected GameController controller;

    protected SimulationView simulation;

    /**
     * Runs the SimulationView; shutdown() joins on it.
     */
    protected Thread worker;

    protected ImageCache imageCache = new ImageCache();

    protected ComboBox<String> comboBox;

    // Slider du facteur d'accélération.
    protected Slider accelerationSlider;

    // Slider du pas de temps.
    protected Slider timeStepSlider;

    protected ProgressBar progressBar;

    protected ProgressBar statusBar;

    /**
     * In compact mode the window is 660×480 and always on top, the Nouveau item is hidden, and
     * shutdown() skips pausing and cancelling the controller.
     */
    protected boolean compact = false;

    /**
     * Set to true only after controller.save() returns without an exception.
     */
    protected boolean modified = false;

    /**
     * Passed unchanged to the SimulationView.
     */
    protected int detailLevel;

    public MainApp(PhysicsSystem system, boolean compact, int detailLevel)
    {
        // The view is null here and is attached in start() once the SimulationView exists.
        controller = new GameController(system, null);
        this.compact = compact;
        this.detailLevel = detailLevel;
    }

    @Override
    public void start(Stage primaryStage)
    {
        // Menu.
        final MenuBar menuBar = new MenuBar();
        final Menu menuFichier = new Menu("Fichier");
        final Menu menuAffichier = new Menu("Affichage");
        final Menu menuAide = new Menu("Aide");

        MenuItem nouveau = new MenuItem("Nouveau");
        MenuItem enregistrer = new MenuItem("Enregistrer");
        MenuItem quitter = new MenuItem("Quitter");
        MenuItem fullScreen = new MenuItem("Plein écran…");
        MenuItem help = new MenuItem("Guide");
        MenuItem about = new MenuItem("À propos…");

        menuBar.getMenus().addAll(menuFichier, menuAffichier, menuAide);
        // Nouveau is left out in compact mode, matching the !compact guard in its handler.
        if (compact) {
            menuFichier.getItems().addAll(enregistrer, new SeparatorMenuItem(), quitter);
        } else {
            menuFichier.getItems().addAll(nouveau, enregistrer, new SeparatorMenuItem(), quitter);
        }

        menuAffichier.getItems().addAll(fullScreen);
        menuAide.getItems().addAll(help, about);

        // Both help items pause the controller before opening their window; nothing here resumes
        // it.
        about.addEventHandler(ActionEvent.ACTION, event -> {
            controller.pause();
            HelpWindow.showAbout();
        });

        help.addEventHandler(ActionEvent.ACTION, event -> {
            controller.pause();
            HelpWindow.showGuide();
        });

        // Canvas et overlay.
        BorderPane layout = new BorderPane();
        SimulationPane overlay = null;

        // The pane size matches the stage width and height set below for the same mode. The
        // sliders start from the controller's current values, so slider and controller agree at
        // launch.
        if (compact) {
            overlay = new SimulationPane(660, 480, controller.getAccelerationFactor(), controller.getTimeStep(), menuBar);
        } else {
            overlay = new SimulationPane(1000, 800, controller.getAccelerationFactor(), controller.getTimeStep(), menuBar);
        }

        canvas = overlay.getCanvas();
        comboBox = overlay.getComboBox();

        accelerationSlider = overlay.getAccelerationSlider();
        timeStepSlider = overlay.getTimeStepSlider();

        progressBar = overlay.getProgressBar();
        statusBar = overlay.getStatusBar();

        layout.setCenter(overlay);

        // Acceleration factor slider
        accelerationSlider.valueProperty().addListener((ov, old_val, new_val) -> {
            controller.setAccelerationFactor(new_val.doubleValue());
        });

        // Time step slider
        timeStepSlider.valueProperty().addListener((ov, old_val, new_val) -> {
            controller.setTimeStep(new_val.doubleValue());
        });

        // Créer la scène.
        Scene scene = new Scene(layout);
        scene.getStylesheets().add(MainApp.class.getResource("/styles/style.css").toExternalForm());
        scene.getStylesheets().add(MainApp.class.getResource("/styles/styleVue.css").toExternalForm());

        // Each key press sends one impulse of 1/1000 to the controller. UP uses PPRETRO, DOWN
        // PPRINCIPAL, RIGHT PDROIT and LEFT PGAUCHE. Keys without a case fall through the switch
        // and do nothing.
        scene.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case UP:
                    controller.applyMainThrust(1.0 / 1000.0, ThrustMode.PPRETRO);
                    break;

                case DOWN:
                    controller.applyMainThrust(1.0 / 1000.0, ThrustMode.PPRINCIPAL);
                    break;

                case RIGHT:
                    controller.applySideThrust(1.0 / 1000.0, ThrustMode.PDROIT);
                    break;

                case LEFT:
                    controller.applySideThrust(1.0 / 1000.0, ThrustMode.PGAUCHE);
                    break;

                case SPACE:
                    controller.fireShot();
                    break;

                case S:
                    controller.fireRocket();
                    break;

                case ENTER:
                    controller.launchMissile();
                    break;

                case F11:
                    primaryStage.setFullScreen(!primaryStage.isFullScreen());
                    break;
            }
        });

        // Fenêtre principale.
        this.primaryStage = primaryStage;
        this.primaryStage.setTitle("Projet Simastro S3");
        if (compact) {
            this.primaryStage.setMinWidth(640);
            this.primaryStage.setMinHeight(480);
            this.primaryStage.setWidth(660);
            this.primaryStage.setHeight(480);
            this.primaryStage.setAlwaysOnTop(true);
        } else {
            this.primaryStage.setMinWidth(640);
            this.primaryStage.setMinHeight(480);
            this.primaryStage.setWidth(1000);
            this.primaryStage.setHeight(800);
        }
        this.primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/images/icon.png")));
        this.primaryStage.setScene(scene);
        this.primaryStage.show();

        // Built after show(), so the view receives a stage that is already displayed, together
        // with every control taken from the overlay.
        this.simulation = new SimulationView(
                this.primaryStage,
                canvas,
                controller,
                imageCache,
                comboBox,
                accelerationSlider, timeStepSlider,
                progressBar, statusBar,
                compact, detailLevel);

        controller.setView(simulation);

        // La simulation tourne dans un thread démon.
        this.worker = new Thread(this.simulation);
        this.worker.setDaemon(true);
        this.worker.start();

        // Closing the window takes the same path as Quitter.
        this.primaryStage.setOnCloseRequest(event -> shutdown());

        // Actions du menu.
        nouveau.addEventHandler(ActionEvent.ACTION, event -> {
            if (!compact) {
                // The current window and simulation are shut down before HelpWindow is started on
                // a fresh Stage.
                shutdown();
                new HelpWindow().start(new Stage());
            }
        });

        enregistrer.addEventHandler(ActionEvent.ACTION, event -> {
            // A stopped controller cannot be saved; the user gets the view's alert instead and no
            // file dialog opens.
            if (controller.isStopped()) {
                simulation.showCryoAlert();
            } else {
                // The simulation is paused while the dialog is open. Only a cancelled dialog (null
                // file) restarts it, so after a save or a failed save it stays paused.
                controller.pause();
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Enregistrer");
                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Fichiers astro (*.astro)", "*.astro"));
                // Prefills the name field with the filter pattern, so the user types over it.
                fileChooser.setInitialFileName("*.astro");
                File saveFile = fileChooser.showSaveDialog(primaryStage);
                if (saveFile != null) {
                    try {
                        controller.save(saveFile.toString());
                        modified = true;
                    } catch (FileNotFoundException e) {
                        // The exception message becomes the alert's detail text.
                        HelpWindow.alert(Alert.AlertType.ERROR, "Erreur", "Le système n'a pas pu être enregistré.", e.getMessage()).show();
                    }
                } else {
                    controller.start();
                }
            }
        });

        quitter.addEventHandler(ActionEvent.ACTION, event -> {
            shutdown();
        });

        fullScreen.addEventHandler(ActionEvent.ACTION, event -> {
            primaryStage.setFullScreen(!primaryStage.isFullScreen());
        });
    }

    public void shutdown()
    {
        // The stage is closed first, so the window disappears even if stopping the simulation
        // takes time.
        this.primaryStage.close();

        if (!compact) {
            controller.pause();
            controller.cancelAsync();
        }

        try {
            simulation.stop();
            // Waits at most 500 ms for the worker. If it is still running afterwards, its daemon
            // flag lets the application exit anyway. An interrupt during the wait is only printed.
            this.worker.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

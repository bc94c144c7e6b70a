package vue;

import ai.FixedBody;
import ai.Missile;
import ai.PhysicsBody;
import ai.Spaceship;

import app.controller.GameController;
import app.loader.PaletteColor;
import app.loader.SpaceObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import javafx.animation.AnimationTimer;
import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point3D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.AmbientLight;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.PointLight;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class SimulationView implements Runnable, Observer {

	protected ComboBox<String> targetSelector;
	protected Slider accelerationSlider, timeStepSlider;
	protected ProgressBar fuelBar, secondaryProgressBar;
	protected boolean freeView = true;
	protected boolean tracesHidden = false, precalcTracesHidden = false, referenceFrameEnabled = false, running = true, compact = false;
	protected Canvas canvas;
	protected AnimationTimer animationTimer;
	protected GameController simulation;
	protected long mouseX, mouseY, lastFrameTime, elapsedTime;
	protected int frameCounter, framesPerSecond, detailLevel;
	protected Button pauseButton, playButton;
	protected ImageCache imageCache;
	protected AmbientLight ambientLight = new AmbientLight(Color.WHITE);
	protected Map<String, SphereEntry> sphereCache = new HashMap<>();
	protected Scene scene = new Scene(new Group());
	protected ObservableList<String> targetNames = FXCollections.observableArrayList();
	protected List<Button> buttons = new ArrayList<>();
	protected double dragOffsetX = -1, dragOffsetY = -1, lastZoom = 0.75;
	protected Stage stage;
	protected double[] viewport = new double[]{0.75, 0, 0};

	/**
	 * Constructeur de la classe SimulationView.
	 * 
	 * @param stage
	 *            La {@link Stage} JavaFX
	 * @param canvas
	 *            La {@link Canvas} dans lequel afficher la vue
	 * @param simulation
	 *            La {@link GameController} avec les informations sur les objets
	 * @param imageCache
	 *            Le cache d'images
	 * @param targetSelector
	 *            La {@link ComboBox} permettant de choisir un objet à centrer dans la vue
	 * @param accelerationSlider
	 *            Le curseur d'accélération
	 * @param timeStepSlider
	 *            Le curseur de pas de temps
	 * @param fuelBar
	 *            La barre de carburant
	 * @param secondaryProgressBar
	 *            La deuxième barre de progression (inutilisée)
	 * @param compact
	 *            <code>true</code> pour centrer la vue sur le vaisseau sans restaurer l'état de la fenêtre, <code>false</code> sinon
	 * @param detailLevel
	 *            Le niveau de détails de la vue
	 */
	public SimulationView(Stage stage, Canvas canvas, GameController simulation, ImageCache imageCache, ComboBox<String> targetSelector, Slider accelerationSlider, Slider timeStepSlider, ProgressBar fuelBar, ProgressBar secondaryProgressBar, boolean compact, int detailLevel) {
		this.stage = stage;
		this.canvas = canvas;
		this.simulation = simulation;
		this.imageCache = imageCache;
		this.targetSelector = targetSelector;
		this.accelerationSlider = accelerationSlider;
		this.timeStepSlider = timeStepSlider;
		this.fuelBar = fuelBar;
		this.secondaryProgressBar = secondaryProgressBar;
		this.compact = compact;
		this.detailLevel = detailLevel;
		
		// Interdiction d'un niveau supérieur à 1 si l'environnement ne supporte pas d'animations 3D
		if(!Platform.isSupported(ConditionalFeature.SCENE3D) && this.detailLevel > 1)
			this.detailLevel = 1;
		
		// Compact views skip restoring the window state, since render centres them on the ship
		// instead.
		if(!this.compact) {
			// Récupération du facteur de zoom, de la taille et de la position de la fenêtre
			double[] vp = simulation.getCamera();
			double[] size = simulation.getWindowSize();
			double[] pos = simulation.getWindowPosition();
			
			// Viewport is copied element by element, so later changes to the view do not touch the
			// stored array.
			if(vp != null) {
				this.viewport = new double[] { vp[0], vp[1], vp[2] };
			} else {
				// Si la simulation ne contient pas de facteur de zoom, centrer l'espace sur le point 0;0
				this.viewport[1] = this.canvas.getWidth() / 2;
				this.viewport[2] = this.canvas.getHeight() / 2;
			}

			if(simulation.isFullscreen()) {
				// Activer le mode plein écran
				this.stage.setFullScreen(true);
			}
			else if(simulation.isMaximized()) {
				// Agrandir la fenêtre
				this.stage.setMaximized(true);
			}

			if(size != null) {
				// Modifier la taille de la fenêtre
				this.stage.setWidth(size[0]);
				this.stage.setHeight(size[1]);

				// Si la position est nulle, centrer la fenêtre sur l'écran
				if(pos == null)
					this.stage.centerOnScreen();
			}

			if(pos != null) {
				// Bouger la fenêtre à la position voulue
				this.stage.setX(pos[0]);
				this.stage.setY(pos[1]);
			}
		}
		
		// Chargement des images du fond et de l'explosion dans le cache
		this.imageCache.putImage("ciel", new Image("/images/ciel.png"));
		this.imageCache.putImage("explosion", new Image("/images/explosion_spritesheet.png"));

		if(simulation.isDisableTraces()) tracesHidden = true;
		if(simulation.isDisableTracesPrecalc()) precalcTracesHidden = true;
		if(simulation.isShowReferenceFrame()) referenceFrameEnabled = true;

		// Construire les boutons
		this.buildButtons();

		// Liste des objets observables dans la simulation
		this.rebuildTargetList();

		// Remplir puis sélectionner la liste déroulante avec la liste des cibles
		this.targetSelector.setItems(targetNames);
		// Index 0 is always "Vue libre", which rebuildTargetList always adds first.
		this.targetSelector.getSelectionModel().select(0);
		this.targetSelector.setLayoutX(15);
		this.accelerationSlider.setLayoutX(12);

		// S'assurer que le curseur ne soit pas sur la liste déroulante
		canvas.requestFocus();

		// Si une cible est enregistrée et qu'elle existe dans la liste...
		if(!simulation.getSelectedObject().trim().equals("") && this.targetNames.contains(simulation.getSelectedObject())) {
			// Déplacer la vue sur la cible
			this.targetSelector.getSelectionModel().select(simulation.getSelectedObject());
			freeView = false;
		}

		// Listener pour la liste déroulante des cibles
		this.targetSelector.valueProperty().addListener(new ChangeListener() {

			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				String oldVal = (String) oldValue;
				String newVal = (String) newValue;

				// Si la nouvelle valeur est différente de l'ancienne...
				if(newVal != null && oldVal != null && !newVal.equals(oldVal)) {
					// Si la nouvelle valeur est "Vue libre"...
					String viewStatus = "Vue libre";

					if(newVal != null && newVal.equals(viewStatus)) {
						// Passer en vue libre
						freeView = true;
					} else {
						// Passer en vue centrée
						if(newVal != null) {
							freeView = false;
							// Following a target sets the zoom to 5.
							viewport[0] = 5;
							centerOnTarget(newVal);
						}
					}
				}

				// Repasser en focus sur le canvas pour les flèches...
				canvas.requestFocus();
			}
		});

		// Ajout d'évènements
		this.canvas.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			this.canvas.requestFocus();
		});
		this.targetSelector.addEventHandler(ComboBox.ON_HIDDEN, e -> {
			this.canvas.requestFocus();
		});
		this.accelerationSlider.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
			this.canvas.requestFocus();
		});

	}

	/**
	 * Retourne la taille maximale du rendu en fonction du niveau de détails.
	 * 
	 * @param detailLevel
	 *            Le niveau de détails
	 * @param defSize
	 *            Taille par défaut en pixels
	 * @return La taille maximale
	 */
	private double maxSizeForLevel(int detailLevel, double defSize) {
		// Levels 0 and 1 allow a radius of 1, and levels outside 0 to 9 also fall back to 1. The
		// result never exceeds defSize.
		double maxSize = 1;

		// On donne une taille spécifique à chaque niveau de détails...
		switch(detailLevel) {
		case 0:
			maxSize = 1;
			break;
		case 1:
			maxSize = 1;
			break;
		case 2:
			maxSize = 25;
			break;
		case 3:
			maxSize = 50;
			break;
		case 4:
			maxSize = 100;
			break;
		case 5:
			maxSize = 200;
			break;
		case 6:
			maxSize = 300;
			break;
		case 7:
			maxSize = 400;
			break;
		case 8:
			maxSize = 500;
			break;
		case 9:
			maxSize = 750;
			break;
		}

		// Et on retourne la taille minimale entre celle par défaut et celle du niveau de détails
		return Math.min(maxSize, defSize);
	}

	/**
	 * Crée les boutons dans la vue.
	 */
	private void buildButtons() {
		pauseButton = new Button(canvas, (int) canvas.getWidth() - 95, 35, new Image("/images/pause.png"), Color.rgb(255, 255, 255, 0.25), "Mettre en pause la\nsimulation", Color.LIGHTGRAY, Color.BLACK);
		playButton = new Button(canvas, (int) canvas.getWidth() - 95, 35, new Image("/images/play.png"), Color.rgb(255, 255, 255, 0.25), "Mettre en route la\nsimulation", Color.LIGHTGRAY, Color.BLACK);
		Button resetZoomButton = new Button(canvas, (int) canvas.getWidth() - 180, 35, new Image("/images/reset_zoom.png"), Color.rgb(255, 255, 255, 0.25), "Réinitialiser le zoom", Color.LIGHTGRAY, Color.BLACK);
		Button hideTracesButton = new Button(canvas, (int) canvas.getWidth() - 95, 120, new Image("/images/trace_forbidden.png"), Color.rgb(255, 255, 255, 0.25), "Masquer les traces", Color.LIGHTGRAY, Color.BLACK);
		Button showTracesButton = new Button(canvas, (int) canvas.getWidth() - 95, 120, new Image("/images/trace.png"), Color.rgb(255, 255, 255, 0.25), "Afficher les traces", Color.LIGHTGRAY, Color.BLACK);
		Button hidePrecalcButton = new Button(canvas, (int) canvas.getWidth() - 180, 120, new Image("/images/trace_precalcul_forbidden.png"), Color.rgb(255, 255, 255, 0.25), "Masquer les traces des\npré-calculs", Color.LIGHTGRAY, Color.BLACK);
		Button showPrecalcButton = new Button(canvas, (int) canvas.getWidth() - 180, 120, new Image("/images/trace_precalcul.png"), Color.rgb(255, 255, 255, 0.25), "Afficher les traces des\npré-calculs", Color.LIGHTGRAY, Color.BLACK);
		Button hideReferenceButton = new Button(canvas, (int) canvas.getWidth() - 265, 35, new Image("/images/repere_forbidden.png"), Color.rgb(255, 255, 255, 0.25), "Masquer le repère", Color.LIGHTGRAY, Color.BLACK);
		Button showReferenceButton = new Button(canvas, (int) canvas.getWidth() - 265, 35, new Image("/images/repere.png"), Color.rgb(255, 255, 255, 0.25), "Afficher le repère", Color.LIGHTGRAY, Color.BLACK);
		Button shipViewButton = new Button(canvas, (int) canvas.getWidth() - 350, 35, new Image("/images/vaisseau_icon.png"), Color.rgb(255, 255, 255, 0.25), "Afficher une vue\ncentrée sur le vaisseau", Color.LIGHTGRAY, Color.BLACK);
		Button cryoButton = new Button(canvas, (int) canvas.getWidth() - 265, 120, new Image("/images/cryo_sommeil.png"), Color.rgb(255, 255, 255, 0.25), "Lancer un cryo-sommeil", Color.LIGHTGRAY, Color.BLACK);

		// Désactiver les boutons inutiles
		if(this.tracesHidden){
			hideTracesButton.lock();
		} else {
			showTracesButton.lock();
		}
		if(this.precalcTracesHidden){
			hidePrecalcButton.lock();
		} else {
			showPrecalcButton.lock();
		}
		if(this.referenceFrameEnabled){
			showReferenceButton.lock();
		} else {
			hideReferenceButton.lock();
		}
		shipViewButton.lock();

		if(this.simulation.isRunning()){
			playButton.lock();
		} else {
			pauseButton.lock();
		}

		pauseButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				// While the simulation is paused the play and pause buttons only show the
				// cryo-sleep warning.
				if(simulation.isStopped()) {
					showCryoAlert();
				} else {
					simulation.pause();
				}
			}
		});

		playButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				if(simulation.isStopped()) {
					showCryoAlert();
				} else {
					simulation.start();
				}
			}
		});

		resetZoomButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				// Sélectionner le premier objet
				targetSelector.getSelectionModel().select(0);

				// Réinitialiser le viewport
				viewport[0] = 0.75;
				viewport[1] = canvas.getWidth() / 2;
				viewport[2] = canvas.getHeight() / 2;
			}
		});

		hideTracesButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				tracesHidden = true;
				hideTracesButton.lock();
				showTracesButton.unlock();
			}
		});

		showTracesButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				tracesHidden = false;
				showTracesButton.lock();
				hideTracesButton.unlock();
			}
		});

		hidePrecalcButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				precalcTracesHidden = true;
				hidePrecalcButton.lock();
				showPrecalcButton.unlock();
			}
		});

		showPrecalcButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				precalcTracesHidden = false;
				showPrecalcButton.lock();
				hidePrecalcButton.unlock();
			}
		});

		hideReferenceButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				referenceFrameEnabled = false;
				hideReferenceButton.lock();
				showReferenceButton.unlock();
			}
		});

		showReferenceButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				referenceFrameEnabled = true;
				showReferenceButton.lock();
				hideReferenceButton.unlock();
			}
		});

		shipViewButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				simulation.openWindow(true, detailLevel);
			}
		});

		cryoButton.addListener(new ClickListener() {
			@Override
			public void onClick() {
				// Pauses before the check, so the cryo-sleep dialog is shown when isStopped stays
				// false after pause.
				simulation.pause();
				// Si une simulation est déjà en pause (à cause d'un cryo-sommeil par exemple)
				if(simulation.isStopped()) {
					showCryoAlert();
				} else {
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.getDialogPane().getStylesheets().add(HelpWindow.class.getResource("/styles/style.css").toExternalForm());
					alert.setTitle("Cryo-sommeil");
					alert.setHeaderText("Cryo-sommeil");
					VBox content = new VBox();
					HBox text = new HBox();
					Label l = new Label("Entrez la durée voulue (par rapport au temps écoulé)\npour le cryo-sommeil (en secondes) :");

					text.getChildren().addAll(l);

					HBox field = new HBox();
					TextField t = new TextField("60");
					HBox.setMargin(t, new Insets(15, 0, 0, 0));

					field.setAlignment(Pos.CENTER);
					field.getChildren().addAll(t);

					content.getChildren().addAll(text, field);

					((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/cryo_sommeil.png"));
					((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
					((Stage) alert.getDialogPane().getScene().getWindow()).initOwner(stage);
					((Stage) alert.getDialogPane().getScene().getWindow()).initModality(Modality.APPLICATION_MODAL);

					alert.getDialogPane().setContent(content);
					alert.getDialogPane().setGraphic(new ImageView("/images/cryo_sommeil.png"));

					Optional result = alert.showAndWait();
					// En fonction de la valeur entrée...
					if(result.isPresent() && result.get() == ButtonType.OK) {
						try {
							// The entered seconds are handed to runAsync. A value that fails
							// to parse, or any exception from the call, shows an error and
							// restarts the simulation.
							simulation.runAsync(Integer.parseInt(t.getText()));
						} catch(Exception e) {
							Alert al = new Alert(Alert.AlertType.ERROR);
							al.getDialogPane().getStylesheets().add(HelpWindow.class.getResource("/styles/style.css").toExternalForm());
							al.setTitle("Erreur");
							al.setHeaderText("Valeur invalide !");

							((Stage) al.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
							((Stage) al.getDialogPane().getScene().getWindow()).initOwner(stage);
							((Stage) al.getDialogPane().getScene().getWindow()).initModality(Modality.APPLICATION_MODAL);

							al.showAndWait();

							simulation.start();
						}
					} else {
						// Cancelling, or closing the dialog, restarts the simulation paused above.
						simulation.start();
					}
				}
			}
		});

		Collections.addAll(this.buttons, playButton, pauseButton, resetZoomButton, hideTracesButton, showTracesButton, hidePrecalcButton, showPrecalcButton, hideReferenceButton, showReferenceButton, cryoButton);

		// Si c'est un vaisseau...
		if(this.simulation.getSpaceship() != null && !this.compact) {
			this.buttons.add(shipViewButton);
			shipViewButton.unlock();
		}

		// Buttons are placed from the right edge, so they move whenever the canvas width changes.
		this.canvas.widthProperty().addListener((observableValue, oldValue, newValue) -> {
			playButton.setX((int) canvas.getWidth() - 95);
			pauseButton.setX((int) canvas.getWidth() - 95);
			resetZoomButton.setX((int) canvas.getWidth() - 180);
			hideTracesButton.setX((int) canvas.getWidth() - 95);
			showTracesButton.setX((int) canvas.getWidth() - 95);
			hidePrecalcButton.setX((int) canvas.getWidth() - 180);
			showPrecalcButton.setX((int) canvas.getWidth() - 180);
			cryoButton.setX((int) canvas.getWidth() - 265);
			hideReferenceButton.setX((int) canvas.getWidth() - 265);
			showReferenceButton.setX((int) canvas.getWidth() - 265);
			shipViewButton.setX((int) canvas.getWidth() - 350);
		});
	}

	/**
	 * Boîte de dialogue qui signale qu'un cryo-sommeil est déjà en cours.
	 */
	public void showCryoAlert() {
		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.getDialogPane().getStylesheets().add(HelpWindow.class.getResource("/styles/style.css").toExternalForm());
		alert.setTitle("Erreur");
		alert.setHeaderText("Un cryo-sommeil est en cours, veuillez patienter.");

		((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
		((Stage) alert.getDialogPane().getScene().getWindow()).initOwner(stage);
		((Stage) alert.getDialogPane().getScene().getWindow()).initModality(Modality.APPLICATION_MODAL);

		alert.show();
	}

	/**
	 * Centre la vue sur l'objet dont le nom correspond à celui en entrée.
	 * 
	 * @param name
	 *            Le nom de l'objet
	 */
	public void centerOnTarget(String name) {
		// Récupération de l'objet avec le nom correspondant
		SpaceObject object = this.simulation.findObject(name);

		if(object != null) {
			// Bounds de l'objet
			double[] bounds = this.getBodyBounds(object);
			// Shifts the origin so the object's square is centred on the canvas. Called every
			// frame while a target is followed, so the view keeps tracking a moving object.
			this.viewport[1] -= bounds[0] - this.canvas.getWidth() / 2 + bounds[2] / 2;
			this.viewport[2] -= bounds[1] - this.canvas.getHeight() / 2 + bounds[2] / 2;
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Si la simulation est en fonctionnement...
		if(this.simulation.isRunning()) {
			this.playButton.lock();
			this.pauseButton.unlock();
		} else {
			this.playButton.unlock();
			this.pauseButton.lock();
		}

		// Mise à jour des sliders
		this.accelerationSlider.setValue(this.simulation.getAccelerationFactor());
		this.timeStepSlider.setValue(this.simulation.getTimeStep());

		// Mise à jour de la liste déroulante
		this.rebuildTargetList();
	}

	/**
	 * Reconstruit un {@link ObservableList} avec l'ensemble des objets observables.
	 */
	public void rebuildTargetList() {
		// A new list replaces the old one; render hands it to the selector on the next frame.
		// Destroyed objects and blank names are left out.
		ObservableList<String> list = FXCollections.observableArrayList();

		// Ajout de la vue libre
		list.add("Vue libre");

		// Construction des objets... Les objets détruits et sans noms ne sont pas ajoutés à la liste déroulante.
		for(int i = 0; i < this.simulation.getObjectCount(); i++) {
			SpaceObject object = this.simulation.getObject(i);
			if(!object.isDestroyed() && object.getName() != null && !object.getName().trim().equals(""))
				list.add(this.simulation.getObject(i).getName());
		}

		this.targetNames = list;
	}

	@Override
	public void run() {
		// The timer and mouse handlers are built only once; calling run again adds no second set
		// of handlers.
		if(this.animationTimer == null) {
			this.animationTimer = new AnimationTimer() {
				@Override
				public void handle(long l) {
					// Si la vue n'a pas été désactivée...
					if(running) {
						// Ajouter le rendu et calculer les fps...
						frameCounter++;
						// Once a second of nanosecond timestamps has built up, the frame count
						// becomes the FPS shown and counting restarts. The first frame adds the
						// full timestamp, because lastFrameTime starts at 0.
						if(elapsedTime >= 1000000000L) {
							elapsedTime = 0;
							framesPerSecond = frameCounter;
							frameCounter = 0;
						}
						render(framesPerSecond, l);
						// Accumulated after render, which already got lastFrameTime to time
						// explosions.
						elapsedTime += l - lastFrameTime;
						lastFrameTime = l;
					}
					// Sinon, arrêter l'animationTimer
					else {
						// Once running is false the timer stops itself on its next tick; stop()
						// only clears the flag.
						animationTimer.stop();
					}
				}
			};
			// Lancer l'animationTimer
			this.animationTimer.start();

			// Récupération des coordonnées de la souris
			this.canvas.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler() {
				@Override
				public void handle(Event event) {
					MouseEvent mouseEvent = (MouseEvent) event;
					mouseX = Math.round(mouseEvent.getSceneX());
					mouseY = Math.round(mouseEvent.getSceneY());
				}
			});

			// Événement de mouvement de la souris
			this.canvas.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler() {
				@Override
				public void handle(Event event) {
					MouseEvent mouseEvent = (MouseEvent) event;
					mouseX = Math.round(mouseEvent.getSceneX());
					mouseY = Math.round(mouseEvent.getSceneY());

					// -1 means no drag in progress; the first drag event only records the anchor,
					// so the view does not jump on the first move.
					if(dragOffsetX == -1)
						dragOffsetX = mouseEvent.getSceneX() - canvas.getLayoutX();
					if(dragOffsetY == -1)
						dragOffsetY = mouseEvent.getSceneY() - canvas.getLayoutY();

					double offsetX = (mouseEvent.getSceneX() - canvas.getLayoutX()) - dragOffsetX;
					double offsetY = (mouseEvent.getSceneY() - canvas.getLayoutY()) - dragOffsetY;

					// Déplacer le viewport
					viewport[1] += offsetX;
					viewport[2] += offsetY;

					// The anchor moves to the current point, so each event applies only the delta
					// since the previous one.
					dragOffsetX = mouseEvent.getSceneX() - canvas.getLayoutX();
					dragOffsetY = mouseEvent.getSceneY() - canvas.getLayoutY();
				}
			});

			// Changer le curseur lorsqu'on clique sur la zone
			this.canvas.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler() {
				@Override
				public void handle(Event event) {
					MouseEvent mouseEvent = (MouseEvent) event;
					canvas.setCursor(Cursor.MOVE);

					mouseX = Math.round(mouseEvent.getSceneX());
					mouseY = Math.round(mouseEvent.getSceneY());
				}
			});

			// Et comme la souris a été relâchée...
			this.canvas.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler() {
				@Override
				public void handle(Event event) {
					// Resetting to -1 makes the next drag start from a fresh anchor.
					dragOffsetX = -1;
					dragOffsetY = -1;
					canvas.setCursor(Cursor.DEFAULT);
				}
			});

			// Mouse scrollWheel Listener
			this.canvas.addEventHandler(ScrollEvent.SCROLL, new EventHandler() {
				@Override
				public void handle(Event event) {
					ScrollEvent scrollEvent = (ScrollEvent) event;
					// Si on a scrollé vers le bas et que le facteur de zoom n'est pas trop petit, dézoomer
					if(scrollEvent.getDeltaY() < 0 && viewport[0] - 0.25 >= 0.25) {
						viewport[0] -= 0.25;

						// Zooms around the cursor: the origin moves along its vector from the
						// mouse point by the relative zoom change, so the world point under the
						// cursor stays roughly fixed. The ratio uses the zoom after the update.
						viewport[1] -= (viewport[1] - scrollEvent.getSceneX()) * (0.25 / viewport[0]);
						viewport[2] -= (viewport[2] - scrollEvent.getSceneY()) * (0.25 / viewport[0]);
					} else {
						// Sinon, zoomer si on a scrollé vers le haut et que le facteur de zoom n'est pas trop grand
						if(scrollEvent.getDeltaY() > 0 && viewport[0] + 0.25 <= 100) {
							viewport[0] += 0.25;

							// Mirror of the zoom-out case, so the area under the cursor stays in
							// place.
							viewport[1] += (viewport[1] - scrollEvent.getSceneX()) * (0.25 / viewport[0]);
							viewport[2] += (viewport[2] - scrollEvent.getSceneY()) * (0.25 / viewport[0]);
						}
					}
				}
			});
		}
	}

	/**
	 * Arrête le rendu de la vue, puis met à jour les fenêtres de la simulation.
	 */
	public void stop() {
		this.running = false;

		// Only the flag is cleared here; the timer stops on its next tick.
		this.simulation.shutdownWindows();
	}

	/**
	 * Permet de dessiner une image tournée d'un certain angle.
	 * 
	 * @param gc
	 *            Le {@link GraphicsContext} associé au rendu de la vue
	 * @param image
	 *            L'{@link Image} JavaFX à tourner
	 * @param x
	 *            La coordonnée X de l'image
	 * @param y
	 *            La coordonnée Y de l'image
	 * @param w
	 *            La largeur de l'image
	 * @param h
	 *            La hauteur de l'image
	 * @param angle
	 *            L'angle d'inclinaison en degrés
	 */
	private void drawRotatedImage(GraphicsContext gc, Image image, double x, double y, int w, int h, double angle) {
		gc.save();
		// Rotates around the centre of the rectangle; save and restore keep the transform from
		// reaching later drawing.
		gc.translate(x + w / 2, y + h / 2);
		gc.rotate(angle);
		gc.translate(-(x + w / 2), -(y + h / 2));
		gc.drawImage(image, x, y, w, h);
		gc.restore();
	}

	/**
	 * Remplit un rectangle tourné d'un certain angle.
	 * 
	 * @param gc
	 *            Le {@link GraphicsContext} associé au rendu de la vue
	 * @param x
	 *            La coordonnée X du rectangle
	 * @param y
	 *            La coordonnée Y du rectangle
	 * @param w
	 *            La largeur du rectangle
	 * @param h
	 *            La hauteur du rectangle
	 * @param angle
	 *            L'angle d'inclinaison en degrés
	 */
	private void fillRotatedRect(GraphicsContext gc, double x, double y, int w, int h, double angle) {
		gc.save();
		gc.translate(x + w / 2, y + h / 2);
		gc.rotate(angle);
		gc.translate(-(x + w / 2), -(y + h / 2));
		gc.fillRect(x, y, w, h);
		gc.restore();
	}

	/**
	 * Remplit un polygone tourné d'un certain angle.
	 * 
	 * @param gc
	 *            Le {@link GraphicsContext} associé au rendu de la vue
	 * @param arrayX
	 *            Les coordonnées X sous la forme d'un tableau
	 * @param arrayY
	 *            Les coordonnées Y sous la forme d'un tableau
	 * @param w
	 *            La largeur des coordonnées
	 * @param h
	 *            La hauteur des coordonnées
	 * @param radians
	 *            L'angle d'inclinaison en degrés
	 */
	private void fillRotatedPolygon(GraphicsContext gc, double[] arrayX, double[] arrayY, double w, double h, double radians) {
		gc.save();
		// The pivot uses the first X and the first Y point: for the ship triangle, that is the top
		// vertex's x and the top y. The angle is passed to rotate in degrees.
		gc.translate(arrayX[1] + w / 2, arrayY[0] + h / 2);
		gc.rotate(radians);
		gc.translate(-(arrayX[1] + w / 2), -(arrayY[0] + h / 2));
		gc.fillPolygon(arrayX, arrayY, arrayX.length);
		gc.restore();
	}

	/**
	 * Ecrit un texte tourné d'un certain angle.
	 * 
	 * @param gc
	 *            Le {@link GraphicsContext} associé au rendu de la vue
	 * @param text
	 *            Le {@link Text} à écrire
	 * @param text_x
	 *            La coordonnée X du texte
	 * @param text_y
	 *            La coordonnée Y du texte
	 * @param angle
	 *            L'angle en degrés
	 */
	private void drawRotatedText(GraphicsContext gc, Text text, double text_x, double text_y, double angle) {
		gc.save();
		gc.translate(text_x + text.getLayoutBounds().getWidth() / 2, text_y + text.getLayoutBounds().getHeight() / 2);
		gc.rotate(angle);
		gc.translate(-(text_x + text.getLayoutBounds().getWidth() / 2), -(text_y + text.getLayoutBounds().getHeight() / 2));
		gc.fillText(text.getText(), text_x, text_y);
		gc.restore();
	}

	/**
	 * Permet de rendre l'ensemble des corps célestes dans le {@link Canvas} JavaFX.
	 * 
	 * @param fps
	 *            Nombre de fps actuellement
	 * @param l
	 *            L'horodatage de la frame
	 */
	public void render(long fps, long l) {
		double[] cameraPos;

		// Reconstruction de la liste des cibles
		this.targetSelector.setItems(this.targetNames);

		// Empêcher la liste déroulante d'être vide
		if(this.targetSelector.getSelectionModel().getSelectedItem() == null)
			this.targetSelector.getSelectionModel().select(0);

		// Si la vue est compacte et qu'un vaisseau existe, la centrer sur celui-ci
		if(this.compact && this.simulation.getSpaceship() != null) {
			this.targetSelector.getSelectionModel().select(this.simulation.getSpaceship().getName());
			this.centerOnTarget(this.simulation.getSpaceship().getName());
		}

		// Si la vue n'est pas libre...
		if(!this.freeView) {
			// Centrage de la vue sur l'objet sélectionné
			this.centerOnTarget(this.targetSelector.getSelectionModel().getSelectedItem());
		}

		// Centre de la vue
		cameraPos = new double[] { viewport[1], viewport[2] };

		GraphicsContext gc = canvas.getGraphicsContext2D();

		gc.clearRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

		SpaceObject best_target = null;

		Image img = this.imageCache.getImage("ciel");
		// The background tile is scaled by the zoom and rounded to whole pixels. Four loops tile
		// outwards from the origin, one for each quadrant, so tiles stay fixed to the world.
		double imgWidth = Math.round(img.getWidth() * viewport[0]), imgHeight = Math.round(img.getHeight() * viewport[0]);

		// Rendu du background...
		for(double y = viewport[2]; y < this.canvas.getHeight(); y += imgHeight) {
			for(double x = viewport[1]; x < this.canvas.getWidth(); x += imgWidth) {
				if(x >= -imgWidth && x <= this.canvas.getWidth() + imgWidth && y > -imgHeight && y <= this.canvas.getHeight() + imgHeight) {
					gc.drawImage(img, x, y, imgWidth, imgHeight);
				}
			}
		}
		// Both starts are one tile before the origin, so these loops never draw the origin's own
		// row or column twice.
		for(double y = viewport[2] - imgHeight; y >= -imgHeight; y -= imgHeight) {
			for(double x = viewport[1] - imgWidth; x >= -imgWidth; x -= imgWidth) {
				if(x >= -imgWidth && x <= this.canvas.getWidth() + imgWidth && y > -imgHeight && y <= this.canvas.getHeight() + imgHeight) {
					gc.drawImage(img, x, y, imgWidth, imgHeight);
				}
			}
		}
		for(double y = viewport[2]; y < this.canvas.getHeight(); y += imgHeight) {
			for(double x = viewport[1] - imgWidth; x >= -imgWidth; x -= imgWidth) {
				if(x >= -imgWidth && x <= this.canvas.getWidth() + imgWidth && y > -imgHeight && y <= this.canvas.getHeight() + imgHeight) {
					gc.drawImage(img, x, y, imgWidth, imgHeight);
				}
			}
		}
		for(double y = viewport[2] - imgHeight; y >= -imgHeight; y -= imgHeight) {
			for(double x = viewport[1]; x < this.canvas.getWidth(); x += imgWidth) {
				if(x >= -imgWidth && x <= this.canvas.getWidth() + imgWidth && y > -imgHeight && y <= this.canvas.getHeight() + imgHeight) {
					gc.drawImage(img, x, y, imgWidth, imgHeight);
				}
			}
		}
		
		//Rendu des traces des objets
		this.drawTrajectories(cameraPos[0], cameraPos[1]);

		// Pour chaque objets...
		for(int planetIndex = 0; planetIndex < this.simulation.getObjectCount(); planetIndex++) {
			SpaceObject object = this.simulation.getObject(planetIndex);


			PaletteColor colorP = object.getColor();
			Color color = Color.rgb(colorP.getRed(), colorP.getGreen(), colorP.getBlue(), colorP.getAlpha());

			double[] bounds = this.getBodyBounds(object);
			double x = bounds[0], y = bounds[1], size = bounds[2], image_x, image_y;

			// Si l'objet est dans le viewport
			if(x >= -size && x <= this.canvas.getWidth() + size && y > -size && y <= this.canvas.getHeight() + size) {
				Image image = null;
				double[] inImage;
				int size_x = 0, size_y = 0;
				double image_x_offset = 0, image_y_offset = 0;

				if(!object.isDestroyed()) {
					// Si le niveau de détails permet l'affichage des images...
					if(this.detailLevel > 0) {
						// Si l'objet possède une image précalculée dans le cache d'images...
						if(this.imageCache.containsImage(object.getSprite()) || this.imageCache.containsImage(object.getSprite2d())) {
							// 3D objects at levels 0 and 1 use their 2D sprite; other cases use
							// the main sprite. Blank names are skipped.
							if(object.isEnable3d() && this.detailLevel <= 1 && object.getSprite2d() != null && !object.getSprite2d().trim().equals(""))
								image = this.imageCache.getImage(object.getSprite2d());
							else if(((object.isEnable3d() && this.detailLevel > 1) || !object.isEnable3d()) && object.getSprite() != null && !object.getSprite().trim().equals(""))
								image = this.imageCache.getImage(object.getSprite());
						} else {
							// Sinon, on charge son image dans le cache...
							if(object.isEnable3d() && this.detailLevel <= 1 && object.getSprite2d() != null && !object.getSprite2d().trim().equals("")) {
								image = new Image("/images/" + object.getSprite2d());
								this.imageCache.putImage(object.getSprite2d(), image);
							} else if(((object.isEnable3d() && this.detailLevel > 1) || !object.isEnable3d()) && object.getSprite() != null && !object.getSprite().trim().equals("")) {
								image = new Image("/images/" + object.getSprite());
								this.imageCache.putImage(object.getSprite(), image);
							}
						}

						// Et si le détail supérieur dédié au rendu 3D est activé...
						if(object.isEnable3d() && this.detailLevel > 1) {
							inImage = this.computeTileOffsets(size, size * viewport[0], size * viewport[0]);
							// Rendu de l'objet en 3D dans une scène JavaFX dédiée...
							image = this.renderSphere(object.getName(), image, color, object.getHeading(), inImage[0]);
						}

						if(image != null) {
							inImage = this.computeTileOffsets(size, image.getWidth(), image.getHeight());
							size_x = (int) inImage[0];
							size_y = (int) inImage[1];
							image_x_offset = inImage[2];
							image_y_offset = inImage[3];
						}
					}

					// Only ships and missiles are rotated by their physics angle; other objects
					// are drawn upright.
					if(!(object instanceof Spaceship) && !(object instanceof Missile)) {
						if(image != null) {
							image_x = x + image_x_offset;
							image_y = y + image_y_offset;

							gc.drawImage(image, image_x, image_y, size_x, size_y);
						} else {
							gc.setFill(color);
							gc.fillOval(x, y, size, size);
						}
					} else {
						if(image != null) {
							image_x = x + image_x_offset;
							image_y = y + image_y_offset;
							drawRotatedImage(gc, image, image_x, image_y, size_x, size_y, ((PhysicsBody) object).getAngle());
						} else {
							gc.setFill(color);
							
							// Si l'objet est un projectile...
							if(object instanceof Missile) {
								fillRotatedRect(gc, x + (size / 2) / 1.35, y, (int) size / 4, (int) size, ((PhysicsBody) object).getAngle());
							} else {
								// The ship fallback is a triangle pointing up inside its square.
								double[] arrayX = new double[] { x + size / 2, x, x + size }, arrayY = new double[] { y, y + size, y + size };

								fillRotatedPolygon(gc, arrayX, arrayY, size, size, ((PhysicsBody) object).getAngle());
							}
						}
					}
					// The hover target is the last object drawn under the cursor, so on overlap
					// the later object wins.
					if(mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size) {
						best_target = object;
					}


				} else {
					// Animation de l'explosion de l'objet
					this.drawExplosion(gc, size, x, y, planetIndex, l - lastFrameTime);
				}


			}
		}

		// Traçage des axes de références s'ils sont affichés
		if(this.referenceFrameEnabled)
			this.drawAxes(gc);

		// Dessin du panneau pour dessiner la position, la vitesse, etc. du vaisseau si la simulation est dédiée à un vaisseau
		if(this.simulation.getSpaceship() != null) {
			this.drawShipPanel(gc);
		} else {
			// Masquer la barre contenant le pourcentage de carburant
			fuelBar.setVisible(false);
		}

		// Panneau des réglages
		this.drawSettingsPanel(fps, gc);

		// Panneau avec les informations de l'objet sélectionné
		this.drawSelectedInfo(gc, best_target);

		// Panneau indiquant la liste des objectifs et leur validation
		this.drawObjectivesPanel(gc);

		// Création des boutons intéractifs
		for(Button currentButton : this.buttons) {
			currentButton.draw(gc);
		}
		// Tooltips are drawn after every button, so no button covers them.
		for(Button currentButton : this.buttons) {
			currentButton.drawTooltip(gc);
		}

		// Saved for the sphere cache, which treats any change as a rebuild.
		this.lastZoom = viewport[0];
	}

	private void drawShipPanel(GraphicsContext gc) {
		// Si le vaisseau a été détruit, empêcher l'affichage des vitesses, etc.
		if(this.simulation.isShipDestroyed()) {
			gc.setFill(Color.rgb(255, 255, 255, 0.25));
			gc.fillRoundRect(15, canvas.getHeight() - 65, 170, 30, 5, 5);

			gc.setFill(Color.WHITE);
			gc.fillText("Le vaisseau est détruit", 25, canvas.getHeight() - 45);

			fuelBar.setVisible(false);
		} else {
			// Position et vitesse du vaisseau
			gc.setFill(Color.WHITE);
			String text = "Pos. du vaisseau : " + "(" + Math.round(this.simulation.getShipPosX()) + ", " + Math.round(this.simulation.getShipPosY()) + ")" + "\nVit. du vaisseau : (" + (Math.round(this.simulation.getShipVitX() * 1000) / 1000d) + ", " + (Math.round(this.simulation.getShipVitY() * 1000) / 1000d) + ")\n\nCarburant :";
			Text currentText = new Text(text);

			// Panel size follows the text, with a minimum of 250 by 75.
			double height = (currentText.getLayoutBounds().getHeight() + 19);
			height = height < 75 ? 75 : height;
			double width = (currentText.getLayoutBounds().getWidth() + 20);
			width = width < 250 ? 250 : width;
			double x = 15, y = this.canvas.getHeight() - (height + this.fuelBar.getHeight() + 15);

			gc.setFill(Color.rgb(255, 255, 255, 0.25));
			gc.fillRoundRect(x, y, width, height, 5, 5);

			gc.setFill(Color.WHITE);
			gc.fillText(text, x + 10, y + 21);

			currentText = new Text("Carburant :");

			double texty = (currentText.getLayoutBounds().getHeight() + 28.5), textx = (currentText.getLayoutBounds().getWidth() + 30);

			// The value from getSpeed is treated as a percentage; the bar takes 0 to 1.
			this.fuelBar.setProgress(this.simulation.getFuel() / 100.0);
			this.fuelBar.setLayoutX(x + textx - 10);
			this.fuelBar.setLayoutY(y + texty + 8);
			this.fuelBar.setPrefWidth(width - textx);

		}
	}

	private void drawObjectivesPanel(GraphicsContext gc) {
		// Ne rien afficher s'il n'y a aucun objectif
		if(this.simulation.getGoalCount() > 0) {
			String longestString = "";
			double maxHeight = 19;
			double maxWidth = 0;

			for(int i = -1; i < this.simulation.getGoalCount(); i++) {
				String text;

				if(i > -1) {
					// This sizing pass uses a different check-mark glyph from the one drawn below;
					// only the width measurement depends on it.
					String currentText = this.simulation.getGoalDescription(i);

					if(this.simulation.isGoalFailed(i))
						text = "✘ " + currentText;
					else {
						if(this.simulation.isGoalAchieved(i))
							text = "\uD83D\uDDF8 " + currentText;
						else
							text = "• " + currentText;
					}
				} else
					text = "Objectifs :";

				Text currentText = new Text(text);

				// Calcul de la hauteur totale
				maxHeight += currentText.getLayoutBounds().getHeight();

				if(currentText.getLayoutBounds().getWidth() + 20 > maxWidth) {
					maxWidth = currentText.getLayoutBounds().getWidth() + 20;
				}
			}

			// Calculer la taille de la forme du background...
			String text = "";
			// The height adds 4 px for each row, header included, to the measured text heights.
			double height = (maxHeight + (4 * (this.simulation.getGoalCount() + 1))), width = maxWidth;
			double x = this.canvas.getWidth() - (width + 15), y = this.canvas.getHeight() - (height + 35);

			gc.setFill(Color.rgb(255, 255, 255, 0.25));
			gc.fillRoundRect(x, y, width, height, 5, 5);

			y += 20 + 1;

			// Pour chaque objectif...
			for(int i = -1; i < this.simulation.getGoalCount(); i++) {
				// Déclaration
				gc.setFill(Color.WHITE);
				text = "";

				if(i > -1) {
					String currentText = this.simulation.getGoalDescription(i);

					if(this.simulation.isGoalFailed(i)) {
						text = "✘ " + currentText;
						gc.setFill(Color.RED);
					} else {
						if(this.simulation.isGoalAchieved(i)) {
							text = "✓ " + currentText;
							gc.setFill(Color.LIGHTGREEN);
						} else
							text = "• " + currentText;
					}
				} else
					text = "Objectifs :";

				Text currentText = new Text(text);

				// Écriture du texte
				gc.fillText(text, x + 10, y);
				y += currentText.getLayoutBounds().getHeight() + 5;
			}
		}
	}

	private void drawSelectedInfo(GraphicsContext gc, SpaceObject best_target) {
		// Si une cible a été trouvée...
		if(best_target != null) {
			// Texte à écrire
			String text = best_target.describeShort();
			Text currentText = new Text(text);

			// Dimensions du rectangle de background
			double height = (currentText.getLayoutBounds().getHeight() + 19), width = (currentText.getLayoutBounds().getWidth() + 20);
			// The tooltip sits 15 px below and right of the cursor and flips to the other side
			// when it would run past the canvas.
			double x = this.mouseX + 15, y = this.mouseY + 15;

			// S'il est trop bas, déplacer la forme au-dessus de la souris
			if(y + height > this.canvas.getHeight())
				y -= height;
			// S'il est trop à droite, déplacer la forme à gauche de la souris
			if(x + width > this.canvas.getWidth())
				x -= width;

			// Fond du texte
			gc.setFill(Color.rgb(255, 255, 255, 0.25));
			gc.fillRoundRect(x, y, width, height, 5, 5);

			// Écriture du texte
			gc.setFill(Color.WHITE);
			gc.fillText(text, x + 10, y + 21);
		}
	}

	private void drawSettingsPanel(long fps, GraphicsContext gc) {
		String currentText = this.simulation.getDescription();
		Text text = new Text(currentText);

		// Pré-calcul des dimensions (width / height) du rectangle construit par le texte
		double height = (text.getLayoutBounds().getHeight() + 19);
		height = height < 95 ? 95 : height;
		double width = (text.getLayoutBounds().getWidth() + 20);
		width = width < 250 ? 250 : width;
		double x = 15, y = 35;

		gc.setFill(Color.rgb(255, 255, 255, 0.25));
		gc.fillRoundRect(x, y, width, height, 5, 5);

		gc.setFill(Color.WHITE);
		gc.fillText(currentText, x + 10, y + 21);

		currentText = "Réglages :";
		// The settings box sits 10 px below the title box; sliders are moved to line up with their
		// labels.
		height += 110;

		gc.setFill(Color.rgb(255, 255, 255, 0.25));
		gc.fillRoundRect(x, y + height - 100, width, 110, 5, 5);

		gc.setFill(Color.WHITE);
		// y + height - (100 + 10)
		gc.fillText(currentText, x + 10, (y + 10 + (height - (100 + 10)) + 21));

		// Déplacement des sliders et des listes déroulantes
		gc.fillText("Facteur\nd'accélér. : ", x + 10, y + 10 + (height - (100 + 10)) + 40);
		this.accelerationSlider.setLayoutY((y + 10 + (height - (100 + 10)) + 40) - 10);
		this.accelerationSlider.setLayoutX(x + 100);

		gc.fillText("Pas de\ntemps : ", x + 10, y + 10 + (height - (100 + 10)) + 80);
		this.timeStepSlider.setLayoutY((y + 10 + (height - (100 + 10)) + 80) - 10);
		this.timeStepSlider.setLayoutX(x + 100);

		this.targetSelector.setLayoutY(y + height + 20);
		this.targetSelector.setMinWidth(width);

		gc.setFill(Color.WHITE);
		gc.fillText("FPS : " + fps, 15, this.canvas.getHeight() - 15);

		gc.fillText("Zoom : × " + viewport[0], this.canvas.getWidth() - 115, this.canvas.getHeight() - 15);
	}

	public void drawTrajectories(double x, double y) {
		for(int i = 0; i < this.simulation.getObjectCount(); i++) {
			SpaceObject obj = this.simulation.getObject(i);

			// Si l'objet n'est pas détruit et qu'il n'est pas statique...
			if(!obj.isDestroyed() && !(obj instanceof FixedBody)) {

				// Après, on récupère le contexte du canvas
				GraphicsContext gc = canvas.getGraphicsContext2D();

				// Dessin des traces des objets si elles ne sont pas masquées...
				if(!this.tracesHidden) {
					// Récupération des traces.
					Double[] tracePositionsX = obj.getTrailX();
					Double[] tracePositionsY = obj.getTrailY();

					if(tracePositionsX != null && tracePositionsY != null && tracePositionsX.length > 0 && tracePositionsY.length > 0) {
						for(int tracePos = 0; tracePos < tracePositionsX.length; tracePos++) {
							// tracePos is always below the X length, so i1 equals tracePos. When Y
							// is shorter, index 0 is used in its place.
							int i1 = tracePos < tracePositionsX.length ? tracePos : 0;
							int i2 = tracePos < tracePositionsY.length ? tracePos : 0;

							if(tracePositionsX[i1] != null && tracePositionsY[i2] != null) {
								double[] coordinates = worldToScreen(tracePositionsX[i1], tracePositionsY[i2]);
								drawTrajectoryPoint(gc, coordinates[0], coordinates[1], false);
							}
						}
					}
				}
				// Dessin des traces pré-calculées si elles ne sont pas masquées...
				if(!this.precalcTracesHidden) {
					Double[] tracePositionsX = obj.getTrajectoryX();
					Double[] tracePositionsY = obj.getTrajectoryY();

					if(tracePositionsX != null && tracePositionsY != null && tracePositionsX.length > 0 && tracePositionsY.length > 0) {
						for(int tracePos = 0; tracePos < tracePositionsX.length; tracePos++) {
							int i1 = tracePos < tracePositionsX.length ? tracePos : 0;
							int i2 = tracePos < tracePositionsY.length ? tracePos : 0;

							if(tracePositionsX[i1] != null && tracePositionsY[i2] != null) {
								double[] coordinates = worldToScreen(tracePositionsX[i1], tracePositionsY[i2]);
								drawTrajectoryPoint(gc, coordinates[0], coordinates[1], true);
							}
						}
					}
				}
			}
		}
	}

	public void drawTrajectoryPoint(GraphicsContext gc, double x, double y, boolean isPrecalc) {
		// Affecter une couleur au background s'il s'agit d'une trace précalculée ou non
		if(isPrecalc) {
			gc.setFill(Color.rgb(243, 156, 18, 0.25));
		} else {
			gc.setFill(Color.rgb(255, 255, 255, 0.15));
		}

		// The dot size follows the zoom, 3 px at zoom 1. Off-screen dots are skipped.
		if(x >= -(3 * viewport[0]) && x <= this.canvas.getWidth() + 3 * viewport[0] && y > -(3 * viewport[0]) && y <= this.canvas.getHeight() + 3 * viewport[0]) {
			gc.fillOval(x, y, 3 * viewport[0], 3 * viewport[0]);
		}
	}

	public void drawAxes(GraphicsContext gc) {
		gc.setFill(Color.WHITE);

		// Axis thickness follows the zoom, capped at 15.
		double size = Math.min(this.viewport[0], 15);
		double[] cameraPos = this.worldToScreen(0, 0);
		// When the origin is off screen, the axis line is pinned near the edge so it stays
		// visible.
		cameraPos[0] = cameraPos[0] > 0 && cameraPos[0] <= this.canvas.getWidth() ? cameraPos[0] : 3 * this.viewport[0];
		cameraPos[1] = cameraPos[1] > 0 && cameraPos[1] <= this.canvas.getHeight() ? cameraPos[1] : 3 * this.viewport[0];

		Text text = null;

		gc.fillRect(cameraPos[0], 0, 2 * size, this.canvas.getHeight());
		gc.fillRect(0, cameraPos[1], this.canvas.getWidth(), 2 * size);

		// Refers to the increase in increments
		double spread = Math.round(25 / size);
		spread = spread <= 5 ? 5 : spread;

		for(double pos = 0; pos <= this.screenToWorld(this.canvas.getWidth(), 0)[0]; pos += spread) {
			double[] p = this.worldToScreen(pos, cameraPos[1]);
			if(p[0] >= 0 && p[0] <= this.canvas.getWidth() && pos != 0) {
				gc.fillRect(p[0], cameraPos[1] - 3 * size, 2 * size, 8 * size);

				text = new Text("" + String.format("%.0f", pos));

				// DrawRotatedText draws the text at the selected angle
				this.drawRotatedText(gc, text, p[0] + 1.5 * size, cameraPos[1] + 10 * size, 270);
			}
		}

		for(double pos = 0; pos >= this.screenToWorld(0, 0)[0]; pos -= spread) {
			double[] p = this.worldToScreen(pos, cameraPos[1]);
			if(p[0] >= 0 && p[0] <= this.canvas.getWidth() && pos != 0) {
				gc.fillRect(p[0], cameraPos[1] - 3 * size, 2 * size, 8 * size);

				text = new Text("" + String.format("%.0f", pos));

				// Labels go above the axis when it is pinned near the top edge.
				this.drawRotatedText(gc, text, p[0] + 2 * size, cameraPos[1] >= 3 * size ? cameraPos[1] + 10 * size : cameraPos[1] - 10 * size, 270);
			}
		}

		for(double pos = 0; pos < this.screenToWorld(0, 0)[1]; pos += spread) {
			double[] p = this.worldToScreen(cameraPos[0], pos);
			if(p[1] >= 0 && p[1] <= this.canvas.getHeight() && pos != 0) {
				gc.fillRect(cameraPos[0] - 3 * size, p[1], 8 * size, 2 * size);

				text = new Text("" + String.format("%.0f", pos));

				this.drawRotatedText(gc, text, cameraPos[0] + 10 * size, p[1] + 2 * size, 0);
			}
		}

		for(double pos = 0; pos >= this.screenToWorld(0, this.canvas.getHeight())[1]; pos -= spread) {
			double[] p = this.worldToScreen(cameraPos[0], pos);
			if(p[1] >= 0 && p[1] <= this.canvas.getHeight() && pos != 0) {
				gc.fillRect(cameraPos[0] - 3 * size, p[1], 8 * size, 2 * size);

				text = new Text("" + String.format("%.0f", pos));

				this.drawRotatedText(gc, text, cameraPos[0] >= 3 * size ? cameraPos[0] + 12 * size : cameraPos[0] - 12 * size, p[1] + 2 * size, 0);
			}
		}
	}

	/**
	 * Permet de rendre une explosion avec une SpriteSheet.
	 * 
	 * @param gc
	 *            Le {@link GraphicsContext} associé au rendu de la vue
	 * @param size
	 *            La taille de l'objet à détruire
	 * @param x
	 *            La coordonnée X de l'objet
	 * @param y
	 *            La coordonnée Y de l'objet
	 * @param planetIndex
	 *            L'index de l'objet dans la liste des objets de la simulation
	 * @param l
	 *            Le temps par rapport au dernier rendu de frame
	 */
	public void drawExplosion(GraphicsContext gc, double size, double x, double y, int planetIndex, long l) {
		// Failed objects draw no explosion. Once the 2000 cycle has run out, the object's flag is
		// set to true instead of drawing.
		if(!this.simulation.isExplosionEnded(planetIndex)) {
			int totalCycle = 2000;
			// Temps écoulé
			double timeElapsed = this.simulation.getObjectTime(planetIndex);

			// Si la simulation est en cours, réinitialiser le flag de l'objet
			if(this.simulation.isRunning()) this.simulation.setExplosionEnded(planetIndex, false);

			// Si la durée est inférieure à celle prévue...
			if(timeElapsed <= totalCycle) {
				int sheet_columns = 8;
				int sheet_rows = 6;

				Image currentImage = this.imageCache.getImage("explosion");
				int currentImageWidth = (int) (currentImage.getWidth() / sheet_columns);
				int currentImageHeight = (int) (currentImage.getHeight() / sheet_rows);

				// Calcul des offsets en x et en y
				double[] inImage = this.computeTileOffsets(size, currentImageWidth, currentImageHeight);
				double size_x = (int) inImage[0];
				double size_y = (int) inImage[1];

				double image_x_offset = inImage[2];
				double image_y_offset = inImage[3];

				// On calcule l'image à utiliser depuis la SpriteSheet dans "explosion_spritesheet.png"
				int currentCycle = (int) Math.floor((timeElapsed / totalCycle) * (sheet_columns * sheet_rows));

				// x0, y0, srcWidth, srcHeight, destX, destY, destWidht, destHeight
				gc.drawImage(currentImage, ((currentCycle) % sheet_columns) * currentImageWidth, (currentCycle / sheet_columns) * currentImageHeight, currentImageWidth, currentImageHeight, x + image_x_offset, y + image_y_offset, size_x, size_y);
			} else {
				this.simulation.setExplosionEnded(planetIndex, true);
			}
		}
	}

	/**
	 * Permet de rendre une sphère avec une texture ou une couleur donnée.
	 * 
	 * @param name
	 *            Le nom de l'objet (utilisé comme clé dans un {@link Map}
	 * @param image
	 *            L'{@link Image} à utiliser pour la texture
	 * @param backColor
	 *            La couleur de fond de la texture si une image n'est pas passée
	 * @param angleRotation
	 *            L'angle de rotation de la sphère
	 * @param defSize
	 *            La taille par défaut de l'objet
	 * @return La {@link WritableImage} de l'objet en 3D
	 */
	public WritableImage renderSphere(String name, Image image, Color backColor, double angleRotation, double defSize) {
		((Group) scene.getRoot()).getChildren().clear();

		Sphere sphere;
		PointLight light;
		Rectangle2D bounds;

		PhongMaterial current;

		// Si l'objet dont le nom est inclus dans le cache...
		if(this.sphereCache.containsKey(name) && this.lastZoom == this.viewport[0]) {
			// Récupérer ses informations dans ce même cache
			SphereEntry data = this.sphereCache.get(name);

			sphere = data.getSphere();
			light = data.getLight();
			bounds = data.getBounds();

		} else {
			// Sinon, créer la sphère avec chaque élément (éclairage, rectangle de coupe, sphère)...
			double maxSize = this.maxSizeForLevel(this.detailLevel, defSize);

			// The light sits in front of the sphere and offset diagonally, at distances scaled by
			// the radius.
			light = new PointLight();
			light.setTranslateZ(-maxSize * 5);
			light.setTranslateX(maxSize);
			light.setTranslateY(maxSize);

			// The snapshot is clipped to the sphere's bounding square, centred on the origin.
			bounds = new Rectangle2D(-maxSize, -maxSize, maxSize * 2, maxSize * 2);

			sphere = new Sphere();
			this.sphereCache.put(name, new SphereEntry(sphere, light, bounds));

			// The radius comes from maxSizeForLevel, so it is capped by both the detail level and
			// the on-screen size.
			sphere.setRadius(maxSize);
			sphere.setRotationAxis(new Point3D(0, 1, 0));

			current = null;

			// S'il y a une image...
			if(image != null)
				// On l'ajoute comme texture à appliquer sur la sphère
				current = new PhongMaterial(Color.WHITE, image, null, null, null);
			else {
				// S'il y a une couleur...
				if(backColor != null)
					// On remplit la texture avec celle-ci
					current = new PhongMaterial(backColor, null, null, null, null);
				else
					// Sinon, colorer en blanc
					current = new PhongMaterial(Color.WHITE, null, null, null, null);
			}

			sphere.setMaterial(current);
		}

		// Application de l'angle de rotation à la sphère
		sphere.setRotate(angleRotation);

		// Si le niveau de détails est supérieur à 3, appliquer l'éclairage, sinon, appliquer une lumière d'ambiance
		if(this.detailLevel > 3)
			((Group) scene.getRoot()).getChildren().addAll(sphere, light);
		else
			((Group) scene.getRoot()).getChildren().addAll(sphere, ambientLight);

		// Puis le snapshot, incluant les bounds indiqués plus haut (rectangle de clip)...
		SnapshotParameters sp = new SnapshotParameters();
		// A transparent fill keeps the corners outside the sphere see-through when the image is
		// drawn over the background.
		sp.setFill(Color.TRANSPARENT);
		sp.setViewport(bounds);
		return ((Group) scene.getRoot()).snapshot(sp, null);
	}

	// Getters

	public ComboBox<String> getTargetSelector() {
		return this.targetSelector;
	}

	public boolean isTracesHidden() {
		return this.tracesHidden;
	}

	public boolean isPrecalcTracesHidden() {
		return this.precalcTracesHidden;
	}

	public boolean isReferenceFrameEnabled() {
		return this.referenceFrameEnabled;
	}

	/**
	 * Convertit les coordonnées de l'écran en coordonnées du monde de la vue.
	 * 
	 * @param x
	 *            Coordonnée X de l'écran
	 * @param y
	 *            Coordonnée Y de l'écran
	 * @return Les coordonnées dans le monde
	 */
	public double[] screenToWorld(double x, double y) {
		// Inverse of worldToScreen: subtract the origin's screen position, divide by the zoom and
		// flip Y back. A zoom of 0 would divide by zero; the scroll handler keeps zoom at 0.25 or
		// above.
		double[] position = this.worldToScreen(0, 0);

		double wX = x - position[0];
		double wY = y - position[1];

		double worldX = wX / this.viewport[0];
		double worldY = -wY / this.viewport[0];

		return new double[] { worldX, worldY };
	}

	/**
	 * Convertit les coordonnées dans le monde en coordonnées de l'écran de la vue.
	 * 
	 * @param x
	 *            Coordonnée X dans le monde
	 * @param y
	 *            Coordonnée Y dans le monde
	 * @return Les coordonnées de l'écran
	 */
	public double[] worldToScreen(double x, double y) {
		// Maps world to screen: viewport[0] is the zoom factor, viewport[1..2] the screen position
		// of the world origin. Screen Y grows downwards, so world Y is subtracted; e.g. zoom 2,
		// origin (400, 300), world (10, 5) gives screen (420, 290).
		double screenX = this.viewport[1] + x * this.viewport[0];
		double screenY = this.viewport[2] - y * this.viewport[0];

		return new double[] { screenX, screenY };
	}

	/**
	 * Retourne les "bounds" d'un objet, à savoir sa position et sa taille.
	 * 
	 * @param object
	 *            L'objet (objet héritant de {@link SpaceObject}), dont les "bounds" sont voulus
	 * @return L'objet sous la forme {left, top, ObjectSize}
	 */
	public double[] getBodyBounds(SpaceObject object) {
		// Size is the radius scaled by the zoom and is used as the full width of the drawn square,
		// centred on the object's screen position. Returns {left, top, size}; e.g. radius 10 at
		// zoom 2 gives a 20 px square from (cx - 10, cy - 10).
		double size = object.getRadius() * this.viewport[0];
		double[] pos = this.worldToScreen(object.getX(), object.getY());
		return new double[] { pos[0] - size / 2, pos[1] - size / 2, size };
	}

	/**
	 * Calcule les décalages à ajouter à une "tile" en fonction de la taille du rendu et de l'image (ex: une explosion spritesheet).
	 * 
	 * @param total_size
	 *            La taille du rendu à effectuer
	 * @param w
	 *            La largeur de la "tile"
	 * @param h
	 *            La hauteur de la "tile"
	 * @return La taille, la position et les offsets associés
	 */
	public double[] computeTileOffsets(double total_size, double w, double h) {
		// Taille : w/h, Offset : x/y
		double[] output = new double[4];

		// Fits a w by h tile into a square of side total_size, keeping its aspect ratio on the
		// width side. Output is {width, height, xOffset, yOffset}, the offsets centring the tile
		// in the square. E.g. total 100, tile 200x100: ratio 2, width 200, height 100, offsets -50
		// and 0. A zero h makes the ratio infinite.
		double aspectRatio = w / h;
		output[0] = (int) (total_size * aspectRatio);
		output[1] = (int) (output[0] / aspectRatio);
		output[2] = (total_size - output[0]) / 2;
		output[3] = (total_size - output[1]) / 2;

		return output;
	}

	public double[] getViewport() {
		// Returns a copy, so callers cannot move the view.
		return new double[] { this.viewport[0], this.viewport[1], this.viewport[2] };
	}

	public boolean isWindowMaximized() {
		return this.stage.isMaximized();
	}

	public boolean isWindowFullScreen() {
		return this.stage.isFullScreen();
	}

	public double[] getWindowSize() {
		return new double[] { this.stage.getWidth(), this.stage.getHeight() };
	}

	public double[] getWindowPosition() {
		return new double[] { this.stage.getX(), this.stage.getY() };
	}

}

/*
 * Exercises MainApp and HelpWindow through real JavaFX windows. Each test loads a system from text
 * or a file, then opens it with open(), which starts the app on the FX thread and waits for its
 * first frame. It then drives the view by firing synthetic mouse releases on the canvas, reading
 * pixels from canvas snapshots and finding stages by title. Every opened app is recorded in apps,
 * so close() can shut each one down and hide all windows after every test. Fx.start must have run
 * once, in startFx, before any of this.
 */
package vue;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.event.Event;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

class WindowsTest {

	/**
	 * F is fixed and red, P is simulated, and C circles F; fa=20 and dt=1 are the starting slider
	 * values that the slider test reads back.
	 */
	static final String SYSTEM = "PARAMS G=1 dt=1 fa=20 rayon=2000\n"
			+ "F: fixe masse=10 posx=100 posy=50 couleur=ROUGE\n"
			+ "P: simule masse=1 posx=-300 posy=0 vitx=0 vity=0.5\n"
			+ "C: cercle masse=0.5 posx=0 posy=-300 centre=F période=500\n";
	/**
	 * Adds a ship V and a survival goal; the ship-view test expects V to be followed, and the save
	 * test compares goal 0.
	 */
	static final String SHIP = "V: vaisseau masse=0.1 posx=300 posy=-200 vitx=0 vity=0.3 pprincipal=0 pretro=0\n"
			+ "Survie: objectifsurvivre tlimite=600\n";

	/**
	 * Filled by open() so that close() can still shut down apps from a test that failed partway.
	 */
	List<MainApp> apps = new ArrayList<>();

	@TempDir
	Path dir;

	@BeforeAll
	static void startFx() throws Exception {
		Fx.start();
	}

	@AfterEach
	void close() throws Exception {
		// Each app is shut down on the FX thread before any remaining windows are hidden.
		for (MainApp app : apps)
			Fx.run(app::shutdown);
		Fx.closeAll();
	}

	MainApp open(PhysicsSystem system) throws Exception {
		MainApp app = new MainApp(system, false, 1);
		apps.add(app);
		Fx.run(() -> app.start(new Stage()));
		// Waiting for the first drawn frame means the canvas has its size and content before the
		// test clicks on it or reads pixels.
		Fx.waitFor("a frame", () -> app.simulation.lastFrameTime > 0);
		return app;
	}

	/** Clicks the view's button whose top-left corner is at (right edge - fromRight, y). */
	void click(MainApp app, int fromRight, int y) throws Exception {
		Fx.run(() -> {
			// Example: with a width of 1000, fromRight 265 and y 35, the release lands at (775,
			// 75), 40 pixels right of and below the button's corner; the width is truncated to an
			// int first.
			double x = (int) app.canvas.getWidth() - fromRight + 40;
			// Only a primary-button release with click count 1 is fired, with no press before it.
			Event.fireEvent(app.canvas, new MouseEvent(MouseEvent.MOUSE_RELEASED, x, y + 40, x, y + 40, MouseButton.PRIMARY,
					1, false, false, false, false, false, false, false, false, false, false, null));
		});
	}

	Color pixel(MainApp app, double x, double y) throws Exception {
		// A fresh snapshot is taken on the FX thread for every call, and the coordinates are
		// truncated to ints.
		return Fx.fx(() -> app.canvas.snapshot(null, null).getPixelReader().getColor((int) x, (int) y));
	}

	List<Stage> simulationWindows() throws Exception {
		// Matches the exact title, so the home window, whose title adds " - Accueil", is left out.
		return Fx.fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && "Projet Simastro S3".equals(((Stage) w).getTitle()))
				.map(w -> (Stage) w).toList());
	}

	String alertText() throws Exception {
		// Takes the first window whose root is a DialogPane, which is how an alert shows, or null
		// if there is none.
		return Fx.fx(() -> Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
				.map(w -> ((DialogPane) w.getScene().getRoot()).getContentText()).findFirst().orElse(null));
	}

	@Test
	void theHomeWindowOpensTheExampleAChosenFileAndReportsErrors() throws Exception {
		HelpWindow home = new HelpWindow();
		Fx.run(() -> home.start(new Stage()));
		Stage homeStage = Fx.stage("Projet Simastro S3 - Accueil");
		File bad = dir.resolve("faux.astro").toFile();
		// The file lacks dt, fa and rayon, so opening it must raise an alert, keep the home window
		// showing and open no simulation.
		Files.writeString(bad.toPath(), "PARAMS G=1\n");
		Fx.run(() -> home.open(new PhysicsSystem(bad)));
		assertTrue(homeStage.isShowing());
		assertTrue(alertText().contains("dt, fa, rayon"), alertText());
		assertEquals(0, simulationWindows().size());

		File good = dir.resolve("bon.astro").toFile();
		Files.writeString(good.toPath(), SYSTEM);
		Fx.run(() -> home.open(new PhysicsSystem(good)));
		assertFalse(homeStage.isShowing());
		// The selector lists "Vue libre" first, then the objects in file order.
		Stage chosen = simulationWindows().get(0);
		assertEquals(List.of("Vue libre", "F", "P", "C"), ((ComboBox<?>) chosen.getScene().lookup(".combo-box")).getItems());
		Fx.run(chosen::close);

		// The home window was hidden by the successful open, so it is started again before opening
		// the bundled example.
		Fx.run(() -> home.start(new Stage()));
		Fx.run(() -> home.open(new PhysicsSystem(HelpWindow.class.getResourceAsStream("/exemple.astro"))));
		assertNull(Fx.stage("Projet Simastro S3 - Accueil"));
		Stage example = simulationWindows().get(0);
		assertTrue(((ComboBox<?>) example.getScene().lookup(".combo-box")).getItems().containsAll(List.of("Soleil", "Vaisseau", "Chasseur")));
	}

	@Test
	void theSlidersSetTheAccelerationFactorAndTimeStep() throws Exception {
		PhysicsSystem system = Fx.load(SYSTEM);
		MainApp app = open(system);
		assertEquals(20, app.accelerationSlider.getValue());
		assertEquals(1, app.timeStepSlider.getValue());
		Fx.run(() -> {
			app.accelerationSlider.setValue(100);
			app.timeStepSlider.setValue(2.5);
		});
		assertEquals(100, system.getAccelerationFactor());
		assertEquals(2.5, system.getTimeStep());
		// The system was never started here, so changing the sliders must not start it.
		assertFalse(system.isRunning(), "a paused system stays paused");
	}

	@Test
	void theViewDrawsFollowsAndTogglesWhatItShows() throws Exception {
		PhysicsSystem system = Fx.load(SYSTEM);
		MainApp app = open(system);
		SimulationView view = app.simulation;
		double[] f = view.worldToScreen(100, 50);
		assertEquals(Color.rgb(231, 76, 60), pixel(app, f[0], f[1]));

		double axisX = view.worldToScreen(0, 0)[0];
		// Adding 0.5 aims at the pixel column of the vertical axis; before the reference frame is
		// on, that pixel is not white.
		assertNotEquals(Color.WHITE, pixel(app, axisX + 0.5, 700));
		click(app, 265, 35);
		assertTrue(view.isReferenceFrameEnabled());
		// The axes only show on a later frame, hence the wait rather than a direct pixel check.
		Fx.waitFor("the axes", () -> { try { return Color.WHITE.equals(pixel(app, axisX + 0.5, 700)); } catch (Exception e) { return false; } });

		// The two buttons at y=120 hide traces and precalculated traces; the third click toggles
		// traces back on.
		click(app, 95, 120);
		click(app, 180, 120);
		assertTrue(view.isTracesHidden() && view.isPrecalcTracesHidden(), "traces hidden");
		click(app, 95, 120);
		assertFalse(view.isTracesHidden());

		app.controller.start();
		Fx.run(() -> view.getTargetSelector().getSelectionModel().select("P"));
		// Selecting a target sets the zoom to 5 at once.
		assertEquals(5, view.getViewport()[0]);
		SpaceObject p = system.getObjectByName("P");
		Fx.waitFor("P to move", () -> p.getY() > 10);
		// The extra pause lets the camera catch up with P before its screen bounds are checked
		// against the canvas centre, within 40 pixels.
		Thread.sleep(100);
		double[] bounds = Fx.fx(() -> view.getBodyBounds(p));
		assertEquals(app.canvas.getWidth() / 2, bounds[0] + bounds[2] / 2, 40);
		assertEquals(app.canvas.getHeight() / 2, bounds[1] + bounds[2] / 2, 40);

		// This button returns to the free view, which resets the zoom to 0.75.
		click(app, 180, 35);
		assertEquals(0.75, view.getViewport()[0]);
		assertEquals("Vue libre", view.getTargetSelector().getValue());
	}

	@Test
	void theShipViewOpensACompactSecondWindow() throws Exception {
		PhysicsSystem system = Fx.load(SYSTEM + SHIP);
		MainApp app = open(system);
		// This button opens a second window with the same title, which is always on top, 660
		// pixels wide and ends up following the ship V.
		click(app, 350, 35);
		List<Stage> windows = simulationWindows();
		assertEquals(2, windows.size());
		Stage compact = windows.stream().filter(Stage::isAlwaysOnTop).findFirst().orElseThrow();
		assertEquals(660, compact.getWidth());
		ComboBox<?> targets = (ComboBox<?>) compact.getScene().lookup(".combo-box");
		Fx.waitFor("the ship followed", () -> "V".equals(targets.getValue()));
	}

	@Test
	void aSavedSystemReopensAsItWasLeft() throws Exception {
		PhysicsSystem system = Fx.load(SYSTEM + SHIP);
		MainApp app = open(system);
		SimulationView view = app.simulation;
		// Traces are hidden and the axes are shown so that both settings have to survive the save.
		click(app, 95, 120);
		click(app, 265, 35);
		Fx.run(() -> {
			app.primaryStage.setX(40);
			app.primaryStage.setY(30);
			app.primaryStage.setWidth(900);
			app.primaryStage.setHeight(700);
			view.getTargetSelector().getSelectionModel().select("P");
		});
		app.controller.start();
		// Letting time pass makes the saved state differ from the loaded one.
		Fx.waitFor("some steps", () -> system.getElapsedTime() > 100);
		String path = dir.resolve("sauvegarde.astro").toString();
		// As Fichier › Enregistrer does: pause, then save.
		app.controller.pause();
		// The pause gives the running simulation time to stop before the state is written.
		Thread.sleep(100);
		app.controller.save(path);

		PhysicsSystem saved = new PhysicsSystem(new File(path));
		saved.loadFile();
		// Comparing the describeLong lists checks every object, in order, field for field.
		assertEquals(system.getObjects().stream().map(SpaceObject::describeLong).toList(),
				saved.getObjects().stream().map(SpaceObject::describeLong).toList());
		assertEquals(system.getGoalDescription(0), saved.getGoalDescription(0));
		assertArrayEquals(view.getViewport(), saved.getCamera(), 1e-9);
		assertArrayEquals(new double[] {900, 700}, saved.getWindowSize());
		assertArrayEquals(new double[] {40, 30}, saved.getWindowPosition());
		assertTrue(saved.isDisableTraces() && saved.isShowReferenceFrame() && !saved.isDisableTracesPrecalc());
		assertEquals("P", saved.getSelectedObject());

		MainApp reopened = open(saved);
		// The followed target keeps its place at the centre; the zoom comes from the file.
		assertEquals(5, reopened.simulation.getViewport()[0]);
		assertEquals("P", reopened.simulation.getTargetSelector().getValue());
		assertTrue(reopened.simulation.isTracesHidden() && reopened.simulation.isReferenceFrameEnabled());
		assertEquals(900, reopened.primaryStage.getWidth());
		assertEquals(40, reopened.primaryStage.getX());
	}

	@Test
	void theMenusOpenANewSystemQuitAndHelp() throws Exception {
		MainApp app = open(Fx.load(SYSTEM));
		MenuBar menus = Fx.fx(() -> (MenuBar) app.primaryStage.getScene().lookup(".menu-bar"));
		// Menu 0, item 0 is "Nouveau" and menu 2, item 0 is the guide; item 3 of menu 0 is
		// "Quitter".
		MenuItem nouveau = menus.getMenus().get(0).getItems().get(0);
		MenuItem guide = menus.getMenus().get(2).getItems().get(0);
		assertEquals("Nouveau", nouveau.getText());
		Fx.run(guide::fire);
		assertTrue(alertText().contains("Espace : tir d'un missile"), alertText());

		// "Nouveau" hides the main window and brings back the home window.
		Fx.run(nouveau::fire);
		assertFalse(app.primaryStage.isShowing());
		assertNotNull(Fx.stage("Projet Simastro S3 - Accueil"));

		MainApp other = open(Fx.load(SYSTEM));
		MenuBar otherMenus = Fx.fx(() -> (MenuBar) other.primaryStage.getScene().lookup(".menu-bar"));
		MenuItem quitter = otherMenus.getMenus().get(0).getItems().get(3);
		assertEquals("Quitter", quitter.getText());
		// "Quitter" hides the window and also stops the view from running.
		Fx.run(quitter::fire);
		assertFalse(other.primaryStage.isShowing());
		assertFalse(other.simulation.running);
	}
}

/*
 * Sits between the views and the physics engine. Read calls go straight to the PhysicsSystem, to
 * its spaceship or to one of its objects. Control calls go to one of seven command objects built
 * around the same engine. The short constructor reads game.getSpaceship() once for the ship-based
 * commands, and a view given at construction or later is registered as an engine observer. Windows
 * opened here are kept in a list so that shutdownWindows can reach each of them.
 */
package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import vue.MainApp;
import vue.SimulationView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

/**
 * Facade between the views and the simulation: reads the model state and
 * forwards user actions to the command objects.
 */
public class GameController {
    private PhysicsSystem game;
    private SimulationView view;

    // one command object per action; this facade only dispatches
    private MainEngineAction mainEngineAction;
    private SideThrusterAction sideThrusterAction;
    private IgnitionAction ignitionAction;
    private ThrottleAction throttleAction;
    private BrakeAction brakeAction;
    private SpeedAction speedAction;
    private ObjectFlagAction flagAction;

    /**
     * Filled only by openWindow and never emptied.
     */
    List<MainApp> windows = new ArrayList<>();

    /**
     * Takes the commands ready-made, so any action can be given another command object; with a
     * null view no observer is registered and save cannot be used until setView supplies one.
     */
    public GameController(PhysicsSystem game, SimulationView view,
            MainEngineAction mainEngineAction, SideThrusterAction sideThrusterAction,
            IgnitionAction ignitionAction, ThrottleAction throttleAction,
            BrakeAction brakeAction, SpeedAction speedAction, ObjectFlagAction flagAction) {
        this.game = game;
        this.view = view;
        if (view != null)
            this.game.addObserver(this.view);
        this.mainEngineAction = mainEngineAction;
        this.sideThrusterAction = sideThrusterAction;
        this.ignitionAction = ignitionAction;
        this.throttleAction = throttleAction;
        this.brakeAction = brakeAction;
        this.speedAction = speedAction;
        this.flagAction = flagAction;
    }

    /**
     * Default composition wiring every strategy to the live collaborators.
     *
     * @param game         the physics engine being controlled
     * @param view         the window view receiving model notifications
     */
    public GameController(PhysicsSystem game, SimulationView view) {
        // Every command gets the ship returned by game.getSpaceship() at this moment; if the
        // engine later holds another ship, these commands keep acting on the first one.
        this(game, view,
                new MainEngineAction(game, game.getSpaceship()),
                new SideThrusterAction(game, game.getSpaceship()),
                new IgnitionAction(game.getSpaceship(), game),
                new ThrottleAction(game.getSpaceship(), game),
                new BrakeAction(game.getSpaceship(), game),
                new SpeedAction(game),
                new ObjectFlagAction(game));
    }

    /**
     * Does not unregister the previous view itself; save reads from whichever view was set last.
     */
    public void setView(SimulationView view) {
        this.view = view;
        if (view != null)
            game.addObserver(this.view);
    }

    // ---------------- Simulation ----------------
    public boolean isRunning() {
        return game.isRunning();
    }

    public void start() {
        game.start();
    }

    /**
     * Pause maps onto the engine's stop method.
     */
    public void pause() {
        game.stop();
    }

    /**
     * Creating a JavaFX Stage must happen on the JavaFX application thread; each window receives
     * the same engine, so all of them show one simulation.
     */
    public void openWindow(boolean compact, int detailLevel) {
        MainApp window = new MainApp(game, compact, detailLevel);
        windows.add(window);
        window.start(new Stage());
    }

    public Spaceship getSpaceship() {
        return game.getSpaceship();
    }

    public SpaceObject findObject(String name) {
        return game.getObjectByName(name);
    }

    // ---------------- View/World ----------------
    public double getAccelerationFactor() { return game.getAccelerationFactor(); }
    public double getTimeStep() { return game.getTimeStep(); }

    public int getObjectCount() {
        return game.getObjectCount();
    }

    public SpaceObject getObject(int i) {
        return game.getObject(i);
    }

    public double getShipPosX() {
        return game.getShipPosX();
    }

    public double getShipPosY() {
        return game.getShipPosY();
    }

    public double getShipVitX() {
        return game.getShipVitX();
    }

    public double getShipVitY() {
        return game.getShipVitY();
    }

    // ---------------- Ship ----------------
    public double getFuel() {
        // Dereferences the spaceship directly, so a missing ship throws NullPointerException, as
        // in isShipDestroyed.
        return getSpaceship().getFuel();
    }

    public boolean isExplosionEnded(int i) {
        // Index i is not checked here and must lie within 0 to getObjectCount() - 1.
        return getObject(i).isExplosionEnded();
    }

    public double getObjectTime(int i) {
        return getObject(i).getElapsedTime();
    }

    public boolean isShipDestroyed() {
        return getSpaceship().isDestroyed();
    }

    // ---------------- Controls ----------------
    public void setAccelerationFactor(double value) {
        speedAction.setAccelerationFactor(value);
    }

    public void applyMainThrust(double value, ThrustMode mode) {
        mainEngineAction.apply(value, mode);
    }

    public void applySideThrust(double value, ThrustMode mode) {
        sideThrusterAction.apply(value, mode);
    }

    /**
     * The three firing controls go to commands whose names differ from the action: fireShot runs
     * IgnitionAction, fireRocket runs ThrottleAction and launchMissile runs BrakeAction. Each of
     * these does nothing while the ship is missing or destroyed or the engine is not running.
     */
    public void fireShot() {
        ignitionAction.execute();
    }

    public void fireRocket() {
        throttleAction.execute();
    }

    public void launchMissile() {
        brakeAction.execute();
    }

    // ---------------- Actions ----------------
    public void setExplosionEnded(int i, boolean value) {
        // Only the explosion-ended flag of object i changes, with no bounds check.
        flagAction.setFlag(i, value);
    }

    public void runAsync(int waitTime) {
        game.runAsync(waitTime);
    }

    public boolean isStopped() {
        return game.isStopped();
    }

    public void cancelAsync() {
        game.cancelAsync();
    }

    public String getDescription() {
        return game.getDescription();
    }

    // ---------------- Window ----------------
    public void shutdownWindows() {
        // Windows stay in the list after shutdown, so a second call shuts each one down again.
        for (MainApp window : windows) {
            window.shutdown();
        }
    }

    // ---------------- Objects ----------------
    public void save(String path) throws FileNotFoundException {
        // Dereferences view, so a null view throws NullPointerException. Viewport, window state,
        // trace and reference-frame toggles, geometry and the target selector's current item are
        // taken from the live view.
        game.save(path, view.getViewport(), view.isWindowMaximized(),
                view.isWindowFullScreen(), view.isTracesHidden(),
                view.isPrecalcTracesHidden(), view.isReferenceFrameEnabled(),
                view.getWindowSize(), view.getWindowPosition(),
                view.getTargetSelector().getSelectionModel().getSelectedItem());
    }

    public double[] getCamera() {
        return game.getCamera();
    }

    // ---------------- World ----------------
    public void setTimeStep(double value) {
        // The time step goes straight to the engine, whereas the acceleration factor passes
        // through SpeedAction.
        game.setTimeStep(value);
    }

    /**
     * These settings are read from the engine, whereas save takes the same settings from the view.
     */
    public boolean isFullscreen() {
        return game.isFullscreen();
    }

    public boolean isMaximized() {
        return game.isMaximized();
    }

    public double[] getWindowSize() {
        return game.getWindowSize();
    }

    public double[] getWindowPosition() {
        return game.getWindowPosition();
    }

    public String getSelectedObject() {
        return game.getSelectedObject();
    }

    public boolean isDisableTraces() {
        return game.isDisableTraces();
    }

    public boolean isDisableTracesPrecalc() {
        return game.isDisableTracesPrecalc();
    }

    public boolean isShowReferenceFrame() {
        return game.isShowReferenceFrame();
    }

    // ---------------- Goals ----------------
    public int getGoalCount() {
        // Goal indexes must lie within 0 to getGoalCount() - 1.
        return game.getGoalCount();
    }

    public boolean isGoalFailed(int i) {
        return game.isGoalFailed(i);
    }

    public boolean isGoalAchieved(int i) {
        return game.isGoalAchieved(i);
    }

    public String getGoalDescription(int i) {
        return game.getGoalDescription(i);
    }
}

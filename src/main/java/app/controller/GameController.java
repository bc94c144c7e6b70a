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
    private SimulationView settingsView;

    // one command object per action; this facade only dispatches
    private MainEngineAction mainEngineAction;
    private SideThrusterAction sideThrusterAction;
    private IgnitionAction ignitionAction;
    private ThrottleAction throttleAction;
    private BrakeAction brakeAction;
    private SpeedAction speedAction;
    private ObjectFlagAction flagAction;

    List<MainApp> windows = new ArrayList<>();

    /**
     * The model keeps this view as an observer, so a non-null view starts receiving notifications
     * from construction on.
     */
    public GameController(PhysicsSystem game, SimulationView settingsView,
            MainEngineAction mainEngineAction, SideThrusterAction sideThrusterAction,
            IgnitionAction ignitionAction, ThrottleAction throttleAction,
            BrakeAction brakeAction, SpeedAction speedAction, ObjectFlagAction flagAction) {
        this.game = game;
        this.settingsView = settingsView;
        if (settingsView != null)
            this.game.addObserver(this.settingsView);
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
     * @param settingsView the window view receiving model notifications
     */
    public GameController(PhysicsSystem game, SimulationView settingsView) {
        // Every ship command is bound to the ship returned at construction time; a later different
        // ship from the model is not seen by these commands.
        this(game, settingsView,
                new MainEngineAction(game, game.getSpaceship()),
                new SideThrusterAction(game, game.getSpaceship()),
                new IgnitionAction(game.getSpaceship(), game),
                new ThrottleAction(game.getSpaceship(), game),
                new BrakeAction(game.getSpaceship(), game),
                new SpeedAction(game),
                new ObjectFlagAction(game));
    }

    /**
     * Passing the same view again registers it a second time with the model; a null view is stored
     * but never registered.
     */
    public void setView(SimulationView settingsView) {
        this.settingsView = settingsView;
        if (settingsView != null)
            game.addObserver(this.settingsView);
    }

    // ---------------- Simulation ----------------
    public boolean isRunning() {
        return game.isRunning();
    }

    public void start() {
        game.start();
    }

    public void pause() {
        game.stop();
    }

    public void openWindow(boolean fullscreen, int width) {
        MainApp window = new MainApp(game, fullscreen, width);
        windows.add(window);
        // Each call opens a new stage and keeps the window in the list, so repeated calls
        // accumulate windows.
        window.start(new Stage());
    }

    public Spaceship getWorld() {
        return game.getSpaceship();
    }

    public SpaceObject findObject(String name) {
        return game.getObjectByName(name);
    }

    // ---------------- View/World ----------------
    public double getOffsetX() { return game.getAccelerationFactor(); }
    /**
     * Returns the model time step, the value set by setTimeScale.
     */
    public double getOffsetY() { return game.getTimeStep(); }

    public int getObjectCount() {
        return game.getObjectCount();
    }

    public SpaceObject getObject(int i) {
        return game.getObject(i);
    }

    public double getPanX() {
        return game.getShipPosX();
    }

    public double getPanY() {
        return game.getShipPosY();
    }

    public double getWidth() {
        return game.getShipVitX();
    }

    public double getHeight() {
        return game.getShipVitY();
    }

    // ---------------- Ship ----------------
    public double getSpeed() {
        // Reads the ship's fuel level.
        return getWorld().getFuel();
    }

    public boolean isObjectFailed(int i) {
        // True exactly when the object's visible flag is set, the same flag setObjectFlag writes.
        return getObject(i).isVisible();
    }

    public double getObjectTime(int i) {
        return getObject(i).getElapsedTime();
    }

    public boolean isShipDestroyed() {
        return getWorld().isDestroyed();
    }

    // ---------------- Controls ----------------
    public void applySpeed(double value) {
        speedAction.applyDelta(value);
    }

    public void rotateMain(double value, ThrustMode mode) {
        mainEngineAction.apply(value, mode);
    }

    public void rotateSide(double value, ThrustMode mode) {
        sideThrusterAction.apply(value, mode);
    }

    public void ignite() {
        ignitionAction.execute();
    }

    public void throttle() {
        throttleAction.execute();
    }

    public void brake() {
        brakeAction.execute();
    }

    // ---------------- Actions ----------------
    public void setObjectFlag(int i, boolean value) {
        flagAction.setFlag(i, value);
    }

    public void destroyObject(int i) {
        // Hands the index to the model's asynchronous run; this method itself destroys nothing.
        game.runAsync(i);
    }

    public boolean isPaused() {
        return game.isStopped();
    }

    public void restart() {
        // Cancels the model's asynchronous run.
        game.cancelAsync();
    }

    public String getName() {
        return game.getDescription();
    }

    // ---------------- Window ----------------
    public void updateWindows() {
        // Shuts every window down but keeps them in the list, so a second call reaches the same
        // windows again.
        for (MainApp window : windows) {
            window.shutdown();
        }
    }

    // ---------------- Objects ----------------
    public void createObject(String name) throws FileNotFoundException {
        // Needs a view set and a target selector present; the selected target may be null when
        // nothing is chosen.
        game.save(name, settingsView.getViewport(), settingsView.isWindowMaximized(),
                settingsView.isWindowFullScreen(), settingsView.isTracesEnabled(),
                settingsView.isPrecalcTracesEnabled(), settingsView.isReferenceFrameEnabled(),
                settingsView.getWindowSize(), settingsView.getWindowPosition(),
                settingsView.getTargetSelector().getSelectionModel().getSelectedItem());
    }

    public double[] getPosition() {
        return game.getCamera();
    }

    // ---------------- World ----------------
    public void setTimeScale(double value) {
        game.setTimeStep(value);
    }

    public boolean isPlaying() {
        // Reports the model's fullscreen flag.
        return game.isFullscreen();
    }

    public boolean isOver() {
        // Reports the model's maximized flag.
        return game.isMaximized();
    }

    public double[] getTrajectoryX() {
        // Returns the window size array, not trajectory points.
        return game.getWindowSize();
    }

    public double[] getTrajectoryY() {
        // Returns the window position array, not trajectory points.
        return game.getWindowPosition();
    }

    public String getStatus() {
        return game.getSelectedObject();
    }

    public boolean isStarted() {
        // Returns the disable-traces flag, so true means traces are off.
        return game.isDisableTraces();
    }

    public boolean isWon() {
        // Returns the disable-precalculated-traces flag.
        return game.isDisableTracesPrecalc();
    }

    public boolean isLost() {
        // Returns the show-reference-frame flag.
        return game.isShowReferenceFrame();
    }

    // ---------------- Goals ----------------
    public int getScore() {
        return game.getGoalCount();
    }

    public boolean isObjectTouched(int i) {
        return game.isGoalFailed(i);
    }

    public boolean isObjectInside(int i) {
        return game.isGoalAchieved(i);
    }

    public String getObjectName(int i) {
        return game.getGoalDescription(i);
    }
}

/*
 * Command that moves thrust between the ship's main and retro engines, acting only while the
 * simulation runs and a ship is set.
 */
package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;

/**
 * Command applying thrust to the main and retro engines of the ship.
 */
public class MainEngineAction {
    protected PhysicsSystem world;
    protected Spaceship ship;

    public MainEngineAction(PhysicsSystem world, Spaceship ship) {
        this.world = world;
        this.ship = ship;
    }

    public void apply(double value, ThrustMode mode) {
        if (world.isRunning() && ship != null)
            if (mode.equals(ThrustMode.PPRINCIPAL)) {
                ship.setThrustMain(ship.getThrustMain() + value);
                ship.setThrustRetro(ship.getThrustRetro() - value);
            } else {
                ship.setThrustRetro(ship.getThrustRetro() + value);
                ship.setThrustMain(ship.getThrustMain() - value);
            }
    }
}

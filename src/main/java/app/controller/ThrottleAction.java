/*
 * Command that makes the ship fire a rocket, but only while the ship exists, is not destroyed and
 * the simulation is running; otherwise it does nothing.
 */
package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;

public class ThrottleAction {
	// Command concret déclenchant l'accélération sur le vaisseau.
	
    protected Spaceship ship;
    protected PhysicsSystem world;

    public ThrottleAction(Spaceship ship, PhysicsSystem world) {
        this.ship = ship;
        this.world = world;
    }

    public void execute() {
        if (ship != null && !ship.isDestroyed() && world.isRunning())
            ship.fireRocket();
    }
}

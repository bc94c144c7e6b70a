/*
 * Command that makes the ship launch a missile, but only while the ship exists, is not destroyed
 * and the simulation is running; otherwise it does nothing.
 */
package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;

public class BrakeAction {
	// Command concret déclenchant un freinage ciblé sur le vaisseau.
	
    protected Spaceship ship;
    protected PhysicsSystem world;

    public BrakeAction(Spaceship ship, PhysicsSystem world) {
        this.ship = ship;
        this.world = world;
    }

    public void execute() {
        if (ship != null && !ship.isDestroyed() && world.isRunning())
            ship.launchMissile();
    }
}

package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;

public class IgnitionAction {
	// Command concret déclenchant un allumage ciblé sur le vaisseau.
	
    protected Spaceship ignition;
    protected PhysicsSystem world;

    public IgnitionAction(Spaceship ignition, PhysicsSystem world) {
        this.ignition = ignition;
        this.world = world;
    }

    /**
     * Does nothing without a ship, once the ship is destroyed, or while the simulation is stopped.
     */
    public void execute() {
        if (ignition != null && !ignition.isDestroyed() && world.isRunning())
            ignition.fireShot();
    }
}

package app.controller;

import app.loader.PhysicsSystem;

public class SpeedAction {
	// Command concret déclenchant un deltatemps ciblé sur la simulation.
	
    protected PhysicsSystem world;

    public SpeedAction(PhysicsSystem world) {
        this.world = world;
    }

    /**
     * Replaces the acceleration factor with the value; it does not add to it.
     */
    public void setAccelerationFactor(double value) {
        world.setAccelerationFactor(value);
    }
}

package app.controller;

import app.loader.PhysicsSystem;

public class SpeedAction {
	// Command concret déclenchant un deltatemps ciblé sur la simulation.
	
    protected PhysicsSystem target;

    public SpeedAction(PhysicsSystem target) {
        this.target = target;
    }

    /**
     * Replaces the acceleration factor with the value; it does not add to it.
     */
    public void applyDelta(double delta) {
        target.setAccelerationFactor(delta);
    }
}

package app.controller;

import ai.Spaceship;
import app.loader.PhysicsSystem;

public class SideThrusterAction {
	// Command concret déclenchant les moteurs latéraux ciblés sur le vaisseau.
	// Un seul mode reste testé en échec d'autre mode visé.
	
    protected PhysicsSystem world;
    protected Spaceship ship;

    public SideThrusterAction(PhysicsSystem world, Spaceship ship) {
        this.world = world;
        this.ship = ship;
    }

    /**
     * Thrust moves between left and right: left mode adds to left and takes from right, every
     * other mode does the reverse. A null mode throws.
     */
    public void apply(double value, ThrustMode mode) {
        if (world.isRunning() && ship != null)
            if (mode.equals(ThrustMode.PGAUCHE)) {
                ship.setThrustLeft(ship.getThrustLeft() + value);
                ship.setThrustRight(ship.getThrustRight() - value);
            } else {
                ship.setThrustRight(ship.getThrustRight() + value);
                ship.setThrustLeft(ship.getThrustLeft() - value);
            }
    }
}

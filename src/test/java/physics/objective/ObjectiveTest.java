/*
 * Checks the five objective kinds, each built by hand over the same system, reloaded before every
 * test. In that system a fixed target of mass 50 sits at the origin and the player's ship 200 to
 * its left. Time is moved with setElapsedTime in milliseconds, so a 10-second limit is crossed at
 * 10001. Positions and speeds are set directly instead of running the simulation.
 */
package physics.objective;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import ai.Spaceship;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import vue.Fx;

class ObjectiveTest {

	static final String SYSTEM = "PARAMS G=1 dt=1 fa=20 rayon=5000\n"
			+ "Cible: fixe masse=50 posx=0 posy=0\n"
			+ "V: vaisseau masse=0.1 posx=-200 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\n";

	PhysicsSystem system;
	Spaceship ship;
	SpaceObject target;

	@BeforeEach
	void load() throws Exception {
		system = Fx.load(SYSTEM);
		ship = system.getSpaceship();
		target = system.getObjectByName("Cible");
	}

	@Test
	void destroyNeedsTheTargetGoneInTime() throws Exception {
		// Destroy is satisfied once the target is gone within the limit. Past the limit, at 10001
		// ms, it is violated instead. A destroyed player's ship violates it even with time left.
		ObjectiveDestroy destroy = new ObjectiveDestroy("D", system, target, 10);
		assertFalse(destroy.isSatisfied() || destroy.isViolated());
		target.destroy();
		assertTrue(destroy.isSatisfied());
		system.setElapsedTime(10001);
		assertFalse(destroy.isSatisfied());
		assertTrue(destroy.isViolated());
		assertTrue(new ObjectiveDestroy("D", system, target, 60).isSatisfied());
		ship.destroy();
		assertTrue(new ObjectiveDestroy("D", system, target, 60).isViolated());
	}

	@Test
	void reachNeedsTheShipOnTheTarget() throws Exception {
		ObjectiveReach reach = new ObjectiveReach("R", system, target);
		assertFalse(reach.isSatisfied() || reach.isViolated());
		// At x = -10 the ship counts as on the target; at -200 it did not.
		ship.setX(-10);
		assertTrue(reach.isSatisfied());
		ship.destroy();
		assertTrue(reach.isViolated());
	}

	@Test
	void surviveNeedsTheShipAlivePastTheLimit() throws Exception {
		// Survive needs time strictly past the limit: 5000 ms for 5 seconds is still undecided,
		// and 5001 satisfies it unless the ship is destroyed.
		ObjectiveSurvive survive = new ObjectiveSurvive("S", system, null, 5);
		system.setElapsedTime(5000);
		assertFalse(survive.isSatisfied() || survive.isViolated());
		system.setElapsedTime(5001);
		assertTrue(survive.isSatisfied());
		ship.destroy();
		assertFalse(survive.isSatisfied());
		assertTrue(survive.isViolated());
	}

	@ParameterizedTest
	@ValueSource(booleans = {false, true})
	void orbitNeedsThreeTurnsInsideTheBand(boolean shipAddedLater) throws Exception {
		// With shipAddedLater the ship is missing while the objective is built and is put back
		// afterwards, so the objective must find the ship after construction.
		if (shipAddedLater)
			system.getObjects().remove(1);
		ObjectiveOrbit orbit = new ObjectiveOrbit("O", system, target, 100, 300, 60);
		if (shipAddedLater)
			system.getObjects().add(ship);
		assertFalse(orbit.isSatisfied());
		boolean satisfied = false;
		// The ship moves on a circle of radius 200, inside the 100 to 300 band, in 10-degree steps
		// from 185 degrees. Three turns take at most 109 positions, and the loop ends as soon as
		// the objective is met.
		for (int degrees = 185; degrees <= 185 + 3 * 360 && !satisfied; degrees += 10) {
			ship.setX(200 * Math.cos(Math.toRadians(degrees)));
			ship.setY(200 * Math.sin(Math.toRadians(degrees)));
			satisfied = orbit.isSatisfied();
			assertFalse(orbit.isViolated());
		}
		assertTrue(satisfied);
		assertTrue(orbit.getDescription().contains("3/3 tours"));

		// x = 500 lies outside the band, which makes the objective violated and not just
		// unsatisfied.
		ship.setX(500);
		ship.setY(0);
		assertFalse(orbit.isSatisfied());
		assertTrue(orbit.isViolated(), "left the band");
		system.setElapsedTime(60001);
		// A new orbit objective created at 60001 ms is already violated by its 60-second limit.
		assertTrue(new ObjectiveOrbit("O", system, target, 100, 300, 60).isViolated());
	}

	@Test
	void escapeNeedsDistanceAndSpeedInTime() throws Exception {
		ObjectiveEscape escape = new ObjectiveEscape("E", system, target, 10, 1000);
		// Escape speed sqrt(2 G M / r) at the surface of the target.
		double speed = Math.sqrt(2 * 50 / target.getRadius());
		assertEquals(speed, escape.requiredSpeed(), 1e-9);
		// At x = 1200 the ship is beyond the 1000 distance, but with no speed it has not escaped.
		// Giving it the required speed in y is enough, until the 10-second limit passes.
		ship.setX(1200);
		assertFalse(escape.isSatisfied(), "too slow");
		ship.setVitY(speed);
		assertTrue(escape.isSatisfied());
		assertFalse(escape.isViolated());
		system.setElapsedTime(10001);
		assertFalse(escape.isSatisfied());
		assertTrue(escape.isViolated());
	}
}

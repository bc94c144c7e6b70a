/*
 * Checks how circle and ellipse orbits move, and how long a ship's predicted path is. The orbits
 * are checked with one moveBy step each and measured distances, without a running simulation, so
 * only the first step from each starting position is tested.
 */
package ai;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.loader.PhysicsSystem;
import vue.Fx;

class OrbitTest {

	@Test
	void aCircleOrbitStartsWhereTheBodyIsPlaced() throws Exception {
		// Gauche and Bas both start at radius 100 around F, one to its left and one below it, so
		// the circle has to begin from either side.
		PhysicsSystem system = Fx.load("PARAMS G=1 dt=1 fa=20 rayon=1000\nF: fixe masse=1 posx=0 posy=0\n"
				+ "Gauche: cercle masse=1 posx=-100 posy=0 centre=F période=100\n"
				+ "Bas: cercle masse=1 posx=0 posy=-100 centre=F période=100\n");
		for (String name : new String[] {"Gauche", "Bas"}) {
			OrbitingCircle body = (OrbitingCircle) system.getObjectByName(name);
			double x = body.getX(), y = body.getY();
			body.moveBy(1);
			// One hundredth of a turn on a radius of 100 moves the body by about 6.3.
			assertEquals(2 * Math.PI, Math.hypot(body.getX() - x, body.getY() - y), 0.01, name);
			// After the step the distance to F is still 100 within 1e-9, so the body stays on its
			// circle.
			assertEquals(100, body.distanceTo(system.getObjectByName("F")), 1e-9);
		}
	}

	@Test
	void anEllipseStartsWhereTheBodyIsPlacedAroundItsFoci() throws Exception {
		// Haut at (0, 40) is 50 from each focus at x = ±30, since 30² + 40² = 50². The sum is 100,
		// so the semi-major axis is 50. Gauche repeats the case on the y axis.
		PhysicsSystem system = Fx.load("PARAMS G=1 dt=1 fa=20 rayon=1000\n"
				+ "A: fixe masse=1 posx=-30 posy=0\nB: fixe masse=1 posx=30 posy=0\n"
				+ "H: fixe masse=1 posx=0 posy=-30\nK: fixe masse=1 posx=0 posy=30\n"
				+ "Haut: ellipse masse=1 posx=0 posy=40 f1=A f2=B période=100\n"
				+ "Gauche: ellipse masse=1 posx=-40 posy=0 f1=H f2=K période=100\n");
		for (String name : new String[] {"Haut", "Gauche"}) {
			OrbitingEllipse body = (OrbitingEllipse) system.getObjectByName(name);
			double x = body.getX(), y = body.getY();
			body.moveBy(1);
			// Semi-minor axis 40 and foci 30 from the centre give a semi-major axis of 50.
			assertEquals(50 * 2 * Math.PI / 100, Math.hypot(body.getX() - x, body.getY() - y), 0.01, name);
			// After the step the focal distances still add up to 100 = 2 × 50, so the body stays
			// on its ellipse.
			assertEquals(100, body.distanceTo(body.getFocus1()) + body.distanceTo(body.getFocus2()), 1e-9, name);
		}
	}

	@Test
	void aShipsPredictedTrajectoryTakesOneStepAPoint() throws Exception {
		// Explicit Euler with G=0 and a speed of 1 moves the ship exactly 1 in x per step of dt=1.
		PhysicsSystem system = Fx.load("PARAMS G=0 dt=1 fa=20 rayon=1000 solveur=EulerExplicite\n"
				+ "V: vaisseau masse=0.1 posx=0 posy=0 vitx=1 vity=0 pprincipal=0 pretro=0\n");
		Spaceship ship = system.getSpaceship();
		ship.moveBy(1);
		Fx.waitFor("the prediction", () -> ship.getTrajectoryX().length == 50);
		// After one moveBy the ship is at x = 1, so the 50 predicted points run from 2 to 51, one
		// step apart.
		assertEquals(2, ship.getTrajectoryX()[0]);
		assertEquals(51, ship.getTrajectoryX()[49]);
	}
}

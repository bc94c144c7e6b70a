package ai;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.loader.PhysicsSystem;
import vue.Fx;

class OrbitTest {

	@Test
	void aCircleOrbitStartsWhereTheBodyIsPlaced() throws Exception {
		PhysicsSystem system = Fx.load("PARAMS G=1 dt=1 fa=20 rayon=1000\nF: fixe masse=1 posx=0 posy=0\n"
				+ "Gauche: cercle masse=1 posx=-100 posy=0 centre=F période=100\n"
				+ "Bas: cercle masse=1 posx=0 posy=-100 centre=F période=100\n");
		for (String name : new String[] {"Gauche", "Bas"}) {
			OrbitingCircle body = (OrbitingCircle) system.getObjectByName(name);
			double x = body.getX(), y = body.getY();
			body.moveBy(1);
			// One hundredth of a turn on a radius of 100 moves the body by about 6.3.
			assertEquals(2 * Math.PI, Math.hypot(body.getX() - x, body.getY() - y), 0.01, name);
			assertEquals(100, body.distanceTo(system.getObjectByName("F")), 1e-9);
		}
	}
}

/*
 * Checks what happens when objects meet. It first calls collideWith directly on bodies grouped at
 * separate x positions, then runs whole systems to test automatic collisions, ships that run out
 * of fuel and the 1000-unit missile range. Each running system is stopped once the condition it
 * waits for holds.
 */
package ai;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import vue.Fx;

class CollisionTest {

	/**
	 * With G=0 no body pulls another, so in every test built on this header, AiTest included, only
	 * initial speeds, thrust and collisions change positions.
	 */
	static final String PARAMS = "PARAMS G=0 dt=1 fa=250 rayon=5000\n";

	@Test
	void bodiesCollideByType() throws Exception {
		// Each group shares one position (x = 0, 1000, 2000, 3000 and 4000), so bodies within a
		// group overlap and stay far from the other groups.
		PhysicsSystem system = Fx.load(PARAMS
				+ "Lourd: simule masse=5 posx=0 posy=0 vitx=0 vity=0\n"
				+ "Leger: simule masse=2 posx=0 posy=0 vitx=0 vity=0\n"
				+ "Trou: trounoir posx=1000 posy=0\n"
				+ "Corps: simule masse=3 posx=1000 posy=0 vitx=0 vity=0\n"
				+ "Fantome: fixesanscollisions masse=50 posx=2000 posy=0\n"
				+ "Astre: simule masse=1 posx=2000 posy=0 vitx=0 vity=0\n"
				+ "Etoile: etoiledelamort masse=5 posx=3000 posy=0 vitx=0 vity=0\n"
				+ "Fixe: fixe masse=1 posx=4000 posy=0\n"
				+ "V: vaisseau masse=9 posx=4000 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\n");
		PhysicsBody heavy = (PhysicsBody) system.getObjectByName("Lourd"), light = (PhysicsBody) system.getObjectByName("Leger");
		assertTrue(light.intersects(heavy));
		// The lighter body is absorbed: its mass of 2 is added to the heavier body's 5, giving 7.
		light.collideWith(heavy);
		assertEquals(7, heavy.getMass());
		assertTrue(light.isDestroyed());
		assertFalse(heavy.isDestroyed());

		BlackHole hole = (BlackHole) system.getObjectByName("Trou");
		system.getObjectByName("Corps").collideWith(hole);
		assertTrue(system.getObjectByName("Corps").isDestroyed());
		assertEquals(10000, hole.getMass());

		SpaceObject ghost = system.getObjectByName("Fantome"), astre = system.getObjectByName("Astre");
		// A body without collisions ignores contact from either side: nothing is destroyed and its
		// mass stays 50.
		ghost.collideWith(astre);
		astre.collideWith(ghost);
		assertFalse(ghost.isDestroyed() || astre.isDestroyed());
		assertEquals(50, ghost.getMass());

		// A missile destroys a simulated body and itself, even though its mass is 0.001 against
		// the body's 7.
		Missile missile = new Missile(0.001, 0, 0, 0, 0, system, null, 0);
		missile.collideWith(heavy);
		assertTrue(missile.isDestroyed() && heavy.isDestroyed());

		DeathStar star = (DeathStar) system.getObjectByName("Etoile");
		// A missile hit leaves the death star at 45 hit points. The two body contacts below, one
		// from each side, together take it down to -5.
		new Missile(0.001, 3000, 0, 0, 0, system, null, 0).collideWith(star);
		assertEquals(45, star.getHitPoints());
		PhysicsBody body = new PhysicsBody("B", 1, 3000, 0, 0, 0, system, null, null);
		body.collideWith(star);
		body = new PhysicsBody("C", 1, 3000, 0, 0, 0, system, null, null);
		star.collideWith(body);
		assertTrue(body.isDestroyed());
		assertEquals(-5, star.getHitPoints());
		assertFalse(star.isDestroyed());
		// At -5 hit points the star is not yet destroyed; its next moveBy step destroys it.
		star.moveBy(1);
		assertTrue(star.isDestroyed());

		// A fixed body absorbs a ship, whatever the masses.
		system.getObjectByName("V").collideWith(system.getObjectByName("Fixe"));
		assertTrue(system.getObjectByName("V").isDestroyed());
		// The fixed body's mass of 1 plus the ship's 9 gives 10.
		assertEquals(10, system.getObjectByName("Fixe").getMass());
	}

	@Test
	void collisionsHappenWhileRunningUnlessDisabled() throws Exception {
		String bodies = "F: fixe masse=10 posx=0 posy=0\nP: simule masse=1 posx=20 posy=0 vitx=0 vity=0\n";
		PhysicsSystem system = Fx.load(PARAMS + bodies);
		system.start();
		Fx.waitFor("absorption", () -> system.getObjectByName("P").isDestroyed());
		// The fixed body's 10 plus the absorbed body's 1 gives 11.
		assertEquals(11, system.getObjectByName("F").getMass());

		// trim() drops the header's final newline, so desactivercollisions stays on the PARAMS
		// line. The two systems are otherwise identical.
		PhysicsSystem free = Fx.load(PARAMS.trim() + " desactivercollisions=true\n" + bodies);
		free.start();
		// An elapsed time above 20 gives the free system several steps, time in which the other
		// system's body was absorbed.
		Fx.waitFor("steps", () -> free.getElapsedTime() > 20);
		system.stop();
		free.stop();
		assertFalse(free.getObjectByName("P").isDestroyed());
	}

	@Test
	void aShipIsLostWhenItsFuelRunsOutUnlessFuelIsUnlimited() throws Exception {
		// A main thrust of 100 with only 0.5 fuel empties the tank, and the ship is lost with fuel
		// at 0.
		String ship = "V: vaisseau masse=0.1 posx=0 posy=0 vitx=1 vity=0 pprincipal=100 pretro=0 carburant=0.5\n";
		PhysicsSystem system = Fx.load(PARAMS + ship);
		system.start();
		Fx.waitFor("the ship to run dry", () -> system.getSpaceship().isDestroyed());
		assertEquals(0, system.getSpaceship().getFuel());

		// With unlimited fuel the ship survives the same steps, and getFuel reads 100 although the
		// line sets carburant to 0.5.
		PhysicsSystem unlimited = Fx.load(PARAMS.trim() + " carburantillimite=true\n" + ship);
		unlimited.start();
		Fx.waitFor("steps", () -> unlimited.getElapsedTime() > 20);
		system.stop();
		unlimited.stop();
		assertFalse(unlimited.getSpaceship().isDestroyed());
		assertEquals(100, unlimited.getSpaceship().getFuel());
	}

	@Test
	void missilesFartherThan1000FromTheirLauncherAreDestroyed() throws Exception {
		// Loin is 1001 from its launcher V at the origin and Proche 999 from it, while Perdu, 3000
		// away, has no launcher.
		PhysicsSystem system = Fx.load(PARAMS
				+ "V: vaisseau masse=0.1 posx=0 posy=0 vitx=0.001 vity=0 pprincipal=0 pretro=0\n"
				+ "Loin: missile masse=0.001 posx=1001 posy=0 vitx=0 vity=0 angle=0 lanceur=V\n"
				+ "Proche: missile masse=0.001 posx=0 posy=999 vitx=0 vity=0 angle=0 lanceur=V\n"
				+ "Perdu: missile masse=0.001 posx=3000 posy=0 vitx=0 vity=0 angle=0\n");
		system.start();
		// getObject indices follow file order: 1 is Loin, 2 Proche and 3 Perdu.
		Fx.waitFor("the far missile", () -> system.getObject(1).isDestroyed());
		Fx.waitFor("steps", () -> system.getElapsedTime() > 20);
		system.stop();
		assertFalse(system.getObject(2).isDestroyed(), "999 from its launcher");
		assertFalse(system.getObject(3).isDestroyed(), "no launcher");
	}
}

/*
 * Exercises AI ships on small systems written in .astro text on top of CollisionTest.PARAMS, where
 * gravity is off. The first test runs the whole simulation until the AI fires. The other two step
 * a single ship with moveBy or call chooseTarget directly, so their outcome depends only on
 * positions and on the flags set on the ship.
 */
package ai;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.loader.PhysicsSystem;
import vue.Fx;

class AiTest {

	@Test
	void anAiShipTurnsAndFiresAtItsTarget() throws Exception {
		// The player's ship sits 40 below the AI ship and barely moves, with a speed of 0.001 and
		// no thrust, so the AI has to turn and head down toward it.
		PhysicsSystem system = Fx.load(CollisionTest.PARAMS
				+ "V: vaisseau masse=0.1 posx=0 posy=0 vitx=0.001 vity=0 pprincipal=0 pretro=0\n"
				+ "IA: vaisseauia masse=0.1 posx=0 posy=40 vitx=0 vity=0\n");
		AiShip ai = (AiShip) system.getObjectByName("IA");
		assertSame(system.getSpaceship(), ai.getTarget());
		system.start();
		Fx.waitFor("a shot", () -> ai.getLastMissile() != null);
		system.stop();
		Missile shot = ai.getLastMissile();
		assertSame(ai, shot.getLauncher());
		// A positive retro thrust with a negative y speed means the AI moves toward the ship at y
		// = 0. The angle is accepted anywhere from 150 to 210 degrees.
		assertTrue(ai.getThrustRetro() > 0 && ai.getVitY() < 0, ai.toString());
		assertEquals(180, ai.getAngle(), 30);
		assertTrue(shot.getY() < ai.getY(), "fired toward the ship below");
	}

	@Test
	void anAiShipKeepsItsNamedTargetThenGoesBackToItsInitialTarget() throws Exception {
		// Loin is 600 from the AI and Planete 900, both farther than the player's ship at 200.
		// cible and cibleinitiale name them as the current target and the target to fall back on.
		PhysicsSystem system = Fx.load(CollisionTest.PARAMS
				+ "V: vaisseau masse=0.1 posx=0 posy=200 vitx=0.001 vity=0 pprincipal=0 pretro=0\n"
				+ "Loin: simule masse=0.1 posx=0 posy=-600 vitx=0 vity=0\n"
				+ "Planete: simule masse=0.1 posx=900 posy=0 vitx=0 vity=0\n"
				+ "IA: vaisseauia masse=0.1 posx=0 posy=0 vitx=0 vity=0 cible=Loin cibleinitiale=Planete\n");
		AiShip ai = (AiShip) system.getObjectByName("IA");
		// One moveBy step is enough for each target check below. The named target is kept while it
		// exists, then the initial target takes over, and once both are destroyed the player's
		// ship becomes both the current and the initial target.
		ai.moveBy(1);
		assertSame(system.getObjectByName("Loin"), ai.getTarget(), "the nearer ship does not replace the named target");
		system.getObjectByName("Loin").destroy();
		ai.moveBy(1);
		assertSame(system.getObjectByName("Planete"), ai.getTarget());
		system.getObjectByName("Planete").destroy();
		ai.moveBy(1);
		assertSame(system.getSpaceship(), ai.getTarget());
		assertSame(system.getSpaceship(), ai.getInitialTarget());
	}

	@Test
	void eachKindOfAiShipChoosesItsTarget() throws Exception {
		// Distances from the AI at the origin: Fixe 10, Autre 20, V 40, Planete 60.
		PhysicsSystem system = Fx.load(CollisionTest.PARAMS
				+ "Fixe: fixe masse=1 posx=10 posy=0\n"
				+ "Autre: vaisseauia masse=0.1 posx=20 posy=0 vitx=0 vity=0\n"
				+ "Planete: simule masse=1 posx=60 posy=0 vitx=0 vity=0\n"
				+ "V: vaisseau masse=0.1 posx=40 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\n"
				+ "IA: vaisseauia masse=0.1 posx=0 posy=0 vitx=0 vity=0\n");
		AiShip ai = (AiShip) system.getObjectByName("IA");
		// Fixed bodies and other AI ships are skipped: the player's ship is the nearest target.
		assertSame(system.getSpaceship(), ai.chooseTarget());
		// A heavy AI takes the other AI ship Autre, 20 away, while an elite AI keeps the player's
		// ship like the default.
		ai.setHeavy(true);
		assertSame(system.getObjectByName("Autre"), ai.chooseTarget());
		ai.setHeavy(false);
		ai.setElite(true);
		assertSame(system.getSpaceship(), ai.chooseTarget());
		// A sentinel placed at the origin picks the AI ship, which is 0 away from it.
		SentinelShip sentinel = new SentinelShip(0.001, 0, 0, system, 0, 0);
		assertSame(ai, sentinel.chooseTarget());
		// With the player's ship gone and no flag set, the choice falls to Planete at 60, still
		// passing over Fixe and Autre, which are nearer.
		system.getSpaceship().destroy();
		ai.setElite(false);
		assertSame(system.getObjectByName("Planete"), ai.chooseTarget());
	}
}

/*
 * Drives a GameController built with null as its second argument over small systems. The tests
 * cover starting and pausing, pilot commands that act only while running, objectives read through
 * the controller, and a cryo-sleep on the bundled example. After each test the controller is
 * paused so it does not keep stepping its system.
 */
package app.controller;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ai.GuidedMissile;
import ai.Missile;
import ai.SentinelShip;
import ai.Spaceship;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import vue.Fx;
import vue.HelpWindow;

class GameControllerTest {

	PhysicsSystem system;
	GameController controller;

	/**
	 * Each test sets controller, either here or directly, because the pause after each test uses
	 * it.
	 */
	void load(String text) throws Exception {
		system = Fx.load(text);
		controller = new GameController(system, null);
	}

	@AfterEach
	void pause() {
		controller.pause();
	}

	@Test
	void bodiesFallWhileRunningAndStandStillWhenPaused() throws Exception {
		// With G=1, the mass of 1000 at the origin pulls P from x = 300 toward smaller x. Both
		// bodies lie on the x axis, so y stays 0.
		load("PARAMS G=1 dt=1 fa=250 rayon=1000\nF: fixe masse=1000 posx=0 posy=0\nP: simule masse=1 posx=300 posy=0 vitx=0 vity=0\n");
		SpaceObject body = controller.findObject("P");
		controller.start();
		assertTrue(controller.isRunning());
		Fx.waitFor("the fall", () -> body.getX() < 299);
		controller.pause();
		assertFalse(controller.isRunning());
		Thread.sleep(50); // a step already under way when the timer is cancelled still ends
		double x = body.getX();
		Thread.sleep(50);
		assertEquals(x, body.getX());
		assertEquals(0, body.getY(), 1e-9);
	}

	/**
	 * Object 0 is the player's ship in this system, so the scan starts at 1. It matches the exact
	 * class, so a subclass does not count.
	 */
	boolean added(Class<?> type) {
		for (int i = 1; i < controller.getObjectCount(); i++)
			if (controller.getObject(i).getClass() == type)
				return true;
		return false;
	}

	@Test
	void thePilotMovesThrustAndFiresOnlyWhileRunning() throws Exception {
		load("PARAMS G=0 dt=1 fa=250 rayon=1000\nV: vaisseau masse=0.1 posx=0 posy=0 vitx=1 vity=0 pprincipal=0 pretro=0\n");
		Spaceship ship = controller.getSpaceship();
		// While paused, thrust and firing change neither the ship nor the object count, even after
		// 20 ms.
		controller.applyMainThrust(0.001, ThrustMode.PPRINCIPAL);
		controller.fireShot();
		Thread.sleep(20);
		assertEquals(0, ship.getThrustMain());
		assertEquals(1, controller.getObjectCount(), "nothing while paused");

		controller.start();
		// Each mode sets its own thrust to +0.001 and the opposite thrust to -0.001. PDROIT then
		// cancels the side speed set by PGAUCHE back to 0.
		controller.applyMainThrust(0.001, ThrustMode.PPRETRO);
		controller.applySideThrust(0.001, ThrustMode.PGAUCHE);
		assertEquals(0.001, ship.getThrustRetro(), 1e-12);
		assertEquals(-0.001, ship.getThrustMain(), 1e-12);
		assertEquals(0.001, ship.getThrustLeft(), 1e-12);
		assertEquals(-0.001, ship.getThrustRight(), 1e-12);
		assertEquals(-0.002, controller.getShipVitY(), 1e-9);
		assertEquals(0.002, controller.getShipVitX(), 1e-9);
		controller.applySideThrust(0.001, ThrustMode.PDROIT);
		assertEquals(0, controller.getShipVitX(), 1e-9);

		controller.fireShot();
		Fx.waitFor("a missile", () -> added(Missile.class));
		controller.fireRocket();
		Fx.waitFor("a sentinel", () -> added(SentinelShip.class));
		controller.launchMissile();
		Fx.waitFor("a guided missile", () -> added(GuidedMissile.class));
		// Fuel starts at 100, and the three launches together cost 2 + 10 + 5, leaving 83 within
		// 0.1.
		assertEquals(100 - 2 - 10 - 5, controller.getFuel(), 0.1);
		assertFalse(controller.isShipDestroyed());
	}

	@Test
	void objectivesAreSettledWhileRunningAndReadThroughTheController() throws Exception {
		// Survie with tlimite=0 succeeds at once. Detruire of F with tlimite=0 fails because F is
		// never destroyed. Atteindre of F is still undecided when the other two settle.
		load("PARAMS G=1 dt=1 fa=250 rayon=1000\nF: fixe masse=1 posx=0 posy=0\n"
				+ "V: vaisseau masse=0.1 posx=500 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\n"
				+ "Survie: objectifsurvivre tlimite=0\nDetruire: objectifdetruire objet=F tlimite=0\nAtteindre: objectifatteindre objet=F\n");
		assertEquals(3, controller.getGoalCount());
		controller.start();
		Fx.waitFor("the objectives", () -> controller.isGoalAchieved(0) && controller.isGoalFailed(1));
		assertFalse(controller.isGoalFailed(0) || controller.isGoalAchieved(1));
		assertFalse(controller.isGoalAchieved(2) || controller.isGoalFailed(2));
		assertEquals("Survivez pendant 0 secondes.", controller.getGoalDescription(0));
	}

	@Test
	void aCryoSleepOnTheExampleMovesTimeOnThenTheSimulationRunsAgain() throws Exception {
		// The bundled example is loaded as in the welcome window and holds a body named Terre.
		system = new PhysicsSystem(HelpWindow.class.getResourceAsStream("/exemple.astro"));
		system.loadFile();
		controller = new GameController(system, null);
		double x = controller.findObject("Terre").getX();
		// The sleep starts from a paused controller, and isStopped holds while it lasts.
		controller.pause();
		controller.runAsync(30);
		Fx.waitFor("the sleep", controller::isStopped);
		// A time step set during the sleep is ignored, so dt stays at 1.
		controller.setTimeStep(5);
		assertEquals(1, controller.getTimeStep(), "dt is locked during the sleep");
		Fx.waitFor("the end of the sleep", () -> !controller.isStopped() && controller.isRunning());
		// A 30-second sleep shows as at least 30000 of elapsed time, so elapsed time is counted in
		// milliseconds.
		assertTrue(system.getElapsedTime() >= 30000, "" + system.getElapsedTime());
		assertNotEquals(x, controller.findObject("Terre").getX());
	}
}

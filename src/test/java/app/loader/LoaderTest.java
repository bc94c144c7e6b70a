/*
 * Checks the .astro loader in four ways: a file with every object and objective type, a table of
 * malformed files with the message each must raise, the extension check, and the three solvers on
 * one body falling toward a fixed mass. The fall tests go through fallFrom, which builds the
 * two-body system and already takes one computeAcceleration and moveBy step before returning.
 */
package app.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import ai.AiShip;
import ai.BlackHole;
import ai.DeathStar;
import ai.FixedBody;
import ai.FixedBodyNoCollision;
import ai.GuidedMissile;
import ai.LaserGuide;
import ai.Missile;
import ai.OrbitingCircle;
import ai.OrbitingEllipse;
import ai.PhysicsBody;
import ai.SentinelShip;
import ai.Spaceship;
import physics.objective.ObjectiveDestroy;
import physics.objective.ObjectiveEscape;
import physics.objective.ObjectiveOrbit;
import physics.objective.ObjectiveReach;
import physics.objective.ObjectiveSurvive;
import vue.Fx;

class LoaderTest {

	@Test
	void everyTypeBecomesItsObject() throws Exception {
		// A comment line and a blank line before PARAMS are accepted. Object lines then appear in
		// getObjects in file order, while objective lines go to goals.
		PhysicsSystem system = Fx.load("# commentaire\n\nPARAMS G=2 dt=0.5 fa=20 rayon=1000 solveur=RK4\n"
				+ "F: fixe masse=10 posx=0 posy=0\n"
				+ "N: fixesanscollisions masse=1 posx=100 posy=0\n"
				+ "T: trounoir posx=5000 posy=0 detruit=true timedestroyed=5 currenttimedestroyedanimation=7 destroyedanimationend=true\n"
				+ "P: simule masse=1 posx=200 posy=0 vitx=0 vity=1\n"
				+ "V: vaisseau masse=1 posx=300 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\n"
				+ "IA: vaisseauia masse=1 posx=400 posy=0 vitx=0 vity=0\n"
				+ "E: etoiledelamort masse=5 posx=500 posy=0 vitx=0 vity=0 vie=30\n"
				+ "M: missile masse=0.001 posx=600 posy=0 vitx=1 vity=0 angle=90 lanceur=V\n"
				+ "MG: missileguide masse=0.001 posx=700 posy=0 vitx=0 vity=0\n"
				+ "LG: laserguide masse=0.001 posx=800 posy=0 vitx=0 vity=0\n"
				+ "S: vaisseauiasentinelle masse=0.001 posx=900 posy=0 vitx=0 vity=0\n"
				+ "C: cercle masse=1 posx=0 posy=800 centre=F période=100\n"
				+ "EL: ellipse masse=1 posx=0 posy=900 f1=F f2=N période=100\n"
				+ "O1: objectifdetruire objet=IA tlimite=60\n"
				+ "O2: objectifatteindre objet=P\n"
				+ "O3: objectifsurvivre tlimite=30\n"
				+ "O4: objectiforbite objet=F tlimite=60 distmin=100 distmax=400\n"
				+ "O5: objectifescape objet=F tlimite=60 distance=2000\n");

		assertEquals(2, system.getGravity());
		assertEquals(0.5, system.getTimeStep());
		assertEquals(20, system.getAccelerationFactor());
		assertEquals(1000, system.getRadius());
		assertEquals("RK4", system.getSolver().getName());

		// Classes are compared with getClass, so each type keyword must build exactly that class,
		// not a parent or a subclass.
		List<Class<?>> types = List.of(FixedBody.class, FixedBodyNoCollision.class, BlackHole.class, PhysicsBody.class,
				Spaceship.class, AiShip.class, DeathStar.class, Missile.class, GuidedMissile.class, LaserGuide.class,
				SentinelShip.class, OrbitingCircle.class, OrbitingEllipse.class);
		assertEquals(types, system.getObjects().stream().map(Object::getClass).toList());
		assertEquals(List.of(ObjectiveDestroy.class, ObjectiveReach.class, ObjectiveSurvive.class, ObjectiveOrbit.class,
				ObjectiveEscape.class), system.goals.stream().map(Object::getClass).toList());

		// Indices count objects only, in file order: 7 is M and 6 is E. Objective lines take no
		// index.
		assertSame(system.getObjectByName("V"), ((Missile) system.getObject(7)).getLauncher());
		assertEquals(30, ((DeathStar) system.getObject(6)).getHitPoints());
		assertSame(system.getObjectByName("IA"), system.goals.get(0).getTarget());
		assertSame(system.getObjectByName("V"), system.getSpaceship());
		// The black hole's detruit, destroyedanimationend, timedestroyed and
		// currenttimedestroyedanimation fields read back as destroyed, explosion ended, destroy
		// time 5 and elapsed time 7.
		SpaceObject hole = system.getObject(2);
		assertTrue(hole.isDestroyed() && hole.isExplosionEnded());
		assertEquals(5, hole.getDestroyTime());
		assertEquals(7, hole.getElapsedTime());
		// equals holds only for the same instance, so any two distinct objects compare unequal,
		// even when they share a type.
		for (SpaceObject a : system.getObjects())
			for (SpaceObject b : system.getObjects())
				assertEquals(a == b, a.equals(b), a.getName() + " ~ " + b.getName());
	}

	/**
	 * Each row holds the file text and a fragment of the expected message, split on '|'. The
	 * message only has to contain that fragment. The last row shows that an objective cannot name
	 * an object declared on a later line.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"PARAMS G=1\\n | Les champs requis suivants sont manquants\\npour les paramètres du système : dt, fa, rayon.",
			"PARAMS G=x dt=1 fa=1 rayon=1\\n | Valeur invalide pour le champ g",
			"PARAMS G=1 dt=1 fa=1 rayon=1 fullscreen\\n | Valeur invalide pour le champ fullscreen",
			"X: fixe masse=1 posx=0 posy=0\\n | Aucun paramètre n'a été entré",
			"X: fixe masse=1 posx=0 posy=0\\nPARAMS G=1 dt=1 fa=1 rayon=1\\n | ne sont pas situés sur la première ligne",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nX: simule masse=1\\n | Les champs requis suivants sont manquants pour\\nl'objet X à la ligne n°2 : posx, posy, vitx, vity",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nX: comete masse=1\\n | L'objet à la ligne n°2 a un type invalide.",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\n\\t: fixe masse=1 posx=0 posy=0\\n | L'objet à la ligne n°2 n'a pas de nom.",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\n: fixe masse=1\\n | n'a pas de nom et/ou de type",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: fixe masse=1 posx=0 posy=0\\nA: fixe masse=1 posx=9 posy=0\\n | a un nom déjà attribué",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: vaisseau masse=1 posx=0 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\\nB: vaisseau masse=1 posx=9 posy=0 vitx=0 vity=0 pprincipal=0 pretro=0\\n | Plusieurs vaisseaux",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: fixe masse=1 posx=0 posy=0 couleur=ROSE\\n | La valeur du champ couleur de l'objet A",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: fixe masse=1 posx=0 posy=0 sprite=absente.png\\n | L'image absente.png de l'objet A",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: cercle masse=1 posx=0 posy=0 centre=Z période=1\\n | a pour centre un objet qui n'existe pas",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nF: fixe masse=1 posx=0 posy=0\\nA: ellipse masse=1 posx=0 posy=9 f1=F f2=Z période=1\\n | a l'un de ses objets fixe qui n'existe pas",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nF: fixe masse=1 posx=0 posy=0\\nP: simule masse=1 posx=9 posy=0 vitx=0 vity=0\\nA: ellipse masse=1 posx=0 posy=9 f1=F f2=P période=1\\n | n'est pas de type Fixe",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nA: fixe masse=lourd posx=0 posy=0\\n | L'objet A à la ligne n°2 a un champ ayant\\nune valeur invalide.",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nO: objectifsurvivre tlimite=bientot\\n | L'objectif O à la ligne n°2 a un champ ayant",
			"PARAMS G=1 dt=1 fa=1 rayon=1\\nO: objectifatteindre objet=Z\\nZ: fixe masse=1 posx=0 posy=0\\n | L'objectif O à la ligne n°2 a pour objet un objet qui n'existe pas"})
	void invalidFilesAreRefusedWithTheirMessage(String text, String message) {
		// Newlines and tabs are written escaped in the CSV and turned back into real characters
		// before loading.
		InvalidDataException e = assertThrows(InvalidDataException.class,
				() -> Fx.load(text.replace("\\n", "\n").replace("\\t", "\t")));
		// Only \n is unescaped in the expected fragment, since no fragment holds a tab.
		assertTrue(e.getMessage().contains(message.replace("\\n", "\n")), e.getMessage());
	}

	@Test
	void onlyAstroFilesAreRead() {
		// The wrong extension raises an InvalidDataException with exactly this message, not an
		// IOException.
		InvalidDataException e = assertThrows(InvalidDataException.class,
				() -> new PhysicsSystem(new File("systeme.txt")).loadFile());
		assertEquals("Ce fichier ne semble pas être un fichier .astro", e.getMessage());
	}

	@ParameterizedTest
	@CsvSource({"EulerExplicite, EulerExplicite", "euler-implicite, EulerImplicite", "Runge-Kutta, RK4"})
	void eachSolverPullsABodyTowardTheMass(String name, String solver) throws Exception {
		PhysicsBody body = fallFrom(100, name);
		PhysicsSystem system = body.getWorld();
		assertEquals(solver, system.getSolver().getName());
		// Two more steps follow the one taken in fallFrom, three in all. As there, the
		// acceleration is computed before each move.
		for (int i = 1; i < 3; i++) {
			body.computeAcceleration();
			body.moveBy(1);
		}
		assertTrue(body.getX() < 100 && body.getVitX() < 0, body.toString());
		assertEquals(0, body.getY(), 1e-9);
		// An unknown solver name returns false and keeps the current solver.
		assertFalse(system.setSolver("verlet"));
		assertEquals(solver, system.getSolver().getName());
	}

	PhysicsBody fallFrom(double x, String solver) throws Exception {
		// F, of mass 100 at the origin with G=1, pulls P only along the x axis, so y should stay
		// 0.
		PhysicsSystem system = Fx.load("PARAMS G=1 dt=1 fa=20 rayon=1000 solveur=" + solver + "\n"
				+ "F: fixe masse=100 posx=0 posy=0\nP: simule masse=1 posx=" + x + " posy=0 vitx=0 vity=0\n");
		PhysicsBody body = (PhysicsBody) system.getObjectByName("P");
		body.computeAcceleration();
		body.moveBy(1);
		return body;
	}

	@Test
	void anRk4StepFollowsTheFreeFall() throws Exception {
		// At rest under a pull of 100 / 100² = 0.01, a body falls 0.01 / 2 in one unit of time.
		assertEquals(100 - 0.005, fallFrom(100, "RK4").getX(), 1e-6);
	}

	@Test
	void anImplicitStepUsesThePullAtItsEnd() throws Exception {
		// From x = 10 the pull starts at 100 / 10² = 1, strong enough to tell the pull at the end
		// of the step from the pull at its start. The speed must match -100 / x² at the new x, and
		// x must be 10 plus that speed times dt = 1.
		PhysicsBody body = fallFrom(10, "EulerImplicite");
		assertEquals(-100 / Math.pow(body.getX(), 2), body.getVitX(), 1e-4);
		assertEquals(10 + body.getVitX(), body.getX(), 1e-9);
	}

	@Test
	void anImplicitStepWithANaNPullStillReturns() throws Exception {
		// P sits exactly on F with G=0, so the pull is 0 divided by a zero distance, a NaN. The
		// step must still return within 5 seconds.
		PhysicsSystem system = Fx.load("PARAMS G=0 dt=1 fa=20 rayon=1000 solveur=EulerImplicite\n"
				+ "F: fixe masse=1 posx=0 posy=0\nP: simule masse=0.1 posx=0 posy=0 vitx=0 vity=0\n");
		PhysicsBody body = (PhysicsBody) system.getObjectByName("P");
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> body.moveBy(1));
	}
}

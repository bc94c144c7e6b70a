package vue;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.stage.Stage;

class StartTest {

	@BeforeAll
	static void startFx() throws Exception {
		Fx.start();
	}

	@Test
	void homeWindowOpensTheExample() throws Exception {
		HelpWindow home = new HelpWindow();
		Fx.run(() -> home.start(new Stage()));
		assertNotNull(Fx.stage("Projet Simastro S3 - Accueil"));
		Fx.run(() -> home.open(new app.loader.PhysicsSystem(HelpWindow.class.getResourceAsStream("/exemple.astro"))));
		Fx.waitFor("simulation", () -> { try { return Fx.stage("Projet Simastro S3") != null && Fx.stage("Projet Simastro S3 - Accueil") == null; } catch (Exception e) { return false; } });
		Thread.sleep(2000);
	}
}

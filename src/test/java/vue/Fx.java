package vue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.loader.PhysicsSystem;
import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helpers: starts the JavaFX toolkit once, runs code on its thread, waits on conditions and
 * loads systems from text.
 */
public final class Fx {

	private static boolean started = false;

	/**
	 * Platform.startup fails if the toolkit already runs, so all test classes share one start.
	 */
	public static synchronized void start() throws InterruptedException {
		if (!started) {
			CountDownLatch latch = new CountDownLatch(1);
			Platform.startup(latch::countDown);
			latch.await(10, TimeUnit.SECONDS);
			// Otherwise closing the last window would end the JavaFX thread, and later runLater
			// calls would never run.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	/** Runs the code on the JavaFX thread and returns its result. */
	public static <T> T fx(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<>(code);
		Platform.runLater(task);
		// Deadlocks until the timeout if called on the JavaFX thread; exceptions from the code
		// arrive wrapped in ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	public static void run(Runnable code) throws Exception {
		fx(() -> { code.run(); return null; });
	}

	/** Waits up to ten seconds for the condition, then fails with the message. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Loads a system from the text of an .astro file. */
	public static PhysicsSystem load(String text) throws Exception {
		PhysicsSystem system = new PhysicsSystem(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		system.loadFile();
		return system;
	}

	/** The showing stage whose title starts with the text, or null. */
	public static Stage stage(String title) throws Exception {
		return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null
				&& ((Stage) w).getTitle().startsWith(title)).map(w -> (Stage) w).findFirst().orElse(null));
	}

	/** Closes every window left by a test. */
	public static void closeAll() throws Exception {
		// Copied first, since hiding a window removes it from Window.getWindows() during the loop.
		run(() -> Window.getWindows().stream().toList().forEach(Window::hide));
	}
}

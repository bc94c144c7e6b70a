package vue;

/**
 * Classe principale du programme.
 *
 */
public class Main {
	public static void main(String[] args) {
		// Startup is delegated to HelpWindow with the command-line arguments.
		HelpWindow.launch(args);
	}
}

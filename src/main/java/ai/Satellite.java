package ai;

/**
 * Satellite : seul son compteur de noms existe, remis à 1 par chaque nouveau système.
 */
public class Satellite {

	/**
	 * Static, so one counter is shared by the whole process rather than kept per system.
	 */
	public static int laserIonCount = 1; // Compteur des satellites pour nommer automatiquement
}

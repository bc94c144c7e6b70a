package app.controller;

/**
 * Only main and left are checked by name; retro and right act as the default branch of their
 * command.
 */
public enum ThrustMode {
	// Différent mode d'utilisé selon au moteur utilisé
	
	// Moteur principal, rétro, gauche, droit
	PPRINCIPAL, PPRETRO, PGAUCHE, PDROIT;
}

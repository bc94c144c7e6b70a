package app.loader;

public abstract class Objective {
	private String label;
	private PhysicsSystem simulation;
	protected SpaceObject target;
	// Etat de ok ou non
	
	private boolean reached = false, failed = false;
	
	public Objective(String label, PhysicsSystem simulation, SpaceObject target) {
		// Initialise le label et la liens avec le système physique
		this.label = label;
		this.simulation = simulation;
		this.target = target;
	}
	
	public boolean isReached() {
		return reached;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setReached(boolean reached) {
		this.reached = reached;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public abstract boolean isSatisfied();

	public abstract boolean isViolated();

	public PhysicsSystem getSimulation() {
		return simulation;
	}

	public SpaceObject getTarget() {
		return target;
	}

	public String getDescription() {
		// Description par défaut d'un objectif
		return "Objectif non défini.";
	}

	/**
	 * Example: "A: orbite objet=Terre atteint=true"; flags show only when true and the target name
	 * only when set.
	 */
	public String describe() {
		// Indique le type de l'objectif générique et l'objet cible si disponible + Etat
		return this.label + ": " + getType() + (target != null ? " objet=" + target.getName() : "")
				+ (isReached() ? " atteint=true" : "") + (isFailed() ? " rate=true" : "");
	}

	public abstract String getType();
}

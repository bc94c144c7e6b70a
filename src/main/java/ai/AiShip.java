package ai;

import java.util.ArrayList;
import java.util.Arrays;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

/**
 * Vaisseau spatial doté d'une intelligence minimale : il choisit une cible et se dirige vers elle.
 * Effectue des manœuvres simples en fonction de la distance à sa cible 
 * et peut aussi tirer des missiles.
 * 
 * @see Missile
 */
public class AiShip extends Spaceship {
	
	private String targetId = "";						// Objet vers lequel ce vaisseau se dirige.
	private String initialTargetId = "";				// La première cible de ce vaisseau : 
														// s'il l'a détruite, il détruira tout le reste.
	
	private String lastMissileId = null;				// Dernier missile tiré par ce vaisseau.
	private String lastMissileGuideId = null;			// Dernier missile guidé tiré par ce vaisseau.
	
	public static int instanceCount = 1;				// Compteur des instances, pour nommer automatiquement les vaisseaux.
	
	private boolean slowing = false;					// Indique le fait que le vaisseau est en train de ralentir.
	private boolean alreadySlowed = false;				// Indique le fait que le vaisseau a déjà ralenti.
	
	private double toleranceX = 1.5;					// Réglages du comportement du vaisseau
	private double toleranceY = 1.5;
	private double step = 0.001;
	
	private double accumulatedTime = 0.;					// Temps écoulé cumulé par ce vaisseau,
														// servant à rythmer le tir des missiles guidés.
	private boolean advanced = false;					// Vaisseau IA amélioré : change sa priorité de cibles
	private boolean heavy = false;						// Vaisseau IA lourd : ne change pas de cible et ne tire pas de missiles
	private boolean elite = false;						// Vaisseau IA d'élite : change sa priorité de cibles
	private boolean guided = false;						// Vaisseau IA tirant des missiles guidés
	
	
	/**
	 * Instancie un vaisseau spatial doté d'une IA rudimentaire.<br />
	 * Le nommage automatique prévoit le fait que ce vaisseau ne soit pas une sous-classe.
	 * 
	 * @param name		Nom de l'objet (si non-nul). Au cas où ce paramètre est nul, un nom est généré automatiquement.
	 * @param mass		Masse de l'objet : a un impact sur les déplacements.
	 * @param x			Position x de l'objet.
	 * @param y			Position y de l'objet.
	 * @param world		Système physique contenant ce vaisseau.
	 * @param vitx		Vitesse x de l'objet.
	 * @param vity		Vitesse y de l'objet.
	 * @param tName		Objet pour diriger ce vaisseau vers celui-ci (si non-nul).
	 * @param spriteName	Nom du fichier sprite
	 * @param color		Couleur de l'objet si non-nulle. Violet par défaut.
	 */
	public AiShip(String name, double mass, double x ,double y, PhysicsSystem world,
			double vitx, double vity, String tName, boolean adv, boolean heav, boolean guid, String spriteName, PaletteColor color) {
		// A null sprite falls back to "vaisseau.png" and a null color to VIOLET, but getSprite and
		// getColor below are overridden and return fixed values whatever is stored here.
		super(name, mass, x, y, world, vitx, vity, 0., 0., 0., 0., spriteName == null ? "vaisseau.png" : spriteName, 
				color == null ? PaletteColor.VIOLET : color);
		
		this.setAdvanced(adv);
		this.setHeavy(heav);
		this.setGuided(guid);
		// Guided ships get tolerances of 0.25 instead of 1.5 and a step ten times smaller (0.0001
		// instead of 0.001), so their thrust changes in finer increments.
		if (guid) {
			this.toleranceX = 0.25;
			this.toleranceY = 0.25;
			this.step = 0.0001;
		}
		// A given name becomes both the current and the initial target id, with no check that such
		// an object exists. Without a name, the nearest object from the priority list becomes
		// both, or "" when none matches.
		if (tName != null) {
			this.setTargetId(tName);
			this.setInitialTargetId(tName);
		} else {
			// This must stay after the flag setters, because chooseTarget picks its priority list
			// from those flags.
			this.setTarget(this.chooseTarget());
			this.setInitialTarget(this.chooseTarget());
		}
		// The counter is read before it is incremented, so the first unnamed ship is
		// "VaisseauIA1". It is incremented for every instance, named or not, including subclasses.
		if (name == null) {
			this.setName("VaisseauIA" + AiShip.instanceCount);
		}
		AiShip.instanceCount++;
	}
	
	/**
	 * Instancie un vaisseau spatial doté d'une IA rudimentaire.<br />
	 * Le nommage automatique prévoit le fait que ce vaisseau ne soit pas une sous-classe.
	 * 
	 * @param name		Nom de l'objet (si non-nul). Au cas où ce paramètre est nul, un nom est généré automatiquement.
	 * @param mass		Masse de l'objet : a un impact sur les déplacements.
	 * @param x			Position x de l'objet.
	 * @param y			Position y de l'objet.
	 * @param world		Système physique contenant cet objet.
	 * @param vitx		Vitesse x de l'objet.
	 * @param vity		Vitesse y de l'objet.
	 * @param tName		Objet pour diriger ce vaisseau vers celui-ci (si non-nul).
	 */
	public AiShip(String name, double mass, double x ,double y, PhysicsSystem world, 
			double vitx, double vity, String tName, boolean adv, boolean heav, boolean guid) {
		this(name, mass, x, y, world, vitx, vity, tName, adv, heav, guid, null, null);
	}
	
	/**
	 * Instancie un vaisseau spatial doté d'une IA rudimentaire.<br />
	 * Le nommage automatique prévoit le fait que ce vaisseau ne soit pas une sous-classe.
	 * 
	 * @param name		Nom de l'objet (si non-nul). Au cas où ce paramètre est nul, un nom est généré automatiquement.
	 * @param mass		Masse de l'objet : a un impact sur les déplacements.
	 * @param x			Position x de l'objet.
	 * @param y			Position y de l'objet.
	 * @param world		Système physique contenant ce vaisseau.
	 * @param vitx		Vitesse x de l'objet.
	 * @param vity		Vitesse y de l'objet.
	 * @param tName		Objet pour diriger ce vaisseau vers celui-ci (si non-nul).
	 * @param spriteName	Nom du fichier sprite
	 * @param color		Couleur de l'objet si non-nulle. Violet par défaut.
	 */
	public AiShip(String name, double mass, double x ,double y, PhysicsSystem world, 
			double vitx, double vity, String tName, String spriteName, PaletteColor color) {
		this(name, mass, x, y, world, vitx, vity, tName, false, false, false, spriteName, color);
	}

	/**
	 * Instancie un vaisseau spatial doté d'une IA rudimentaire.<br />
	 * Le nommage automatique prévoit le fait que ce vaisseau ne soit pas une sous-classe.
	 * 
	 * @param mass		Masse de l'objet : a un impact sur les déplacements.
	 * @param x			Position x de l'objet.
	 * @param y			Position y de l'objet.
	 * @param world		Système physique contenant ce vaisseau.
	 * @param vitx		Vitesse x de l'objet.
	 * @param vity		Vitesse y de l'objet.
	 */
	public AiShip(double mass, double x ,double y, PhysicsSystem world, 
			double vitx, double vity, boolean adv, boolean heav) {
		this(null, mass, x, y, world, vitx, vity, null, adv, heav, false);
	}
	
	/**
	 * @return	Instance de SpaceObject qui correspond au vaisseau spatial que ce vaisseau chasse.
	 */
	public SpaceObject getTarget() {
		// The target is looked up by name on every call. The result is null when there is no world
		// or no object of that name, which includes the "" id.
		return this.world != null ? this.world.getObjectByName(this.targetId) : null;
	}
	
	/**
	 * Modifie l'Id de la cible de ce vaisseau.<br />
	 * L'Id peut ne pas correspondre à un objet d'un univers.
	 * 
	 * @param targetId	nouvel Id
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	
	/**
	 * Modifie la cible de ce vaisseau.
	 * 
	 * @param newtarget	nouvelle cible
	 */
	public void setTarget(SpaceObject newtarget) {
		// A null target clears the id to "" rather than null.
		if (newtarget != null)
			this.targetId = newtarget.getName();
		else 
			this.targetId = "";
	}

	/**
	 * @return	l'instance de SpaceObject qui correspond à la cible initiale du vaisseau spatial
	 */
	public SpaceObject getInitialTarget() {
		return this.world != null ? this.world.getObjectByName(this.initialTargetId) : null;
	}
	
	/**
	 * Modifier l'identité de la cible initiale du vaisseau.
	 * 
	 * @param newtarget		Nouvel objet cible initiale.
	 */
	public void setInitialTarget(SpaceObject newtarget) {
		if (newtarget != null)
			this.initialTargetId = newtarget.getName();
		else 
			this.initialTargetId = "";
	}
	
	/**
	 * Modifier le nom de la cible initiale.
	 * 
	 * @param itId		Nouveau nom de la cible initiale.
	 */
	public void setInitialTargetId(String itId) {
		this.initialTargetId = itId;
	}
	
	/**
	 * @return	instance de Missile correspondant au dernier tir du vaisseau spatial.
	 */
	public Missile getLastMissile() {
		// The cast assumes the object under that name is a Missile; any other type registered
		// under it throws ClassCastException.
		return this.world != null ? (Missile)this.world.getObjectByName(this.lastMissileId) : null;
	}
	
	/**
	 * Modifie le nom du dernier missile tiré.
	 * 
	 * @param lmId		Nouveau nom du dernier missile.
	 */
	public void setLastMissileId(String lmId) {
		this.lastMissileId = lmId;
		return;
	}
	
	/**
	 * Modifie le dernier missile lancé par ce vaisseau.
	 * 
	 * @param newlm		Le nouveau dernier missile.
	 */
	public void setLastMissile(Missile newlm) {
		if (newlm != null) 
			this.lastMissileId = newlm.getName();
		else 
			this.lastMissileId = "";
		return;
	}
	
	/**
	 * Fonction similaire à getLastMissile() mais pour les missiles guidés.
	 */
	public GuidedMissile getLastMissileGuide() {
		return this.world != null ? (GuidedMissile)this.world.getObjectByName(this.lastMissileGuideId) : null;
	}
	
	/**
	 * Fonction similaire à setLastMissileId() mais pour les missiles guidés.
	 */
	public void setLastMissileGuideId(String lmgId) {
		this.lastMissileGuideId = lmgId;
		return;
	}
	
	/**
	 * Fonction similaire à setLastMissile() mais pour les missiles guidés.
	 */
	public void setLastMissileGuide(GuidedMissile newlmg) {
		if (newlmg != null) 
			this.lastMissileGuideId = newlmg.getName();
		else 
			this.lastMissileGuideId = "";
		return;
	}
	
	/**
	 * @return	boolean indiquant si le vaisseau est en train de ralentir.
	 */
	public boolean getSlowing() {
		return this.slowing;
	}
	
	/**
	 * Modifie le boolean d'état.
	 * 
	 * @param newSlowing	Boolean indiquant si ce vaisseau est en train de ralentir.
	 */
	public void setSlowing(boolean newSlowing) {
		this.slowing = newSlowing;
	}
	
	/**
	 * @return	boolean indiquant si le vaisseau à déjà ralenti lors de cette boucle.
	 */
	public boolean getAlreadySlowed() {
		return this.alreadySlowed;
	}
	
	/**
	 * Modifie le boolean d'état.
	 * 
	 * @param newSlowed		Boolean indiquant si ce vaisseau a déjà ralenti lors de cette boucle.
	 */
	public void setAlreadySlowed(boolean newSlowed) {
		this.alreadySlowed = newSlowed;
	}
	
	/**
	 * Fonction choisissant la cible de ce vaisseau, selon plusieurs critères de priorité.
	 * 
	 * @return 	l'objet de classe SpaceObject choisi en tant que cible prioritaire.<br />
	 * 			Si aucun objet correspond aux critères, null est renvoyé.
	 */
	public SpaceObject chooseTarget() {
		SpaceObject target = null;
		// The flags are tested in the order elite, heavy, advanced, guided, and only the first
		// true one selects the list. Each list is passed to findNearest in the order shown.
		if (this.elite) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, AiShip.class, DeathStar.class, FixedBody.class, FixedBodyNoCollision.class, LaserGuide.class)));
		} else if (this.heavy) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, Spaceship.class, SentinelShip.class, GuidedMissile.class, Missile.class, FixedBody.class, FixedBodyNoCollision.class)));
		} else if (this.advanced) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, Spaceship.class, SentinelShip.class, GuidedMissile.class, FixedBody.class, FixedBodyNoCollision.class)));
		} else if (this.guided) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, AiShip.class, LaserGuide.class, DeathStar.class, FixedBody.class, FixedBodyNoCollision.class)));
		} else {
			target = findNearest(new ArrayList<>(Arrays.asList(LaserGuide.class, BlackHole.class, AiShip.class, SentinelShip.class, GuidedMissile.class, FixedBody.class, FixedBodyNoCollision.class)));
		}
		return target;
	}
	
	/**
	 * Fonction choisissant la cible secondaire de ce vaisseau, selon plusieurs critères de priorité.<br />
	 * Cette fonction est la même que celle pour choisir la cible principale, mais pour les cibles moins prioritaires.
	 * 
	 * @return 	l'objet de classe SpaceObject choisi en tant que cible prioritaire.<br />
	 * 			Si aucun objet correspond aux critères, null est renvoyé.
	 */
	public SpaceObject chooseFallbackTarget() {
		SpaceObject target = null;
		if (this.elite) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, AiShip.class, DeathStar.class, FixedBody.class, FixedBodyNoCollision.class, LaserGuide.class)));
		} else if (this.heavy) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, Spaceship.class, SentinelShip.class, GuidedMissile.class, Missile.class, FixedBody.class, FixedBodyNoCollision.class)));
		} else if (this.guided) {
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, AiShip.class, LaserGuide.class, DeathStar.class, FixedBody.class, FixedBodyNoCollision.class)));
		} else if (this.advanced) {
			// This advanced fallback list is wider than its primary list: it adds Missile,
			// PhysicsBody and the orbiting shapes.
			target = findNearest(new ArrayList<>(Arrays.asList(BlackHole.class, Missile.class, Spaceship.class, SentinelShip.class, GuidedMissile.class, FixedBody.class, FixedBodyNoCollision.class, PhysicsBody.class, OrbitingCircle.class, OrbitingEllipse.class)));
		} else {	
			target = findNearest(new ArrayList<>(Arrays.asList(LaserGuide.class, BlackHole.class, DeathStar.class, Missile.class, AiShip.class, SentinelShip.class, GuidedMissile.class, FixedBody.class, FixedBodyNoCollision.class)));
		}
		return target;
	}

	/**
	 * @param newAdv	Nouvel état.
	 */
	public void setAdvanced(boolean newAdv) {
		this.advanced = newAdv;
	}
	
	/**
	 * 
	 * @return boolean indiquant l'état du vaisseau.
	 */
	public boolean getHeavy() {
		return this.heavy;
	}
	
	/**
	 * @param newHeavy	Nouvel état.
	 */
	public void setHeavy(boolean newHeavy) {
		this.heavy = newHeavy;
	}
	
	/**
	 * @param newGuid	Nouvel état.
	 */
	public void setGuided(boolean newGuid) {
		this.guided = newGuid;
	}
	
	/**
	 * @param newElite	Nouvel état.
	 */
	public void setElite(boolean newElite) {
		this.elite = newElite;
	}
	
	/**
	 * @return boolean indiquant si le vaisseau est d'élite.
	 */
	public boolean isElite() {
		return this.elite;
	}
	
	/**
	 * 
	 * @return le temps écoulé cumulé par ce vaisseau.
	 */
	public double getAccumulatedTime() {
		return this.accumulatedTime;
	}
	
	/**
	 * Modifie le temps écoulé cumulé par ce vaisseau à la valeur donnée.
	 * 
	 * @param newET		Nouvelle valeur du temps écoulé
	 */
	public void setAccumulatedTime(double newET) {
		this.accumulatedTime = newET;
	}
	
	/**
	 * Retourne une chaîne représentant ce vaisseau, sans l'Id, et avec les noms de la cible.<br/>
	 * À utiliser à des fins de debbuging et de visualisation de l'état du vaisseau.
	 * 
	 * @return	la chaîne de caractères décrivant ce vaisseau
	 */
	@Override
	public String toString() {
			return super.toString() +
				"\nCible : " + (this.getTarget() != null ? this.getTarget().getName() : "Aucune");
	}
	
	/**
	 * @return	chaîne de caractères description courte
	 */
	@Override
	public String describeShort() {
		return super.describeShort() +
				"\nCible : " + (this.getTarget() != null ? this.getTarget().getName() : "Aucune");
	}
	
	/**
	 * @return	chaîne de caractères description longue
	 */
	@Override
	public String describeLong() {
		return super.describeLong()
				+ (this.getTarget() != null ? " cible="+this.getTarget().getName().replaceAll("\\s+","") : "")
				+ (this.getInitialTarget() != null ? " cibleinitiale="+this.getInitialTarget().getName().replaceAll("\\s+","") : "")
				+ (this.getLastMissile() != null ? " lastmissile="+this.getLastMissile().getName().replaceAll("\\s+","") : "")
				+ (this.getLastMissileGuide() != null ? " lastmissileguide="+this.getLastMissileGuide().getName().replaceAll("\\s+","") : "")
				+ " ralentir="+this.getSlowing()
				+ " dejaralenti="+this.getAlreadySlowed()
				+ " tempsecoule="+this.getAccumulatedTime();
	}
	
	/**
	 * @return	type de l'objet pour sauvegarde / debugging
	 */
	@Override
	public String getType() {
		return "VaisseauIA";
	}
	
	@Override
	public PaletteColor getColor() {
		return PaletteColor.ROUGE;
	}
	
	@Override
	public String getSprite() {
		return "vaisseau_ia.png";
	}
	
	@Override
	public void moveBy(double t) {
		if (this.getTarget() != null) {
			// Si le missile de ce vaisseau est détruit, l'identifiant du missile redevient un terme générique
			if (this.getLastMissile() != null && this.getLastMissile().isDestroyed()) {
				this.setLastMissileId("");
			}
			SpaceObject newTarget = null;
			
			double dx = this.getTarget().getX() - this.getX();
			double dy = this.getTarget().getY() - this.getY();
			// theta is the target's bearing relative to the ship's heading, in degrees. For
			// example, angleToObject 30 and angle 0 give 60. Java's % keeps the sign of the
			// dividend, so the raw value lies in (-360, 360) and the two corrections bring it into
			// [-180, 180). For example, -270 becomes 90.
			double theta = (90-this.angleToObject(this.getTarget()) - this.getAngle())%360;
			if (theta < -180) { // On ramène l'angle dans [-180, 180[
				theta += 360.0;
			}
			if (theta >= 180) {
				theta -= 360.0;
			}
			
			// A theta of exactly 0 counts as a negative turn direction.
			int thetaSign = (theta <= 0 ? -1 : 1);
			
			boolean shouldFire = false;
			if (!this.guided) {
				// A non-guided ship fires when the target is within ±30° and the previous missile
				// is gone or more than 75 units from the target, measured edge to edge with half
				// radii. It also fires when the target is within 10 units of the ship, using a
				// 30-unit gap instead.
				shouldFire = (theta >= -30. && theta <= 30.)
						&& (this.getLastMissile() == null 
							|| this.getLastMissile().isDestroyed() 
								|| this.getLastMissile().distanceTo(this.getTarget()) - this.getTarget().getRadius()/2 - this.getLastMissile().getRadius()/2 > 75.)
							&& this.getTarget() != null && !this.getTarget().isDestroyed();
				shouldFire = shouldFire || (this.getTarget().distanceTo(this)-this.getTarget().getRadius()/2-this.getRadius()/2 <= 10. 
						&& (this.getLastMissile() == null 
							|| this.getLastMissile().isDestroyed() 
								|| this.getLastMissile().distanceTo(this.getTarget()) - this.getTarget().getRadius()/2 - this.getLastMissile().getRadius()/2 > 30.)
							&& this.getTarget() != null && !this.getTarget().isDestroyed()
						);
			} else {
				// A guided ship fires only when accumulatedTime is an exact multiple of 100. Since
				// accumulatedTime starts at 0 and is incremented after this test, an aligned ship can
				// fire on its first frame.
				shouldFire = (theta >= -30. && theta <= 30.)
						&& (this.getLastMissileGuide() == null 
							|| this.getLastMissileGuide().isDestroyed() 
								|| this.getLastMissileGuide().distanceTo(this.getTarget()) < 15) 
								&& this.accumulatedTime % 100 == 0;
			}
			
			// Premier réglage de vitesse et de direction
			if (!this.guided && !this.slowing && (Math.abs(this.getVitX()) <= 0.002 || Math.abs(this.getVitY()) <= 0.002)) {
				// Base steering applies only while not slowing and while one velocity component is
				// almost zero (|v| ≤ 0.002).
				this.steerTowards(dx, dy);
			}
			
			// Réglage secondaire
			if (!this.slowing 
					&& (theta >= -5. && theta <= 5.)) {
				// Re-entering the ±5° cone re-arms braking, so a later drift out of the cone can
				// slow the ship again.
				this.alreadySlowed = false;
				
				// A fine correction is applied only between 2.5° and 5° off the target, on either
				// side.
				if ((theta < 5. && theta > 2.5) || (theta >= -5. && theta < -2.5)) {
					this.turn(thetaSign);
				}
				
				if (shouldFire) {
					this.steerTowards(dx, dy);
				}
			} else if (!this.alreadySlowed 
					&& (this.slowing 
							|| this.getVitX() >= 0.25 
							|| this.getVitX() <= -0.25 
							|| this.getVitY() >= 0.25
							|| this.getVitY() <= -0.25)) {
				// Once set, slowing stays true until stabilize brings both velocity components
				// within ±0.1.
				this.slowing = true;
				this.stabilize();
			} else {
				this.turn(thetaSign);
			}
			
			// Both searches run on every frame that has a target.
			newTarget = chooseTarget(); // Recherche d'un objet prioritaire
			SpaceObject fallbackTarget = chooseFallbackTarget(); // Recherche d'un objet prioritaire - secondaire
			
			// On ne change de cible que si la cible trouvée est proche du vaisseau
			if (!this.getHeavy() && newTarget != null && newTarget != this.getTarget() && 
					(!(newTarget instanceof Missile) || (newTarget instanceof Missile && ((Missile)newTarget).getLauncher() != this)) &&
							newTarget.distanceTo(this) - newTarget.getRadius()/2. - this.getRadius()/2. <= 50.) {
				// The switch happens only for non-heavy ships, for a different object that is not
				// one of this ship's own missiles, and within 50 units edge to edge.
				this.setTarget(newTarget);
				// The missile id is reset so that the distance checks above do not use a missile
				// aimed at the old target.
				this.setLastMissileId(""); // On ne garde pas en mémoire les missiles d'un autre vaisseau
			}
			
			
			// Unguided shots also need a non-heavy ship and a target within 50 units edge to edge.
			if (!this.getHeavy() && shouldFire && (this.getTarget().distanceTo(this)-this.getTarget().getRadius()/2-this.getRadius()/2 <= 50.)
						&& !this.guided) {
				Missile newMissile = this.fireShot();
				this.setLastMissile(newMissile);
			}
			
			if (this.guided && shouldFire) {
				GuidedMissile newMissile = this.launchHomingMissile();
				this.setLastMissileGuide(newMissile);
				if (this.getLastMissileGuide() != null) {
					// Every guided missile is given the fixed velocity (1, 1), whatever the ship's
					// aim.
					this.getLastMissileGuide().setVitX(1.);
					this.getLastMissileGuide().setVitY(1.);
				}
			}
			
			// Si la cible est détruite et que la cible initiale existe encore, on y revient
			if (this.getTarget() != null && this.getTarget().isDestroyed() && this.getTarget() != this.getInitialTarget()
					&& this.getInitialTarget() != null && !this.getInitialTarget().isDestroyed()) {
				this.setTarget(this.getInitialTarget());
			} else if (this.getTarget().isDestroyed()) {
				// Sinon, la cible secondaire devient la cible et la cible initiale
				this.setTarget(fallbackTarget);
				// Only a destroyed target is replaced here, so a live target, named or switched to
				// above, is kept.
				this.setInitialTarget(fallbackTarget);
			}
		}
		
		// The physics step comes first and the timer second, so the fire test sees the time from
		// before this step.
		super.moveBy(t);
		this.accumulatedTime += t;
	}
	
	/**
	 * Each call moves a pair of opposite thrusters apart by one step along each axis, only while
	 * the speed along that axis, either way, is within its tolerance.
	 */
	private void steerTowards(double dx, double dy) {
		if (Math.abs(this.getVitX()) <= this.toleranceX) {
			if (dx < 0.) { 
				this.setThrustLeft(this.getThrustLeft()-this.step);
				this.setThrustRight(this.getThrustRight()+this.step);
			} else if (dx > 0.) { 
				this.setThrustLeft(this.getThrustLeft()+this.step);
				this.setThrustRight(this.getThrustRight()-this.step);
			}
		}
		if (Math.abs(this.getVitY()) <= this.toleranceY) {
			if (dy < 0.) { 
				this.setThrustMain(this.getThrustMain()-this.step);
				this.setThrustRetro(this.getThrustRetro()+this.step);
			} else if (dy > 0.) { 
				this.setThrustMain(this.getThrustMain()+this.step);
				this.setThrustRetro(this.getThrustRetro()-this.step);
			}
		}
	}
	
	/**
	 * Each call pushes every velocity component toward zero by one step, with a ±0.1 dead band.
	 * Inside that band on both axes, slowing ends and alreadySlowed is set.
	 */
	private void stabilize() {
		if (this.getVitX() > 0.1) {
			this.setThrustLeft(this.getThrustLeft()-this.step);
			this.setThrustRight(this.getThrustRight()+this.step);
		} else if (this.getVitX() < -0.1) {
			this.setThrustLeft(this.getThrustLeft()+this.step);
			this.setThrustRight(this.getThrustRight()-this.step);
		}
		if (this.getVitY() > 0.1) {
			this.setThrustMain(this.getThrustMain()-this.step);
			this.setThrustRetro(this.getThrustRetro()+this.step);
		} else if (this.getVitY() < -0.1) {
			this.setThrustMain(this.getThrustMain()+this.step);
			this.setThrustRetro(this.getThrustRetro()-this.step);
		}
		if (this.getVitX() <= 0.1
				&& this.getVitX() >= -0.1
				&& this.getVitY() <= 0.1
				&& this.getVitY() >= -0.1) {
			this.slowing = false;
			this.alreadySlowed = true;
		}
	}
	
	/**
	 * The thrust pair depends on the heading band. Angles outside the listed bands, such as
	 * exactly 0, below -90 or above 270, leave the thrust unchanged.
	 */
	private void turn(int thetaSign) {
		if (this.getAngle() < 0.0
				&& this.getAngle() >= -75.0) {
			this.setThrustLeft(this.getThrustLeft()+this.step*thetaSign);
			this.setThrustRight(this.getThrustRight()-this.step*thetaSign);
		} else if (this.getAngle() < -75.0 && this.getAngle() >= -90.0) {
			this.setThrustMain(this.getThrustMain()+this.step*thetaSign);
			this.setThrustRetro(this.getThrustRetro()-this.step*thetaSign);
		} else if (this.getAngle() > 0.0 && this.getAngle() <= 60.0) {
			this.setThrustLeft(this.getThrustLeft()+this.step*thetaSign);
			this.setThrustRight(this.getThrustRight()-this.step*thetaSign);
		} else if (this.getAngle() > 60.0 && this.getAngle() <= 145.0) {
			this.setThrustMain(this.getThrustMain()-this.step*thetaSign);
			this.setThrustRetro(this.getThrustRetro()+this.step*thetaSign);
		} else if (this.getAngle() > 145.0 && this.getAngle() <= 225.0) {
			this.setThrustLeft(this.getThrustLeft()-this.step*thetaSign);
			this.setThrustRight(this.getThrustRight()+this.step*thetaSign);
		} else if (this.getAngle() > 225.0 && this.getAngle() <= 270.0) {
			this.setThrustMain(this.getThrustMain()+this.step*thetaSign);
			this.setThrustRetro(this.getThrustRetro()-this.step*thetaSign);
		}
			
		return;
	}
}

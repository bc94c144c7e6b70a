package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

/**
 * A guided missile launched by a spaceship. On collision it destroys
 * itself together with the other object, except fixed bodies, which
 * absorb it.
 *
 */
public class GuidedMissile extends AiShip {

	/**
	 * Shared across all instances and only incremented, so each new missile gets the next number
	 * in its name, starting at 1.
	 */
	public static int missileCount = 1;

	public GuidedMissile(double mass, double x, double y, PhysicsSystem world, double vitx, double vity) {
		super(mass, x, y, world, vitx, vity, false, true);
		this.setName("MissileGuidé" + missileCount);
		missileCount++;
	}

	@Override
	public void collideWith(SpaceObject other) {
		// Double dispatch: the other object picks the matching interact overload for this
		// missile's runtime type.
		other.interact(this);
	}

	@Override
	public void interact(PhysicsBody body) {
		body.destroy();
		this.destroy();
	}

	@Override
	public void interact(FixedBody fixed) {
		// Fixed bodies are the one case where the missile survives destruction by its own code;
		// what happens is left to absorb.
		fixed.absorb(this);

	}

	@Override
	public void interact(Spaceship spaceship) {
		spaceship.destroy();
		this.destroy();
	}

	@Override
	public void interact(Missile missile) {
		missile.destroy();
		this.destroy();
	}

	@Override
	public void interact(OrbitingCircle circle) {
		circle.destroy();
		this.destroy();

	}

	@Override
	public void interact(OrbitingEllipse ellipse) {
		ellipse.destroy();
		this.destroy();

	}

	@Override
	public void interact(GuidedMissile missile) {
		this.destroy();
		missile.destroy();
	}

	@Override
	public PaletteColor getColor() {
		return PaletteColor.VIOLET;
	}

	@Override
	public String getSprite() {
		return "missile.png";
	}

	@Override
	public String getType() {
		return "MissileGuide";
	}
}

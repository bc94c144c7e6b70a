package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

/* A fixed body of mass 10000 and radius 150
 * that destroys every object it absorbs.
 */

public class BlackHole extends FixedBody {

	public BlackHole(String name, double x, double y, PhysicsSystem world, String sprite, PaletteColor color) {
		// Mass is fixed at 10000 regardless of caller.
		super(name, 10000, x, y, world, sprite, color);
	}

	public double getRadius() {
		return 150;
	}

	/**
	 * Nothing survives: every absorbed object is destroyed, whatever its mass.
	 */
	public void absorb(SpaceObject planet) {
		planet.destroy();
	}

	public PaletteColor getColor() {
		return PaletteColor.VIOLET;
	}

	public String getType() {
		return "TrouNoir";
	}

}

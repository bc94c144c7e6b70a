/*
 * A guided missile drawn as a yellow laser; on creation it is renamed with its own running number
 * and switched to guided mode.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;

public class LaserGuide extends GuidedMissile {

    /**
     * Shared by every laser: the first laser gets 1, and each constructor call takes the current
     * value and then adds one.
     */
    public static int laserCount = 1;

    public LaserGuide(double mass, double x, double y, PhysicsSystem simulation, double initialVitX, double initialVitY) {
        super(mass, x, y, simulation, initialVitX, initialVitY);

        setName("LaserGuidé" + (laserCount));
        setGuided(true);
        laserCount++;
    }

    @Override
    public PaletteColor getColor() {
        return PaletteColor.JAUNE;
    }

    @Override
    public String getSprite() {
        return "laser.png";
    }
    
    @Override
    public String getType() {
        return "LaserGuide";
    }
}

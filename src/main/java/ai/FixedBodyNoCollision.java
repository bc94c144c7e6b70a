/*
 * A fixed body that takes part in no collision. collideWith and every interact overload it
 * inherits are emptied, so neither starting a collision nor being hit changes either object. It
 * keeps the parent's stillness and shape.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class FixedBodyNoCollision extends FixedBody {
    
    public FixedBodyNoCollision(String name, double mass, double x, double y, PhysicsSystem simulation, String sprite, PaletteColor color) {
        super(name, mass, x, y, simulation, sprite, color);
    }
    
    /**
     * Returning at once means the other object's interact is never called from this side.
     */
    @Override
    public void collideWith(SpaceObject other) {}
    
    @Override
    public void interact(PhysicsBody body) {}
    
    @Override
    public void interact(FixedBody fixed) {}
    
    @Override
    public void interact(Spaceship spaceship) {}
    
    @Override
    public void interact(Missile missile) {}
    
    @Override
    public void interact(OrbitingCircle circle) {}
    
    @Override
    public void interact(OrbitingEllipse ellipse) {}
    
    @Override
    public void interact(GuidedMissile guided) {}
    
    @Override
    public void interact(DeathStar deathStar) {}
    
    @Override
    public String getType() {
        return "FixeSansCollisions";
    }
}

/*
 * A body that never moves and absorbs whatever touches it; only another fixed body can absorb it
 * instead. collideWith passes this body to the other object's interact overload, so the outcome is
 * decided by the class of whichever side starts the collision.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

public class FixedBody extends SpaceObject {

    public FixedBody(String name, double mass, double x, double y, PhysicsSystem simulation, String sprite, PaletteColor color) {
        super(name, mass, x, y, simulation, sprite, color);
    }

    @Override
    public void moveBy(double dt) {}

    @Override
    public Shape getShape() {
        return new Circle(getX(), getY(), getRadius() / 2);
    }

    @Override
    public void collideWith(SpaceObject other) {
        other.interact(this);
    }
    
    @Override
    public void interact(PhysicsBody body) {
        absorb(body);
    }
    
    @Override
    public void interact(FixedBody fixed) {
        // The heavier side absorbs the other; on equal masses, say 5 and 5, the else branch makes
        // this body absorb the other.
        if(fixed.getMass() > this.getMass()) {
            fixed.absorb(this);
        } else {
            absorb(fixed);
        }
    }
    
    @Override
    public void interact(Spaceship spaceship) {
        absorb(spaceship);
    }
    
    @Override
    public void interact(Missile missile) {
        absorb(missile);
    }
    
    @Override
    public void interact(OrbitingCircle circle) {
        absorb(circle);
    }
    
    @Override
    public void interact(OrbitingEllipse ellipse) {
        absorb(ellipse);
    }

    @Override
    public void interact(GuidedMissile guided) {
        absorb(guided);
    }

    @Override
    public void interact(DeathStar deathStar) {
        absorb(deathStar);
    }
    
    @Override
    public String getType() {
        return "Fixe";
    }
}

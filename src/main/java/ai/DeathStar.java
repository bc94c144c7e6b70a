/*
 * A ship with a pool of hit points that collisions wear down; it is destroyed on the next move
 * step once the pool is empty. Collisions use double dispatch: collideWith hands this star to the
 * other object's interact overload, and when another object starts the collision, the matching
 * interact method here runs instead.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

public class DeathStar extends AiShip {

    /**
     * Starts at 50, so two 25-point hits, or ten 5-point hits, bring it to 0.
     */
    private int hitPoints = 50;

    public DeathStar(String name, double mass, double x, double y, PhysicsSystem simulation, double initialVitX, double initialVitY, String targetName) {
        super(name, mass, x, y, simulation, initialVitX, initialVitY, targetName, false, false, true);
    }

    public int getHitPoints() {
        return hitPoints;
    }

    public void setHitPoints(int val) {
        this.hitPoints = val;
    }

    @Override
    public String describeLong() {
        return super.describeLong() + " vie=" + getHitPoints();
    }

    @Override
    public String describeShort() {
        return super.describeShort() + "\nPoints de vie : " + getHitPoints();
    }

    @Override
    public void moveBy(double dt) {
        // The check runs at each step, not at each hit, so the star is destroyed on the move after
        // its points reach 0 or below.
        if (getHitPoints() <= 0) {
            destroy();
        }

        super.moveBy(dt);
    }

    @Override
    public Shape getShape() {
        // The radius is half of getRadius(), the same circle that the fixed and orbiting bodies
        // build.
        return new Circle(getX(), getY(), getRadius() / 2);
    }

    @Override
    public void collideWith(SpaceObject other) {
        other.interact(this);
    }
    
    @Override
    public void interact(PhysicsBody body) {
        body.destroy();
        // A physics body costs 25 points, as orbiting circles and ellipses do; spaceships and
        // missiles cost 5.
        setHitPoints(getHitPoints() - 25);
    }

    @Override
    public void interact(FixedBody fixed) {
        fixed.absorb(this);
    }

    @Override
    public void interact(Spaceship spaceship) {
        spaceship.destroy();
        setHitPoints(getHitPoints() - 5);
    }

    @Override
    public void interact(Missile missile) {
        missile.destroy();
        setHitPoints(getHitPoints() - 5);
    }

    @Override
    public void interact(OrbitingCircle circle) {
        circle.destroy();
        setHitPoints(getHitPoints() - 25);
    }

    @Override
    public void interact(OrbitingEllipse ellipse) {
        ellipse.destroy();
        setHitPoints(getHitPoints() - 25);
    }

    @Override
    public void interact(DeathStar deathStar) {
        // Two death stars that meet are both destroyed, whatever points they have left.
        destroy();
        deathStar.destroy();
    }

    @Override
    public String getSprite() {
        if (isElite()) return "etoileDeLaMort_texture.png";
        else return "etoileDeLaMort.png";
    }
    
    @Override
    public String getSprite2d() {
        return "etoileDeLaMort.png";
    }
    
    @Override
    public PaletteColor getColor() {
        return PaletteColor.GRIS;
    }

    @Override
    public String getType() {
        return "EtoileDeLaMort";
    }
}

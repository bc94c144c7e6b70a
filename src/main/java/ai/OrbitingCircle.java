/*
 * A body that travels a circular orbit around another object with a fixed radius and period. The
 * constructor takes the start angle and the radius from where the body is placed. On each step
 * moveBy advances the angle by the share of a turn that dt covers and rebuilds the position from
 * the centre's current position, so the body follows a moving centre. In collisions the heavier of
 * two orbiting or physics bodies absorbs the lighter one, missiles and guided missiles destroy it,
 * and it absorbs spaceships.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

public class OrbitingCircle extends SpaceObject {

    protected SpaceObject centre;
    protected double period;
    protected double angle;
    protected double orbitRadius;

    public OrbitingCircle(String name, double mass, double x, double y, PhysicsSystem simulation, SpaceObject centre, double period, String sprite, PaletteColor color) {
        super(name, mass, x, y, simulation, sprite, color);
        this.centre = centre;
        this.period = period;
        // atan2 keeps the quadrant, so the body starts from where it is placed on the circle.
        this.angle = Math.atan2(y - this.centre.getY(), x - this.centre.getX());
        // The radius is fixed here; if the centre later moves, the radius does not change.
        this.orbitRadius = distanceTo(this.centre);
    }

    public SpaceObject getCentre() {
        return this.centre;
    }

    public double getPeriod() {
        return this.period;
    }

    @Override
    public String toString() {
        return super.toString()
                + " ; centre = " + getCentre().getName().replaceAll("\\s+", "")
                + " ; période = " + getPeriod();
    }

    @Override
    public String describeShort() {
        return super.describeShort()
                + "\nCentre : " + (getCentre() != null ? getCentre().getName() : "Aucun")
                + "\nPériode : " + Math.round(getPeriod() * 100.0) / 100.0;
    }

    @Override
    public String describeLong() {
        return super.describeLong()
                + " centre=" + getCentre().getName()
                + " période=" + getPeriod();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrbitingCircle
                && super.equals(o)
                && this.getCentre().equals(((OrbitingCircle) o).getCentre())
                && this.getPeriod() == ((OrbitingCircle) o).getPeriod();
    }

    @Override
    public void moveBy(double dt) {
        // One full turn per period: with period 10 and dt 0.5 the angle grows by π/10, about 0.314
        // radians. A period of 0 makes the angle infinite or NaN.
        angle += 2 * Math.PI * dt / period;
        this.x = this.centre.getX() + Math.cos(angle) * this.orbitRadius;
        this.y = this.centre.getY() + Math.sin(angle) * this.orbitRadius;
    }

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
        // On equal masses the else branch runs, so this circle absorbs the body.
        if(body.getMass() > this.getMass()) {
            body.absorb(this);
        } else {
            absorb(body);
        }
    }
    
    @Override
    public void interact(FixedBody fixed) {
        fixed.absorb(this);
    }

    @Override
    public void interact(Spaceship spaceship) {
        absorb(spaceship);
    }

    @Override
    public void interact(Missile missile) {
        destroy();
        missile.destroy();
    }

    @Override
    public void interact(OrbitingCircle circle) {
        if (circle.getMass() > this.getMass()) {
            circle.absorb(this);
        } else {
            absorb(circle);
        }
    }

    @Override
    public void interact(OrbitingEllipse ellipse) {
        if (ellipse.getMass() > this.getMass()) {
            ellipse.absorb(this);
        } else {
            absorb(ellipse);
        }
    }

    @Override
    public void interact(GuidedMissile guided) {
        destroy();
        guided.destroy();
    }

    @Override
    public void interact(DeathStar deathStar) {
        // The circle is destroyed outright and the death star loses 25 points.
        destroy();
        deathStar.setHitPoints(deathStar.getHitPoints()-25);
    }

    @Override
    public String getType() {
        return "Cercle";
    }
}

/*
 * A body that travels an ellipse centred on the midpoint of two fixed foci, with a parametric
 * angle that makes one full turn per period. The constructor builds the ellipse from the start
 * position: the distance from that position to the centre is the semi-minor axis, the semi-major
 * axis follows from it and the focal distance, and the rotation is chosen so the start point lies
 * on the curve. moveBy then rebuilds the position from these stored values and keeps the previous
 * one. The collision rules match the circular orbit's: the heavier body absorbs the lighter, and
 * missiles destroy it.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

public class OrbitingEllipse extends SpaceObject {

    /**
     * Read only at construction and in descriptions; the centre below is not refreshed if a focus
     * changes.
     */
    protected FixedBody focus1;
    protected FixedBody focus2;
    protected double centreX;
    protected double centreY;
    /**
     * Parametric angle in radians; it starts at 0 and grows by 2π each period.
     */
    protected double angleToCentre;
    /**
     * Rotation of the ellipse in radians; the major axis points along this angle from the centre.
     */
    protected double centreToFrame;
    protected double period;
    protected double semiMinor;
    protected double semiMajor;
    /**
     * Position before the latest moveBy, set at construction and at the start of each step.
     */
    protected double previousX;
    protected double previousY;

    public OrbitingEllipse(String name, double mass, double x, double y, PhysicsSystem simulation, FixedBody focus1, FixedBody focus2, double period, String sprite, PaletteColor color) {
        super(name, mass, x, y, simulation, sprite, color);
        this.focus1 = focus1;
        this.focus2 = focus2;
        this.period = period;

        centreX = (this.focus1.getX() + this.focus2.getX()) / 2;
        centreY = (this.focus1.getY() + this.focus2.getY()) / 2;

        angleToCentre = 0;
        // The rotated minor axis, at a quarter turn before the major one, points at (x, y).
        centreToFrame = Math.atan2(y - centreY, x - centreX) - Math.PI / 2;
        // For foci at (0,0) and (12,0) and a start at (6,8), the centre is (6,0) and this is 8.
        semiMinor = Math.sqrt(Math.pow(x - centreX, 2) + Math.pow(y - centreY, 2));
        // semiMajor = sqrt(c² + b²) with c half the focus distance, for example c=6 and b=8 gives
        // 10.
        semiMajor = Math.sqrt(Math.pow(focus1.distanceTo(focus2) / 2, 2) + Math.pow(semiMinor, 2));

        previousX = this.x;
        previousY = this.y;
    }

    public FixedBody getFocus1() {
        return this.focus1;
    }

    public FixedBody getFocus2() {
        return this.focus2;
    }

    public double getPeriod() {
        return this.period;
    }

    @Override
    public String toString() {
        return super.toString()
                + " ; fixe1 = " + getFocus1().getName().replaceAll("\\s+", "")
                + " ; fixe2 = " + getFocus2().getName().replaceAll("\\s+", "")
                + " ; période = " + getPeriod();
    }

    @Override
    public String describeShort() {
        return super.describeShort()
                + "\nFixe 1 : " + (getFocus1() != null ? getFocus1().getName() : "Aucun")
                + "\nFixe 2 : " + (getFocus2() != null ? getFocus2().getName() : "Aucun")
                + "\nPériode : " + (Math.round(getPeriod() * 100.0) / 100.0);
    }

    @Override
    public String describeLong() {
        return super.describeLong()
                + " f1=" + getFocus1().getName()
                + " f2=" + getFocus2().getName()
                + " période=" + getPeriod()
                + " angleverscentre=" + angleToCentre
                + " centreversrepere=" + centreToFrame;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrbitingEllipse
                && super.equals(o)
                && this.getFocus1().equals(((OrbitingEllipse) o).getFocus1())
                && this.getFocus2().equals(((OrbitingEllipse) o).getFocus2())
                && this.getPeriod() == ((OrbitingEllipse) o).getPeriod();
    }

    /**
     * Replaces the parametric angle, so the next moveBy continues from the new value instead of
     * the accumulated one.
     */
    public void setAngleToCentre(double u) {
        this.angleToCentre = u;
    }

    /**
     * Changing this turns the whole ellipse about its centre, and the start point is no longer on
     * the path.
     */
    public void setCentreToFrame(double v) {
        this.centreToFrame = v;
    }

    @Override
    public void moveBy(double dt) {
        previousX = this.x;
        previousY = this.y;

        // With period 20 and dt 1 the angle grows by π/10; the position is then rebuilt from
        // scratch rather than moved by a delta.
        angleToCentre += 2 * Math.PI * dt / period;
        // At angle 0 this reduces to the centre plus b times (cos φ, sin φ), with φ the start
        // direction, so after a whole period the body is back at its start point.
        this.x = (semiMajor * Math.sin(angleToCentre) * Math.cos(centreToFrame))
                - (semiMinor * Math.cos(angleToCentre) * Math.sin(centreToFrame))
                + centreX;
        this.y = (semiMajor * Math.sin(angleToCentre) * Math.sin(centreToFrame))
                + (semiMinor * Math.cos(angleToCentre) * Math.cos(centreToFrame))
                + centreY;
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
        if (body.getMass() > this.getMass()) {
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
        destroy();
        deathStar.setHitPoints(deathStar.getHitPoints()-25);
    }

    @Override
    public String getType() {
        return "Ellipse";
    }
}

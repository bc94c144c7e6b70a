/*
 * A projectile that records the ship that fired it and destroys itself along with most things it
 * hits. Collisions use double dispatch: collideWith sends this missile to the other object's
 * interact, while the interact overloads here run when another object starts the collision. A
 * fixed body absorbs the missile, and a death star loses 5 points instead of being destroyed.
 */
package ai;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class Missile extends PhysicsBody {

    /**
     * Static and shared by all missiles, so names run Missile1, Missile2 and so on; the
     * constructor reads it before adding one.
     */
    public static int missileCount = 1;
    private Spaceship launcher;

    public Missile(double mass, double x, double y, double initialVitX, double initialVitY, PhysicsSystem simulation, Spaceship launcher, double angle) {
        super("Missile" + missileCount, mass, x, y, initialVitX, initialVitY, simulation, "missile.png", PaletteColor.ORANGE);

        setAngle(angle);
        setLauncher(launcher);

        missileCount++;

    }

    public Spaceship getLauncher() {
        return this.launcher;
    }

    public void setLauncher(Spaceship ship) {
        this.launcher = ship;
    }

    @Override
    public String describeLong() {
        // Whitespace is stripped so the launcher name stays a single token in the line.
        return super.describeLong() + (getLauncher() != null ? (" lanceur=" + getLauncher().getName().replaceAll("\\s+", "")) : "");
    }

    @Override
    public String describeShort() {
        return super.describeShort() + "\nLanceur : " + (getLauncher() != null ? getLauncher().getName() : "Aucun");
    }

    @Override
    public Shape getShape() {
        // Offsets and sizes scale with the radius: for radius 20 the rectangle starts 7.41 to the
        // right of x and is 5 wide and 20 tall, and the translate below shifts it by 10 on both
        // axes.
        Shape shape = new Rectangle(
                getX() + (getRadius() / 2 / 1.35),
                getY(),
                getRadius() / 4,
                getRadius());

        // The rotation uses the negated body angle and pivots on the body's own position.
        Rotate rotate = new Rotate(-getAngle());
        rotate.setPivotX(getX());
        rotate.setPivotY(getY());

        Translate translate = new Translate(-(getRadius() / 2), -(getRadius() / 2));

        shape.getTransforms().addAll(rotate, translate);

        return shape;
    }

    @Override
    public void collideWith(SpaceObject other) {
        other.interact(this);
    }
    
    @Override
    public void interact(PhysicsBody body) {
        body.destroy();
        destroy();
    }
    
    @Override
    public void interact(FixedBody fixed) {
        fixed.absorb(this);
    }
    
    @Override
    public void interact(Spaceship spaceship) {
        spaceship.destroy();
        destroy();
    }
    
    @Override
    public void interact(Missile missile) {
        missile.destroy();
        destroy();
    }
    
    @Override
    public void interact(OrbitingCircle circle) {
        circle.destroy();
        destroy();
    }
    
    @Override
    public void interact(OrbitingEllipse ellipse) {
        ellipse.destroy();
        destroy();
    }
    
    @Override
    public void interact(DeathStar deathStar) {
        destroy();
        deathStar.setHitPoints(deathStar.getHitPoints()-5);
    }
    
    @Override
    public String getType() {
        return "Missile";
    }
}

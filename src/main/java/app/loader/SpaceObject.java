package app.loader;

import ai.DeathStar;
import ai.FixedBody;
import ai.GuidedMissile;
import ai.Missile;
import ai.OrbitingCircle;
import ai.OrbitingEllipse;
import ai.PhysicsBody;
import ai.Spaceship;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.shape.Shape;

/**
 * Base class of the physics objects: identity, mass, position, rendering
 * data, trail points and the visit methods used for the collision dispatch.
 */
public abstract class SpaceObject {
    protected String name;
    protected double mass;
    protected double x;
    protected double y;
    protected String sprite;
    protected String sprite2d;
    protected PaletteColor color;
    protected PhysicsSystem world;
    protected double heading = 0;
    protected boolean enable3d = false;

    protected List<Double> trailX;

    protected List<Double> trailY;
    protected boolean destroyed = false;
    protected long destroyTime;
    protected long elapsedTime;
    protected boolean explosionEnded;

    /**
     * @param name       object display name
     * @param mass       mass of the object
     * @param x          horizontal coordinate
     * @param y          vertical coordinate
     * @param world      shared physics engine reference
     * @param sprite     sprite identifier
     * @param color      fallback colour from the palette
     */
    public SpaceObject(String name, double mass, double x, double y, PhysicsSystem world, String sprite,
                       PaletteColor color) {
        this.name = name;
        this.mass = mass;
        this.x = x;
        this.y = y;
        this.world = world;
        this.sprite = sprite;
        this.color = color;

        trailX = new ArrayList<>();
        trailY = new ArrayList<>();
    }

    /**
     * @return the object identifier
     */
    public String getName() {
        return name;
    }

    /**
     * @param name object identifier
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the current mass of the body
     */
    public double getMass() {
        return mass;
    }

    /**
     * @return radius derived from the mass
     */
    public double getRadius() {
        // Below mass 1 the radius is fixed at 10; above, it grows with the cube root of mass, so
        // mass 1 gives about 34 and mass 8 about 68.
        if (mass < 1)
            return 10;
        else
            return Math.pow(3 * mass / (4 * Math.PI), 1 / 3.0) * 55;
    }

    /**
     * @param mass new mass of the body
     */
    public void setMass(double mass) {
        this.mass = mass;
    }

    /**
     * @return horizontal coordinate
     */
    public double getX() {
        return x;
    }

    /**
     * @param x horizontal coordinate
     */
    public void setX(double x) {
        this.x = x;
    }

    /**
     * @return vertical coordinate
     */
    public double getY() {
        return y;
    }

    /**
     * @param y vertical coordinate
     */
    public void setY(double y) {
        this.y = y;
    }

    /**
     * @return sprite identifier
     */
    public String getSprite() {
        return sprite;
    }

    /**
     * @return fallback colour from the palette
     */
    public PaletteColor getColor() {
        return color;
    }

    /**
     * @return rotation angle in degrees
     */
    public double getHeading() {
        return this.heading;
    }

    /**
     * @param heading rotation angle in degrees
     */
    public void setHeading(double heading) {
        // Java remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
        this.heading = heading % 360.0;
    }

    /**
     * @return true when this object is rendered with 3d geometry
     */
    public boolean isEnable3d() {
        return this.enable3d;
    }

    /**
     * @param enable3d true when this object is rendered with 3d geometry
     */
    public void setEnable3d(boolean enable3d) {
        this.enable3d = enable3d;
    }

    /**
     * @return 2d image name
     */
    public String getSprite2d() {
        return this.sprite2d;
    }

    /**
     * @param sprite2d 2d image name
     */
    public void setSprite2d(String sprite2d) {
        this.sprite2d = sprite2d;
    }

    /**
     * @return true once the explosion animation of the destroyed object has ended
     */
    public boolean isExplosionEnded() {
        return explosionEnded;
    }

    /**
     * @param explosionEnded true once the explosion animation of the destroyed object has ended
     */
    public void setExplosionEnded(boolean explosionEnded) {
        this.explosionEnded = explosionEnded;
    }

    /**
     * @return destruction timestamp in milliseconds
     */
    public long getDestroyTime() {
        return destroyTime;
    }

    /**
     * @param destroyTime destruction timestamp in milliseconds
     */
    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
    }

    /**
     * @return milliseconds elapsed after destruction
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * @param elapsedTime milliseconds elapsed after destruction
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public String toString() {
        return "[" + this.getType() + "] nom = " + name + " ; masse = " + mass + " ; posX = " + x + " ; posY = " + y
                + " ; couleur = " + this.getColor() + " ; image = " + this.getSprite() + " ; détruit ? "
                + this.isDestroyed();
    }

    /**
     * Returns a short human-readable description of the object.
     *
     * @return descriptive text using the name, type, mass and position
     */
    public String describeShort() {
        return "Nom : " + this.getName() + '\n' + "Type : " + this.getType() + '\n' + "Masse : " + this.getMass()
                + '\n' + "Position X : " + Math.round(this.getX()) + '\n' + "Position Y : "
                + Math.round(this.getY());
    }

    /**
     * Returns the object using the project file format.
     *
     * @return line describing the object
     */
    public String describeLong() {
        // Whitespace is removed from the name so the line splits as one key; empty sprites are
        // left out.
        return this.getName().replaceAll("\\s+", "") + ": " + this.getType() + " masse=" + this.getMass() + " posx="
                + this.getX() + " posy=" + this.getY()
                + ((this.sprite != null && !this.sprite.equals("")) ? " sprite=" + this.getSprite() : "")
                + ((this.sprite2d != null && !this.sprite2d.equals("")) ? " sprite2d=" + this.getSprite2d() : "")
                + (this.getColor() != null ? " couleur=" + this.getColor() : "") + " activer3d=" + this.isEnable3d()
                + " rotation3d=" + this.getHeading();
    }

    /**
     *
     * @param o other object tested against this object
     *
     * @return true when both objects have the same name, mass and position
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SpaceObject && this.getName().equals(((SpaceObject) o).getName())
                && this.getMass() == ((SpaceObject) o).getMass() && this.getX() == ((SpaceObject) o).getX()
                && this.getY() == ((SpaceObject) o).getY();
    }

    /**
     * @return the hash of the name, which equal objects share and which does not change as they move
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(this.getName());
    }

    /**
     * Calculates the Euclidean distance between the current body and another object.
     *
     * @param o other object whose position is measured
     *
     * @return Euclidean distance between both objects
     */

    public double distanceTo(SpaceObject o) {
        return Math.sqrt(Math.pow(this.getX() - o.getX(), 2) + Math.pow(this.getY() - o.getY(), 2));
    }

    /**
     * Calculates the angle from this object to a coordinate point.
     *
     * @param posX target horizontal coordinate in the model frame
     * @param posY target vertical coordinate in the model frame
     *
     * @return angle in degrees
     */
    public double angleTo(double posX, double posY) {
        return Math.toDegrees(Math.atan2((posY - this.getY()), (posX - this.getX())));
    }

    /**
     * Calculates the angle from this object to another object.
     *
     * @param o other object aimed at from this body
     *
     * @return angle in degrees toward the target object
     */
    public double angleToObject(SpaceObject o) {
        return this.angleTo(o.getX(), o.getY());
    }

    /**
     * Identifies the closest active object compatible with the category exclusions.
     *
     * @param categoriesExclues list of classes that should be ignored
     *
     * @return closest candidate or null when no candidate remains
     */
    public SpaceObject findNearest(List<Class<? extends SpaceObject>> categoriesExclues) {
        // A null exclusion list means nothing is excluded.
        if (categoriesExclues == null) {
            categoriesExclues = new ArrayList<>();
        }
        if (world == null || world.getObjectCount() <= 0) {
            return null;
        }
        SpaceObject nearest = null;
        for (int i = 0; i < world.getObjectCount(); i++) {
            // Donc à chaque objet on check s'il la même distance est plus
            // petite et exclus ceux des catetgories exclues
            if (world.getObject(i) != this && !world.getObject(i).isDestroyed()
                    && !categoriesExclues.contains(world.getObject(i).getClass())
                    && (nearest == null || this.distanceTo(world.getObject(i)) < this.distanceTo(nearest))) {
                nearest = world.getObject(i);
            }
        }

        return nearest;
    }

    /**
     * Adds a sampled trajectory point and drops the oldest one beyond 20000 entries.
     *
     * @param newX new trajectory abscissa in the model frame
     * @param newY new trajectory ordinate in the model frame
     */
    public void addTrailPoint(double newX, double newY) {
        trailX.add(newX);
        trailY.add(newY);
        // Caps the trail at 20000 points; removing index 0 of an ArrayList shifts every element,
        // so each add past the cap costs time in proportion to the size.
        if (trailX.size() > 20000) {
            trailX.remove(0);
            trailY.remove(0);
        }
    }

    /**
     * @return current trail abscissas
     */
    public Double[] getTrailX() {
        // Returns a copy, so callers cannot change the trail.
        return trailX.toArray(new Double[0]);
    }

    /**
     * @return current trail ordinates
     */
    public Double[] getTrailY() {
        return trailY.toArray(new Double[0]);
    }

    /**
     * @return predicted trajectory abscissas, none by default
     */
    public Double[] getTrajectoryX() {
        return null;
    }

    /**
     * @return predicted trajectory ordinates, none by default
     */
    public Double[] getTrajectoryY() {
        return null;
    }

    /**
     * Advances the object by one step using the subclass motion rule.
     *
     * @param dt time step
     */
    public abstract void moveBy(double dt);

    /**
     * @return gravitational acceleration {accX, accY} of the object, none by default
     */
    public double[] computeAcceleration() {
        return new double[]{0, 0};
    }

    /**
     * Checks whether the shape of this object intersects the shape of another object.
     *
     * @param object second object to compare against this object
     *
     * @return true when both physical footprints intersect
     */
    public boolean intersects(SpaceObject object) {
        Shape intersection = Shape.intersect(this.getShape(), object.getShape());
        // JavaFX reports an empty intersection with a width of -1.
        return intersection.getBoundsInLocal().getWidth() != -1;
    }

    /**
     * Delegates the collision to the object passed as argument.
     *
     * @param object other object of the collision
     */
    public void collideWith(SpaceObject object) {
        // Calls back on the other object; without a subclass override the two calls alternate
        // until the stack overflows.
        object.collideWith(this);
    }

    /**
     * Marks the object destroyed and notifies observers through the world.
     */
    public void destroy() {
        // Timestamp and elapsed time restart on every call, even if already destroyed. world must
        // not be null here.
        this.destroyed = true;
        this.destroyTime = System.currentTimeMillis();
        this.elapsedTime = 0;
        world.notifyChanged();
    }

    /**
     * @return true once the object is destroyed
     */
    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * Transfers the mass of another object and destroys that object.
     *
     * @param object object consumed by this body
     */
    public void absorb(SpaceObject object) {
        // The absorbed object's mass stays set; it is only marked destroyed.
        this.setMass(this.getMass() + object.getMass());
        object.destroy();
    }

    /**
     * @return physical footprint associated with the object
     */
    public abstract Shape getShape();

    /**
     * Visits a simple physical body.
     *
     * @param b visited simple physical body
     */
    public abstract void interact(PhysicsBody b);

    /**
     * Visits a fixed body.
     *
     * @param b visited fixed body
     */
    public abstract void interact(FixedBody b);

    /**
     * Visits a spaceship.
     *
     * @param s visited spaceship
     */
    public abstract void interact(Spaceship s);

    /**
     * Visits a circular-orbit body.
     *
     * @param b visited circular-orbit body
     */
    public abstract void interact(OrbitingCircle b);

    /**
     * Visits an elliptical-orbit body.
     *
     * @param b visited elliptical-orbit body
     */
    public abstract void interact(OrbitingEllipse b);

    /**
     * Visits a missile.
     *
     * @param m visited missile
     */
    public abstract void interact(Missile m);

    /**
     * Visits a guided missile.
     *
     * @param m visited guided missile
     */
    public abstract void interact(GuidedMissile m);

    /**
     * Visits a death star.
     *
     * @param b visited death star
     */
    public abstract void interact(DeathStar b);

    /**
     * @return class-specific type label stored in project files
     */
    public abstract String getType();
}

/*
 * A goal met when the player's spaceship makes exactly three turns around the target while staying
 * strictly between two distances, within a time limit in seconds. Turns are counted from the
 * ship's bearing to the target in degrees: one is recorded after the bearing has crossed both the
 * 0° axis and the starting bearing. isSatisfied drives all of this state, so the count only
 * advances when isSatisfied is called, and isViolated just reads the flags it sets.
 */
package physics.objective;

import app.loader.Objective;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class ObjectiveOrbit extends Objective {

    protected double startAngle;
    protected double lastAngle;
    protected int revolutions;
    protected double minDistance;
    protected double maxDistance;
    protected double currentDistance;
    protected double timeLimitSeconds;
    protected double accumulatedAngle;
    protected boolean ascending = false;
    protected boolean firstCall = true;
    private int passedZero = 0;
    private int passedHalf = 0;
    /**
     * Becomes false once the ship leaves the band after entering it, and is never set back to
     * true.
     */
    private boolean orbitHeld = true;
    private boolean orbitEntered = false;

    public ObjectiveOrbit(String name, PhysicsSystem simulation, SpaceObject target, double minDistance, double maxDistance, double timeLimit) {
        super(name, simulation, target);

        // Without a spaceship at construction the angles and distance stay 0 until the first
        // update, which sets them.
        if (getSimulation().getSpaceship() != null) {
            startAngle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));
            lastAngle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));

            currentDistance = super.getTarget().distanceTo(getSimulation().getSpaceship());
        }

        revolutions = 0;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.timeLimitSeconds = timeLimit;
        accumulatedAngle = 0;
    }

    /**
     * Adds one turn to a negative angle, so -90 becomes 270; a value below -360 stays negative.
     */
    public double normalizePositive(double angle) {
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Maps the 0 to 360 range onto -180 to 180, so 270 becomes -90 and the test near 0° can use a
     * band of ±90.
     */
    public double normalizeSigned(double angle) {
        if (angle > 180) {
            angle -= 360;
        }
        return angle;
    }

    public boolean updateOrbitState() {
        if (firstCall) {
            // A distance of 0 means there was no spaceship at construction: the start angle is
            // taken now.
            if (currentDistance == 0)
                startAngle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));
            // ascending is set from the sign of the first change in bearing.
            if (super.getTarget().angleToObject(getSimulation().getSpaceship()) - lastAngle < 0) {
                ascending = false;
            } else {
                ascending = true;
            }
            firstCall = false;
            lastAngle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));
            currentDistance = super.getTarget().distanceTo(getSimulation().getSpaceship());
        } else {
            double angle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));

            // Crossing the 0° axis
            if ((normalizeSigned(angle) > 0 && normalizeSigned(angle) < 90 && normalizeSigned(lastAngle) < 0 && normalizeSigned(lastAngle) > -90)
                    || (normalizeSigned(lastAngle) > 0 && normalizeSigned(lastAngle) < 90 && normalizeSigned(angle) < 0 && normalizeSigned(angle) > -90)) {
                passedZero = 1;
            }

            // Crossing the start angle away from the 0° axis
            if (((angle > startAngle && lastAngle < startAngle) || ((angle < startAngle && lastAngle > startAngle)))
                    && !(normalizeSigned(angle) > 0 && normalizeSigned(angle) < 90 && normalizeSigned(lastAngle) < 0 && normalizeSigned(lastAngle) > -90)
                    && !(normalizeSigned(lastAngle) > 0 && normalizeSigned(lastAngle) < 90 && normalizeSigned(angle) < 0 && normalizeSigned(angle) > -90)) {
                passedHalf = 1;
            }

            currentDistance = super.getTarget().distanceTo(getSimulation().getSpaceship());
            lastAngle = normalizePositive(super.getTarget().angleToObject(getSimulation().getSpaceship()));

            // Both flags are needed and both are reset, so passing the same line twice counts
            // nothing; crossings made before the ship enters the band count as well.
            if (passedZero==1 && passedHalf==1) {
                revolutions++;
                passedZero = 0;
                passedHalf = 0;
            }
        }

        // Both bounds are strict, so a distance equal to either bound fails.
        return currentDistance < maxDistance && currentDistance > minDistance;
    }

    @Override
    public boolean isSatisfied() {
        if (getSimulation().getSpaceship() == null) {
            return false;
        }

        // Once orbitHeld is false, the && skips the update, which freezes the count and the
        // distance.
        if (orbitEntered) {
            orbitHeld = orbitHeld && updateOrbitState();
        }

        // This comes after the held check so that, on the call in which the ship enters, the
        // update runs only once.
        if (!orbitEntered) {
            orbitEntered = updateOrbitState();
        }

        // The test is equality, so a fourth turn makes this false again.
        return orbitHeld && revolutions == 3 && getSimulation().getElapsedTime() < timeLimitSeconds * 1000;
    }

    @Override
    public boolean isViolated() {
        return (orbitEntered && !orbitHeld)
                || getSimulation().getElapsedTime() > timeLimitSeconds * 1000
                || getSimulation().getSpaceship() == null
                || getSimulation().getSpaceship().isDestroyed();
    }

    @Override
    public String getDescription() {
        return "Mettez-vous en orbite autour de l'objet "+ target.getName() + ""
                                                + "\net effectuez 3 tours ("+revolutions+"/3 tours réalisés) en conservant une"
                                                + "\ndistance comprise entre "+Math.round(minDistance)+" et "+Math.round(maxDistance)+" (actuellement "+Math.round(currentDistance)+")"
                                                + "\nen moins de "+Math.round(timeLimitSeconds)+" secondes.";
    }

    @Override
    public String describe() {
        return super.describe() + " tlimite=" + timeLimitSeconds + " distmin=" + minDistance + " distmax=" + maxDistance;
    }
    @Override
    public String getType() {
        return "ObjectifOrbite";
    }
}

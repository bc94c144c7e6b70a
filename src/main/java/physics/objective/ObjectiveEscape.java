/*
 * A goal met when the player's spaceship is at least a set distance from the target, moves at
 * least at the escape speed, and does both within a time limit in seconds. Each check reads the
 * live spaceship, so distance and speed are worked out again on every call. The description shows
 * both values next to their thresholds.
 */
package physics.objective;

import app.loader.Objective;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class ObjectiveEscape extends Objective {

    protected double distance;
    protected long timeLimitSeconds;

    public ObjectiveEscape(String name, PhysicsSystem simulation, SpaceObject target, long timeLimitSeconds, double distance) {
        super(name, simulation, target);
        this.distance = distance;
        this.timeLimitSeconds = timeLimitSeconds;
    }

    public double currentDistance() {
        if (getSimulation().getSpaceship() == null) {
            // Without a spaceship the distance and the speed both read 0, and isViolated reports
            // the missing ship.
            return 0;
        }
        return getSimulation().getSpaceship().distanceTo(super.getTarget());
    }

    public double requiredSpeed() {
        // The escape speed at the target's radius, sqrt(2GM/R): gravity 1, mass 50 and radius 4
        // give 5. A radius of 0 with a positive mass gives infinity, which no speed reaches.
        return Math.sqrt(2 * getSimulation().getGravity() * target.getMass() / target.getRadius());
    }

    public double currentSpeed() {
        if (getSimulation().getSpaceship() == null) {
            return 0;
        }
        double vx = getSimulation().getSpaceship().getVitX();
        double vy = getSimulation().getSpaceship().getVitY();
        return Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));
    }

    @Override
    public boolean isSatisfied() {
        // The time bound is inclusive here and isViolated's check is strict, so the limit moment
        // itself still counts.
        return currentDistance() >= distance && getSimulation().getElapsedTime() <= timeLimitSeconds * 1000
                && currentSpeed() >= requiredSpeed();
    }

    @Override
    public boolean isViolated() {
        return getSimulation().getSpaceship() == null || getSimulation().getElapsedTime() > timeLimitSeconds * 1000
                || (getSimulation().getSpaceship() != null && getSimulation().getSpaceship().isDestroyed());
    }

    @Override
    public String getDescription() {
        return "Quitter le système planétaire de l'objet "+ getTarget().getName() + " en moins de "+timeLimitSeconds+" secondes"
                                                + "\nen ayant une distance de "+Math.round(distance)+" (actuellement "+Math.round(currentDistance())+")"
                                                + "\net une vitesse supérieure à "+(Math.round(requiredSpeed() * 100.0)/100.0)+" (actuellement "+(Math.round(currentSpeed() * 100.0)/100.0)+")"
                                                + ".";
    }

    @Override
    public String describe() {
        return super.describe() + " tlimite=" + timeLimitSeconds + " distance=" + distance;
    }
    @Override
    public String getType() {
        return "ObjectifEscape";
    }

}

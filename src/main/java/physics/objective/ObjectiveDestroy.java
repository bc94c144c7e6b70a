/*
 * A goal met when the target is destroyed within a time limit given in seconds; the limit is
 * multiplied by 1000 and compared with the simulation's elapsed time. The goal fails once the
 * limit is passed or the player's spaceship is missing or destroyed.
 */
package physics.objective;

import app.loader.Objective;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class ObjectiveDestroy extends Objective {

    private long timeLimit;

    public ObjectiveDestroy(String name, PhysicsSystem simulation, SpaceObject target, long timeLimit) {
        super(name, simulation, target);
        this.timeLimit = timeLimit;
    }

    @Override
    public boolean isSatisfied() {
        // For a 30-second limit, at exactly 30 000 neither this nor isViolated is true, so that
        // moment decides nothing.
        return getSimulation().getElapsedTime() < timeLimit*1000 && super.getTarget().isDestroyed();
    }

    @Override
    public boolean isViolated() {
        return getSimulation().getElapsedTime() > timeLimit*1000 || getSimulation().getSpaceship() == null || getSimulation().getSpaceship().isDestroyed();
    }

    @Override
    public String toString() {
        return getDescription();
    }
    
    @Override
    public String getDescription() {
        return "Détruisez l'objet "+ getTarget().getName() + " situé en "+ "(" +Math.round(getTarget().getX()) + ", " + Math.round(getTarget().getY())+ ")\nen moins de "+timeLimit+" secondes.";
    }
    
    @Override
    public String describe() {
        return super.describe() + " tlimite=" + timeLimit;
    }

    @Override
    public String getType() {
        return "ObjectifDetruire";
    }

}

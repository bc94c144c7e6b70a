/*
 * A goal met as soon as the player's spaceship intersects the target, with no time limit; it fails
 * only when the spaceship is missing or destroyed.
 */
package physics.objective;

import app.loader.Objective;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class ObjectiveReach extends Objective {

    public ObjectiveReach(String name, PhysicsSystem simulation, SpaceObject target) {
        super(name, simulation, target);
    }

    @Override
    public boolean isSatisfied() {
        // The null check comes first, so intersects is never called without a spaceship.
        return getSimulation().getSpaceship() != null && getSimulation().getSpaceship().intersects(super.getTarget());
    }

    @Override
    public boolean isViolated() {
        return getSimulation().getSpaceship() == null || getSimulation().getSpaceship().isDestroyed();
    }

    @Override
    public String toString() {
        return getDescription();
    }
    
    @Override
    public String getDescription() {
        return "Atteignez l'objet "+ getTarget().getName() + " situé en "+ "(" +Math.round(getTarget().getX()) + ", " + Math.round(getTarget().getY())+ ").";
    }

    @Override
    public String getType() {
        return "ObjectifAtteindre";
    }

}

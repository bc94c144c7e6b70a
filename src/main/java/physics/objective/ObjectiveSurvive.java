/*
 * A goal met once the elapsed time passes a limit given in seconds (times 1000) while the player's
 * spaceship still exists and is not destroyed. Losing the ship at any earlier moment fails it.
 */
package physics.objective;

import app.loader.Objective;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;

public class ObjectiveSurvive extends Objective {

    private long timeLimit;

    public ObjectiveSurvive(String name, PhysicsSystem simulation, SpaceObject target, long timeLimit) {
        super(name, simulation, target);
        this.timeLimit = timeLimit;
    }

    @Override
    public boolean isSatisfied() {
      // The limit must be passed strictly: for 60 seconds, an elapsed time of exactly 60 000 is
      // not enough.
      return getSimulation().getElapsedTime() > timeLimit*1000 && getSimulation().getSpaceship() != null && !getSimulation().getSpaceship().isDestroyed();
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
        return "Survivez pendant "+timeLimit+" secondes.";
    }

    @Override
    public String describe() {
        return super.describe() + " tlimite=" + timeLimit;
    }
    @Override
    public String getType() {
        return "ObjectifSurvivre";
    }
}

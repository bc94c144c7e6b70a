package app.loader;

import java.util.Map;

import lombok.SneakyThrows;
import physics.objective.ObjectiveDestroy;
import physics.objective.ObjectiveEscape;
import physics.objective.ObjectiveOrbit;
import physics.objective.ObjectiveReach;
import physics.objective.ObjectiveSurvive;

/**
 * Builds an objective from its parsed parameters.
 */
public class ObjectiveFactory {
    //Key Checker for Objectif
    @SneakyThrows
    public static Objective createObjective(PhysicsSystem simulation, String type, String label, Map<String, String> params, int lineindex) {
        // An unknown type leaves this null, and a later rate or atteint flag then throws a
        // NullPointerException, reported below like a missing field.
        Objective objective = null;
        // An absent "objet" key gives a null name, and the target may be null. A named target must
        // already be defined.
        SpaceObject target = simulation.getObjectByName(params.get("objet"));
        if (params.containsKey("objet") && target == null)
            throw new InvalidDataException("L'objectif " + label + " à la ligne n°" + lineindex + " a pour objet un objet qui n'existe pas.\n"
                    + "Définissez-le avant cet objectif.");

        try {
            // Type names must match exactly in lower case.
            if (type.equals("objectifdetruire")) {
                objective = new ObjectiveDestroy(label, simulation, target,
                        Long.parseLong(params.get("tlimite")));
            } else if (type.equals("objectifatteindre")) {
                objective = new ObjectiveReach(label, simulation, target);
            } else if (type.equals("objectifsurvivre")) {
                objective = new ObjectiveSurvive(label, simulation, target,
                        Long.parseLong(params.get("tlimite")));
            } else if (type.equals("objectiforbite")) {
                objective = new ObjectiveOrbit(label, simulation, target,
                        Double.parseDouble(params.get("distmin")),
                        Double.parseDouble(params.get("distmax")),
                        Double.parseDouble(params.get("tlimite")));
            } else if (type.equals("objectifescape")) {
                objective = new ObjectiveEscape(label, simulation, target,
                        Long.parseLong(params.get("tlimite")),
                        Double.parseDouble(params.get("distance")));
            }

            // Only the text "true", ignoring case, sets the flag; anything else leaves it false.
            if (params.containsKey("rate")
                    && params.get("rate").toLowerCase().equals("true"))
                objective.setFailed(true);
            if (params.containsKey("atteint")
                    && params.get("atteint").toLowerCase().equals("true"))
                objective.setReached(true);
        } catch (NumberFormatException | NullPointerException e) {
            throw new InvalidDataException("L'objectif " + label + " à la ligne n°" + lineindex
                    + " a un champ ayant\nune valeur invalide.");
        }
        return objective;
    }
}

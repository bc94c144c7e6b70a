package app.loader;

import ai.PhysicsBody;

/**
 * Interface spécifiant qu'un objet peut être mis à jour.
 */
public interface Updatable {

    /**
     * Met à jour l'objet.
     *
     * @param delta Le delta
     * @param body Un corps simulé
     */
    public void update(double delta, PhysicsBody body);

    /**
     * @return Le nom de l'objet
     */
    public String getName();
}

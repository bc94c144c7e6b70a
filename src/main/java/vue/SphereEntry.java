package vue;

import javafx.geometry.Rectangle2D;
import javafx.scene.PointLight;
import javafx.scene.shape.Sphere;

/**
 * Entrée du cache des sphères : la sphère d'un objet, son éclairage et le rectangle de coupe du rendu.
 */
public class SphereEntry {

	protected Sphere sphere;
	protected PointLight light;
	protected Rectangle2D bounds;

	/**
	 * Keeps the three references as given, so the caller and the cache share the same nodes.
	 */
	public SphereEntry(Sphere sphere, PointLight light, Rectangle2D bounds) {
		this.sphere = sphere;
		this.light = light;
		this.bounds = bounds;
	}

	public Sphere getSphere() {
		return this.sphere;
	}

	public PointLight getLight() {
		return this.light;
	}

	public Rectangle2D getBounds() {
		return this.bounds;
	}
}

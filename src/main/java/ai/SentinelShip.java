package ai;

import app.loader.PhysicsSystem;
import app.loader.PaletteColor;

/**
 * Sentinelle : vaisseau IA amélioré, avec sa propre couleur et son propre sprite.
 * 
 * @see AiShip
 */
public class SentinelShip extends AiShip {
	
	public static int sentinelCount = 1; // Compteur de sentinelles pour nommer automatiquement
	
	/**
	 * Instancie une sentinelle avec une masse, une position, un univers et une vitesse.<br />
	 * Le nommage automatique prévoit le fait que cette instance puisse être une sous-classe.
	 * 
	 * @param mass		Masse de l'objet : a un impact sur les déplacements.
	 * @param x			Position x de l'objet.
	 * @param y			Position y de l'objet.
	 * @param world		Système physique contenant ce vaisseau.
	 * @param vitx		Vitesse x de l'objet.
	 * @param vity		Vitesse y de l'objet.
	 */
	public SentinelShip(double mass, double x, double y, PhysicsSystem world, double vitx, double vity) {
		// The sentinel is created as advanced and not heavy. The parent constructor has already
		// incremented AiShip.instanceCount and set an automatic name, which is replaced on the
		// next line.
		super(mass, x, y, world, vitx, vity, true, false);
		this.setName("Sentinelle" + SentinelShip.sentinelCount);
		// This counter is separate from AiShip.instanceCount; both grow for each sentinel.
		SentinelShip.sentinelCount++; // Les sous classes peuvent elles aussi augmenter le compteur
	}
	
	@Override
	public PaletteColor getColor() {
		return PaletteColor.VERT;
	}
	
	@Override
	public String getSprite() {
		return "vaisseau_ia_sentinelle.png";
	}
	
	@Override
	public String getType() {
		return "VaisseauIASentinelle";
	}
}

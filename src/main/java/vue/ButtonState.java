package vue;

/**
 * Enum pour simplifier les états d'un bouton.
 * 
 * @see Button
 */
public enum ButtonState {
	/**
	 * DISABLED is drawn with the same normal color as ENABLED.
	 */
	CLICKED, HOVERED, DISABLED, ENABLED;
}

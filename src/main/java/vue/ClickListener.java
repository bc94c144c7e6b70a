package vue;

/**
 * Simple callback, réagit à un click souris sur un bouton.
 */
public interface ClickListener {
	/**
	 * Callback appelée lorsque l'utilisateur clique sur un bouton.
	 */
	public void onClick();
}

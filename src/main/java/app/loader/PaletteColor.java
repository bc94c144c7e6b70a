/*
 * Fixed palette of named colours, each storing red, green and blue components from 0 to 255 and an
 * opacity, all read back through getters.
 */
package app.loader;

//collections of colour used by app
public enum PaletteColor {
    BLEU(52, 152, 219, 1.0),
    ROUGE(231, 76, 60, 1.0),
    VERT(46, 204, 113, 1.0),
    VIOLET(142, 68, 173, 1.0),
    JAUNE(241, 196, 15,1.0),
    ORANGE(230, 126, 34,1.0),
    GRIS(125, 125, 125, 1.0),
	/**
	 * TRANSPARENT alone has alpha 0.0, which makes it fully invisible.
	 */
	TRANSPARENT(0, 0, 0, 0.0);

    private int rouge;
    private int vert;
    private int bleu;
    private double alpha;

    //colour components (red, green, blue, alpha)
    PaletteColor(int rouge, int vert, int bleu, double alpha) {
		this.rouge = rouge;
		this.vert = vert;
		this.bleu = bleu;
		this.alpha = alpha;
	}

    public int getRed() {
		return rouge;
	}

    public int getGreen() {
		return vert;
	}

    public int getBlue() {
		return bleu;
	}

    public double getAlpha() {
		return alpha;
	}
}

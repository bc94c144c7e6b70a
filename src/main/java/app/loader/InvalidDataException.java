package app.loader;

/**
 * Levée si les données lues sont invalides.
 */
public class InvalidDataException extends Exception {

    /**
     * Constructeur général.
     */
    public InvalidDataException() {
        // With no details, the message is empty rather than null.
        super("");
    }

    /**
     * Constructeur avec message d'erreur détaillé.
     * @param msg Le message d'erreur
     */
    public InvalidDataException(String msg) {
        super(msg);
    }
}

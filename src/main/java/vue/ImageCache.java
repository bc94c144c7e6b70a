package vue;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

/**
 * Simple HashMap d'images indexées par leur nom, sans tenir compte de la casse.
 */

public class ImageCache {
	
	protected Map<String, Image> images = new HashMap<>();
	
	/**
	 * Ajoute une image avec son nom à la HashMap
	 * 
	 * @param key	nom de l'image à ajouter
	 * @param value	image à ajouter
	 */
	
	public void putImage(String key, Image value) {
		if (this.images != null) {
			// Keys are lowercased, so names differing only in case overwrite each other. A null
			// key throws NullPointerException.
			this.images.put(key.toLowerCase(), value);
		}
		
		return;
	}
	
	/**
	 * @param _key	nom de l'image recherchée
	 * @return	l'image dans la HashMap du même nom ; null si pas présente
	 */
	public Image getImage(String _key) {
		if (this.images != null && _key != null) {
			// The lookup is lowercased too, and a null key returns null instead of throwing.
			return this.images.get(_key.toLowerCase());
		} else {
			return null;
		}
	}
	
	/**
	 * @param _key	nom de l'image recherchée
	 * @return	boolean indiquant si l'image est présente
	 */
	public boolean containsImage(String _key) {
		if (this.images != null && _key != null) {
			return images.containsKey(_key.toLowerCase());
		} else {
			return false;
		}
	}
}

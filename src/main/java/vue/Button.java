package vue;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * Objet bouton, permettant de récuperer une action de l'utilisateur.<br />
 * Un bouton peut être disabled, enabled, hovered ou clicked.
 *
 * @see ClickListener
 */
public class Button extends Observable {
	
	protected Canvas canvas;				// Canvas sur lequel le bouton est affiché.
	
	protected int x;						// Coordonnées du Button.
	protected int y;

	protected int width;					// Taille du Button.
	protected int height;
	
	protected Color normalColor;			// Couleur de fond du Button.
	protected Color hoverColor;
	protected Color clickColor;
	protected Color textColor;				// Couleur du texte du Button.
	
	protected Text label;					// Texte à inclure dans le Button.
	
	protected Text tooltip;					// Texte du tooltip.
	protected Color tooltipColor;
	protected Color tooltipTextColor;
	
	protected long mouseX;					// Coordonnées de la souris dans le Canvas.
	protected long mouseY;
	
	protected Image image;					// Icône au milieu du Button
	
	protected boolean locked = false;    	// Indique si le Button est vérrouillé.
	
	protected ButtonState state = ButtonState.DISABLED;	// Etat du bouton, par défaut DISABLED.
	
	protected List<ClickListener> listeners = new ArrayList<>(); // Liste de callbacks au click.
	
	/**
	 * Instancie un Button.
	 * 
	 * @param canvas	Canvas sur lequel le Button va être affiché.
	 * @param x			Coordonnées du Button.
	 * @param y
	 * @param width		Taille du Button.
	 * @param height
	 * @param normalColor	Couleur de fond du Button.
	 * @param hoverColor
	 * @param clickColor	
	 * @param textColor	Couleur du texte du Button.
	 * @param labelText	Texte à inclure dans le Button.
	 * @param icon		Icône au milieu du Button.
	 * @param tooltipText	Texte du tooltip.
	 * @param tooltipColor
	 * @param tooltipTextColor
	 */
	private Button(Canvas canvas, int x, int y, int width, int height, Color normalColor, Color hoverColor, Color clickColor,
			Color textColor, String labelText, Image icon, String tooltipText, Color tooltipColor,
			Color tooltipTextColor) {
		this.canvas = canvas;
		
		this.x = x;
		this.y = y;
		
		this.width = width;
		this.height = height;
		
		this.normalColor = normalColor;
		this.hoverColor = hoverColor;
		this.clickColor = clickColor;
		
		this.textColor = textColor;
		
		this.label = new Text(labelText);
		this.tooltip = new Text(tooltipText);
		
		this.tooltipTextColor = tooltipTextColor;
		this.tooltipColor = tooltipColor;
		
		if (labelText != null) {
			// With label text, the size comes from the text bounds times 1.35 and overrides the
			// width and height arguments. For example, 100×20 text gives a 135×27 button.
			this.width = (int) (label.getLayoutBounds().getWidth() * 1.35);
			this.height = (int) (label.getLayoutBounds().getHeight() * 1.35);
		}
		
		image = icon;
		
		// The state becomes ENABLED at construction, despite the DISABLED field default.
		this.state = ButtonState.ENABLED;
		
		registerHandlers();
	}
	
	/**
	 * Instancie un bouton comportant une icône.
	 *
	 * @param canvas					Canvas sur lequel le Button va être affiché.
	 * @param x							Coordonnées du Button.
	 * @param y
	 * @param width						Taille du Button.
	 * @param height
	 * @param normalColor				Couleur de fond du Button 
	 * 									(quand la souris n'est pas dessus).
	 * @param hoverColor				Couleur de fond du Button 
	 * 									(quand la souris est dessus).
	 * @param clickColor				Couleur de fond du Button 
	 * 									(quand le Button est cliqué). 
	 * @param image					Icône au milieu du Button.
	 * @param tooltipText				Texte du tooltip.
	 * @param tooltipColor				Couleur de fond du tooltip.
	 * @param tooltipTextColor			Couleur du texte du tooltip.
	 */
	public Button(Canvas canvas, int x, int y, int width, int height, Color normalColor, Color hoverColor, Color clickColor,
			Image image, String tooltipText, Color tooltipColor,
			Color tooltipTextColor) {
		this(canvas, x, y, width, height, normalColor, hoverColor, clickColor, null, null,
				image, tooltipText, tooltipColor, tooltipTextColor);
	}
	
	/**
	 * Instancie un bouton avec une icône de la taille de celle-ci.
	 * 
	 * @param canvas					Canvas sur lequel le Button va être affiché.
	 * @param x							Coordonnées du Button.
	 * @param y
	 * @param normalColor				Couleur de fond du Button 
	 * 									(quand la souris n'est pas dessus).
	 * @param hoverColor				Couleur de fond du Button 
	 * 									(quand la souris est dessus).
	 * @param clickColor				Couleur de fond du Button 
	 * 									(quand le Button est cliqué).
	 * @param image						Icone au milieu du Button.
	 * @param tooltipText				Texte du tooltip.
	 * @param tooltipColor				Couleur de fond du tooltip.
	 * @param tooltipTextColor			Couleur du texte du tooltip.
	 */
	public Button(Canvas canvas, int x, int y, Color normalColor, Color hoverColor, Color clickColor,
			Image image, String tooltipText, Color tooltipColor,
			Color tooltipTextColor) {
		// The button is 1.25 times the icon size; for example, a 32 px icon gives a 40 px button.
		this(canvas, x, y, (int)(image.getWidth()*1.25), (int)(image.getHeight()*1.25), normalColor, hoverColor, clickColor,
				image, tooltipText, tooltipColor, tooltipTextColor);
	}
	
	public Button(Canvas canvas, int x, int y, Image icon, Color normalColor, String tooltip,
			Color tooltipColor, Color tooltipTextColor) {
		// Hover is LIGHTGRAY and click is GRAY.
		this(canvas, x, y, normalColor, Color.LIGHTGRAY, Color.GRAY,
				icon, tooltip, tooltipColor, tooltipTextColor);
	}
	
	/**
	 * Enregistre les EventHandler du Button.
	 */
	private void registerHandlers() {
		// Every Button adds its own handlers to the shared canvas. Hit tests compare scene
		// coordinates with the button's x and y.
		canvas.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler() {
			@Override
			public void handle(Event event) {
				MouseEvent mouseEv = (MouseEvent) event;
				// Disabled or locked buttons ignore mouse movement and keep their state.
				if (state != ButtonState.DISABLED && !locked) {
					mouseX = Math.round(mouseEv.getSceneX());
					mouseY = Math.round(mouseEv.getSceneY());

					if (mouseX >= x && mouseX <= x + width) {
						if (mouseY >= y && mouseY <= y + height) {
							state = ButtonState.HOVERED;
						} else {
							state = ButtonState.ENABLED;
						}
					} else {
						state = ButtonState.ENABLED;
					}
				}
			}
		});
		canvas.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler() {
			@Override
			public void handle(Event event) { 
				MouseEvent mouseEv = (MouseEvent) event;
				if (!mouseEv.isConsumed() 
						&& state != ButtonState.DISABLED
						&& !locked) {
					mouseX = Math.round(mouseEv.getSceneX());
					mouseY = Math.round(mouseEv.getSceneY());

					if (mouseX >= x && mouseX <= x + width) {
						if (mouseY >= y && mouseY <= y + height) {
							// Consuming the event makes the other buttons' handlers on the same
							// canvas skip it, since they check isConsumed.
							mouseEv.consume();
							state = ButtonState.CLICKED;
						} else {
							state = ButtonState.ENABLED;
						}
					} else {
						state = ButtonState.ENABLED;
					}
				}
			}
		});
		canvas.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler() {
			@Override
			public void handle(Event event) {
				MouseEvent mouseEv = (MouseEvent) event;
				if (!mouseEv.isConsumed() 
						&& state != ButtonState.DISABLED
						&& !locked) {
					mouseX = Math.round(mouseEv.getSceneX());
					mouseY = Math.round(mouseEv.getSceneY());
					if (mouseX >= x && mouseX <= x + width) {
						if (mouseY >= y && mouseY <= y + height) {
							// Listeners fire when the release lands inside the button, even if the
							// press did not.
							mouseEv.consume();
							state = ButtonState.HOVERED;
							for (ClickListener lstnr : listeners)
								lstnr.onClick();
						} else {
							state = ButtonState.ENABLED;
						}
					} else {
						state = ButtonState.ENABLED;
					}
				}
			}
		});
	}
	
	/**
	 * Ajoute une callback à appeler lorsque le Button se fait cliquer.
	 * 
	 * @param listener	Callback
	 */
	public void addListener(ClickListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Désactive le Button : n'est pas cliquable, ne peut pas être appuyé.
	 */
	public void disable() {
		this.state = ButtonState.DISABLED;
	}
	
	/**
	 * Réactive le Button.
	 */
	public void enable() {
		this.state = ButtonState.ENABLED;
	}
	
	/**
	 * Verrouille le Button.
	 */
	public void lock() {
		// A locked button is also disabled; draw and drawTooltip skip it entirely.
		this.disable();
		this.locked = true;
	}
	
	/**
	 * Déverrouille le Button.
	 */
	public void unlock() {
		this.enable();
		this.locked = false;
	}

	/**
	 * Définit la coordonnée x du Button dans le Canvas.
	 */
	public void setX(int x) {
		this.x = x;
	}
	
	/**
	 * Dessine le background du Button et s'il possède une image ou un texte affiche ça en plus.
	 * 
	 * @param ctx	GraphicsContext du canvas parent
	 * @see Canvas
	 */
	public void draw(GraphicsContext ctx) {
		if (!locked) {
			ctx.save();
			
			ctx.setTextBaseline(VPos.CENTER); // On centre le texte verticalement par rapport à l'icône du bouton
			
			if (state == ButtonState.ENABLED		// Mettre la couleur désirée dans le canva.
					|| state == ButtonState.DISABLED) {
				ctx.setFill(this.normalColor);
			} else if (state == ButtonState.HOVERED) {
				ctx.setFill(this.hoverColor);
			} else if (state == ButtonState.CLICKED) {
				ctx.setFill(this.clickColor);
			}
			
			ctx.fillRoundRect(this.x, this.y, this.width, this.height, 5, 5);

			/*
			 * Affichage de l'icône ou la label après les dimensions du bouton
			 * car les dimensions du bouton ont été calculées en fonction de la taille de l'icône
			 * ou en fonction de la taille de la label si pas d'icône
			 */
			int iconX = (int) (this.x + this.width / 2 - this.width*0.80/2);	// Icône 80% des dimensions du bouton
			int iconY = (int) (this.y + this.height / 2 - this.height*0.80/2);
			if (image != null) {	
				ctx.drawImage(image, iconX, iconY, this.width*0.80, this.height*0.80);
			} else if (!this.label.getText().equals("")) {
				int labelWidth = (int) (this.label.getLayoutBounds().getWidth() * 1.25);
				int labelHeight = (int) (this.label.getLayoutBounds().getHeight() * 1.25);
				ctx.setFill(this.textColor);
				
				ctx.fillText(this.label.getText(),
						iconX+this.width/2 - labelWidth/2,
						iconY+labelHeight/2);
			}
			ctx.restore();
		}
	}
	
	/**
	 * Dessine le tooltip du Button s'il y a un tooltip pour ce Button.
	 * 
	 * @param ctx	GraphicsContext du canvas parent
	 * @see Canvas
	 */
	public void drawTooltip(GraphicsContext ctx) {
		if (!locked && state == ButtonState.HOVERED) {
			if (!this.tooltip.getText().equals("")) {
				ctx.save();
				
				ctx.setTextBaseline(VPos.CENTER); // On centre le texte verticalement par rapport à l'icône du bouton
				
				int tooltipStartingX = (int) (this.mouseX + 15);
				int tooltipStartingY = (int) (this.mouseY + 15);
				
				int tooltipWidth = (int)(this.tooltip.getLayoutBounds().getWidth() * 1.35);
				int tooltipHeight = (int)(this.tooltip.getLayoutBounds().getHeight() * 1.35);
				
				// A tooltip that would overflow the canvas is flipped above or to the left of the
				// cursor.
				if (tooltipStartingY + tooltipHeight > this.canvas.getHeight()) {
					tooltipStartingY -= tooltipHeight;
				}
				if (tooltipStartingX + tooltipWidth > this.canvas.getWidth()) {
					tooltipStartingX -= tooltipWidth;
				}
				
				ctx.setFill(this.tooltipColor);
				ctx.fillRoundRect(tooltipStartingX, tooltipStartingY,
						tooltipWidth,
						tooltipHeight,
						5, 5);
				ctx.setFill(this.tooltipTextColor);
				
				ctx.fillText(this.tooltip.getText(),
						tooltipStartingX + (tooltipWidth / 2) - (this.tooltip.getLayoutBounds().getWidth() / 2),
						tooltipStartingY + this.tooltip.getLayoutBounds().getHeight() / 1.5);
			}
			ctx.restore();
		}
	}
}

package vue;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.layout.Pane;

/**
 * Pane holding the canvas, the menu bar over a translucent strip, the two sliders, a combo box and
 * a progress bar; all children sit at absolute positions.
 */
class SimulationPane extends Pane
{
    // Zone de dessin.
    final Canvas canvas;

    private final MenuBar menuBar;

    // Slider du facteur d'accélération.
    private final Slider accelerationSlider;

    // Slider du pas de temps.
    private final Slider timeStepSlider;

    private final ProgressBar progressBar;

    private final ProgressBar statusBar;

    private final ComboBox<String> comboBox;

    // Overlay pour les ombres du menu.
    final Pane overlay;

    /**
     * defaultAccelerationFactor and defaultTimeStep become the starting values of their sliders;
     * JavaFX clamps values outside 15–500 and 0.001–25.
     */
    SimulationPane(double width, double height, double defaultAccelerationFactor, double defaultTimeStep, MenuBar menuBar)
    {
        // Définir la taille du panneau de travail.
        this.setWidth(width);
        this.setHeight(height);

        // Canvas
        this.canvas = new Canvas(width, height);
        
        // Combobox
        this.comboBox = new ComboBox<>();
        this.comboBox.setStyle("");

        // Slider du facteur d'accélération.
        this.accelerationSlider = new Slider(15.0, 500.0, defaultAccelerationFactor);
        this.accelerationSlider.setShowTickLabels(true);
        this.accelerationSlider.setShowTickMarks(false);
        this.accelerationSlider.setMajorTickUnit(75.0);

        // Slider du pas de temps.
        this.timeStepSlider = new Slider(0.001, 25.0, defaultTimeStep);
        this.timeStepSlider.setShowTickLabels(true);
        this.timeStepSlider.setShowTickMarks(false);
        this.timeStepSlider.setMajorTickUnit(1);

        // Positionner le menu.
        this.menuBar = menuBar;
        this.menuBar.setLayoutX(0.0);
        this.menuBar.setLayoutY(0.0);

        this.overlay = new Pane();
        // Mouse-transparent so clicks pass through the strip to the menu and canvas.
        this.overlay.setMouseTransparent(true);
        this.overlay.setStyle("-fx-background-color: rgba(0, 0, 0, 0.5);");
        this.overlay.setLayoutX(0.0);
        this.overlay.setLayoutY(0.0);
        this.overlay.setMinWidth(this.getWidth());
        // The 30 px height matches the strip behind the menu bar; only its width follows resizes.
        this.overlay.setMinHeight(30.0);

        // JavaFX clamps progress above 1.0 for display, so 100.0 shows a full bar.
        this.progressBar = new ProgressBar(100.0);
        this.statusBar = new ProgressBar(0.0);

        // Ajouter le tout.
        getChildren().addAll(canvas, comboBox, this.overlay, this.menuBar, accelerationSlider, timeStepSlider, progressBar);

        // Qu'est-ce qui se passe quand la fenêtre est redimensionnée ?
        widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> c, Number oldW, Number newW)
            {
                // A Canvas does not resize with its parent, so both dimensions are copied on each
                // change; otherwise drawing stays clipped to the first size.
                canvas.setWidth(newW.doubleValue());
                overlay.setMinWidth(newW.doubleValue());
            }
        });

        // Qu'est-ce qui se passe quand la fenêtre est redimensionnée ?
        heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> c, Number oldH, Number newH)
            {
                canvas.setHeight(newH.doubleValue());
            }
        });
    }

    public Canvas getCanvas()
    {
        return this.canvas;
    }

    public Slider getAccelerationSlider()
    {
        return this.accelerationSlider;
    }

    public Slider getTimeStepSlider()
    {
        return this.timeStepSlider;
    }
    
    public ComboBox<String> getComboBox()
    {
        return this.comboBox;
    }

    public ProgressBar getProgressBar()
    {
        return this.progressBar;
    }

    public ProgressBar getStatusBar()
    {
        return this.statusBar;
    }
}

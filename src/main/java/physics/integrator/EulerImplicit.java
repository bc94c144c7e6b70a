/*
 * Advances a body one step with implicit Euler, solved by fixed-point iteration. An explicit
 * prediction gives the first guess for the new position. Each pass then asks the body for the
 * acceleration at the predicted point and rebuilds velocity and position from the saved start
 * state. Once the iteration stops, the final position, velocity and acceleration are written back
 * together.
 */
package physics.integrator;

import ai.PhysicsBody;
import app.loader.Updatable;

public class EulerImplicit implements Updatable {

    private static double stepTolerance = 0.000001;
    private static int maxIterations = 100;
    /**
     * Instance state that is reset at the start of each update; it only holds the loop's exit
     * condition.
     */
    boolean converged = false;

    @Override
    public void update(double dt, PhysicsBody body) {
        converged = false;

        double previousX = body.getX();
        double previousY = body.getY();

        double previousVitX = body.getVitX();
        double previousVitY = body.getVitY();

        double previousAccX = body.getAccX();
        double previousAccY = body.getAccY();

        double newAccX = previousAccX;
        double newAccY = previousAccY;

        double newVitX = previousVitX + dt * previousAccX;
        double newVitY = previousVitY + dt * previousAccY;

        double newX = previousX + dt * newVitX;
        double newY = previousY + dt * newVitY;

        // Fixed-point iteration on the predicted position, at most maxIterations times
        for (int iteration = 0; !converged && iteration < maxIterations; iteration++) {
            double lastX = newX;
            double lastY = newY;

            body.setPredictedX(newX);
            body.setPredictedY(newY);

            // computeNext is called after the predicted position is set. With constant
            // acceleration the first pass reproduces the prediction, so the loop stops after one
            // iteration.
            newAccX = body.computeNext()[0];
            newAccY = body.computeNext()[1];
            
            newVitX = previousVitX + dt * newAccX;
            newVitY = previousVitY + dt * newAccY;

            newX = previousX + dt * newVitX;
            newY = previousY + dt * newVitY;

            // Converged once both coordinates move less than the tolerance, either way; a
            // sequence that does not settle stops at the cap with its last iterate.
            if (Math.abs(newX - lastX) < stepTolerance && Math.abs(newY - lastY) < stepTolerance) {
                converged = true;
            }
        }
        
        body.setX(newX);
        body.setY(newY);
        body.setVitX(newVitX);
        body.setVitY(newVitY);
        body.setAccX(newAccX);
        body.setAccY(newAccY);

        body.aimAngle();
    }

    @Override
    public String getName() {
        return "EulerImplicite";
    }
}

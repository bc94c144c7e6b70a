/*
 * Advances a body one step with a fourth-order Runge-Kutta scheme for position. Velocity and
 * acceleration are sampled at the start, at two half-step trial points and at one full-step trial
 * point, and the new position uses the 1-2-2-1 weighted mean of the velocities. The velocity is
 * then advanced from its saved value by the acceleration found at the new position, and that
 * acceleration is also added to the running total.
 */
package physics.integrator;

import ai.PhysicsBody;
import app.loader.Updatable;

public class RungeKutta4 implements Updatable{

    @Override
    public void update(double dt, PhysicsBody body) {
        double previousX = body.getX();
        double previousY = body.getY();
        double previousVitX = body.getVitX();
        double previousVitY = body.getVitY();

        // The body state is moved to each intermediate point so computeAcceleration sees the trial
        // position; each trial point and the final combination start from the saved values.
        double[] k1v = new double[]{body.getVitX(), body.getVitY()};
        double[] k1a = body.computeAcceleration();
        body.setVitX(body.getVitX() + k1a[0] * (dt / 2.));
        body.setVitY(body.getVitY() + k1a[1] * (dt / 2.));
        body.setX(body.getX() + k1v[0] * (dt / 2.));
        body.setY(body.getY() + k1v[1] * (dt / 2.));

        double[] k2v = new double[]{body.getVitX(), body.getVitY()};
        double[] k2a = body.computeAcceleration();
        body.setVitX(previousVitX + k2a[0] * (dt / 2.));
        body.setVitY(previousVitY + k2a[1] * (dt / 2.));
        body.setX(previousX + k2v[0] * (dt / 2.));
        body.setY(previousY + k2v[1] * (dt / 2.));

        double[] k3v = new double[]{body.getVitX(), body.getVitY()};
        double[] k3a = body.computeAcceleration();
        body.setVitX(previousVitX + k3a[0] * dt);
        body.setVitY(previousVitY + k3a[1] * dt);
        body.setX(previousX + k3v[0] * dt);
        body.setY(previousY + k3v[1] * dt);

        // The fourth sample is the velocity at the full-step trial point; no acceleration is taken
        // there.
        double[] k4v = new double[]{body.getVitX(), body.getVitY()};

        // With dt 6 and velocity samples 1, 2, 2 and 3, the move is 6/6 × (1+4+4+3) = 12.
        body.setX(previousX + ((dt / 6.) * ((k1v[0] + (2. * k2v[0]) + (2. * k3v[0]) + k4v[0])))); 
        body.setY(previousY + ((dt / 6.) * ((k1v[1] + (2. * k2v[1]) + (2. * k3v[1]) + k4v[1]))));

        double[] k = body.computeAcceleration();
        body.addTotalAccX(k[0]);
        body.addTotalAccY(k[1]);
        body.setVitX(previousVitX + k[0] * dt);
        body.setVitY(previousVitY + k[1] * dt);
        body.aimAngle();
    }

    @Override
    public String getName() {
        return "RK4";
    }

}

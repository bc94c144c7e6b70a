/*
 * Advances a body one step with explicit Euler: the position moves with the velocity from before
 * the step, then the velocity moves with the current acceleration. For example, x 0, vx 2, ax 1
 * and dt 0.5 give x 1 and vx 2.5.
 */
package physics.integrator;

import ai.PhysicsBody;
import app.loader.Updatable;

public class EulerExplicit implements Updatable {

    @Override
    public void update(double dt, PhysicsBody body) {
        body.setX(body.getX() + (body.getVitX() * dt));
        body.setY(body.getY() + (body.getVitY() * dt));
        body.addTotalAccX(body.getAccX());
        body.addTotalAccY(body.getAccY());
        body.setVitX(body.getVitX() + (body.getAccX() * dt));
        body.setVitY(body.getVitY() + (body.getAccY() * dt));
        body.aimAngle();
    }

    @Override
    public String getName() {
        return "EulerExplicite";
    }

}

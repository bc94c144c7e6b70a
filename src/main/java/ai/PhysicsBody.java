package ai;

import java.util.List;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

/* A SpaceObject with a velocity and acceleration,
 *  and is affected by physics.
 */

public class PhysicsBody extends SpaceObject {

	protected double vitX;
	protected double vitY;
	protected double initialVitX;
	protected double initialVitY;

	protected double accX;
	protected double accY;
	protected double angle; // en degres, voir aimAngle()

	protected double totalAccX;
	protected double totalAccY;

	protected List<Double> trajectoryX;
	protected List<Double> trajectoryY;

	private Thread worker;
	private volatile boolean computing=false;

	protected double predictedAccX;
	protected double predictedAccY;

	protected double predictedX;
	protected double predictedY;

	public PhysicsBody(String name, double mass, double x, double y, double vitx, double vity, PhysicsSystem world,
			String sprite, PaletteColor color) {
		super(name, mass, x, y, world, sprite, color);
		this.vitX = vitx;
		this.vitY = vity;
		this.initialVitX = vitx;
		this.initialVitY = vity;
		this.accX = 0;
		this.accY = 0;
		this.angle = 0;
	}

	public double getPredictedAccX() {
		return predictedAccX;
	}

	public void setPredictedAccX(double predictedAccX) {
		this.predictedAccX = predictedAccX;
	}

	public double getPredictedAccY() {
		return predictedAccY;
	}

	public void setPredictedAccY(double predictedAccY) {
		this.predictedAccY = predictedAccY;
	}

	public double getPredictedX() {
		return predictedX;
	}

	public void setPredictedX(double predictedX) {
		this.predictedX = predictedX;
	}

	public double getPredictedY() {
		return predictedY;
	}

	public void setPredictedY(double predictedY) {
		this.predictedY = predictedY;
	}

	public double getVitX() {
		return vitX;
	}

	public void setVitX(double vitX) {
		this.vitX = vitX;
	}

	public double getVitY() {
		return vitY;
	}

	public void setVitY(double vitY) {
		this.vitY = vitY;
	}

	public double getAccX() {
		return accX;
	}

	public void setAccX(double accX) {
		this.accX = accX;
	}

	public double getAccY() {
		return accY;
	}

	public void setAccY(double accY) {
		this.accY = accY;
	}

	public double getTotalAccX() {
		return totalAccX;
	}

	public void addTotalAccX(double totalAccX) {
		this.totalAccX += totalAccX;
	}

	public double getTotalAccY() {
		return totalAccY;
	}

	public void addTotalAccY(double totalAccY) {
		this.totalAccY += totalAccY;
	}

	public double getInitialVitX() {
		return initialVitX;
	}

	public double getInitialVitY() {
		return initialVitY;
	}

	public void setInitialVitX(double initialVitX) {
		this.initialVitX = initialVitX;
	}

	public void setInitialVitY(double initialVitY) {
		this.initialVitY = initialVitY;
	}

	public double getAngle() {
		return angle;
	}

	/* The physics system this body belongs to */
	public PhysicsSystem getWorld() {
		return world;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setTotalAccX(double totalAccX) {
		this.totalAccX = totalAccX;
	}

	public void setTotalAccY(double totalAccY) {
		this.totalAccY = totalAccY;
	}

	/* Text form with velocity, acceleration and angle added */
	public String toString() {
		return super.toString() + " ; vitX = "+this.getVitX()+" ; vitY = "+this.getVitY()+" ; accX = "
						+this.getAccX()+" ; accY = "+this.getAccY()+" ; angle = "+this.getAngle()+"°";
	}

	/* Short multi-line description with rounded motion values */
	public String describeShort() {

			return super.describeShort() + "\nVitesse X : "+Math.round(this.getVitX()*1000d)/1000d+
					"\nVitesse Y : "+Math.round(this.getVitY()*1000d)/1000d+
					"\nAccélér. X : "+Math.round(this.getAccX()*100000000000d)/100000000000d+
					"\nAccélér. Y : "+Math.round(this.getAccY()*100000000000d)/100000000000d+
					"\nAngle : "+Math.round(this.getAngle())+"°";

	}

	/* Show all information about the object. */
	public String describeLong() {
		return super.describeLong() + " vitx=" + this.getVitX() + " vity=" + this.getVitY() + " accx=" + this.getAccX()
				+ " accy=" + this.getAccY() + " acctotalex=" + this.getTotalAccX() + " acctotaley=" + this.getTotalAccY()
				+ " angle=" + this.getAngle() + " initialvitx=" + this.getInitialVitX() + " initialvity="
				+ this.getInitialVitY();
	}

	/* Equality on the base object, velocity, acceleration and angle */
	public boolean equals(Object obj) {
		if (!(obj instanceof PhysicsBody)) {
			return false;
		}

		if (super.equals(obj) && this.getVitX() == ((PhysicsBody) obj).getVitX()
				&& this.getVitY() == ((PhysicsBody) obj).getVitY() && this.getAccX() == ((PhysicsBody) obj).getAccX()
				&& this.getAccY() == ((PhysicsBody) obj).getAccY()
				&& this.getAngle() == ((PhysicsBody) obj).getAngle()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Newtonian pull of p2 added onto accX/accY, so callers must reset the acceleration first; a
	 * distance of zero gives an infinite or NaN result.
	 */
	private void applyAcceleration(SpaceObject p2) {
		double distance = this.distanceTo(p2);
		// Example: gravity 1, masses 2 and 8, distance 4 gives force 1 and acc 0.5.
		double force = world.getGravity() * ((this.getMass() * p2.getMass()) / Math.pow(distance, 2));
		double acc = force / this.getMass();

		double accX = ((p2.getX() - this.getX()) / distance) * acc;
		double accY = ((p2.getY() - this.getY()) / distance) * acc;

		this.setAccX(this.getAccX() + accX);
		this.setAccY(this.getAccY() + accY);
	}

	/**
	 * Same pull as applyAcceleration but measured from the predicted position and summed into the
	 * predicted acceleration; the returned array is always left at zeros.
	 */
	private double[] computePredicted(SpaceObject p2) {
		double[] retVal = new double[2];

		double distance = Math.sqrt(Math.pow(p2.getX() - this.getPredictedX(), 2)
																	+ Math.pow(p2.getY() - this.getPredictedY(), 2));
		double force = world.getGravity() * ((this.getMass() * p2.getMass()) / Math.pow(distance, 2));
		double acc = force / this.getMass();

		double accX = ((p2.getX() - this.getPredictedX()) / distance) * acc;
		double accY = ((p2.getY() - this.getPredictedY()) / distance) * acc;

		this.setPredictedAccX(this.getPredictedAccX() + accX);
		this.setPredictedAccY(this.getPredictedAccY() + accY);

		return retVal;
	}

	/* Sums the gravitational acceleration from every other live object */
	public double[] computeAcceleration() {

		// Acceleration is accumulated per other object, so it must start from zero each call.
		this.resetAcc();

		for (SpaceObject other : this.world.getObjects()) {
			if (!this.isDestroyed() && !other.isDestroyed() && this != other) {
				this.applyAcceleration(other);
			}
		}

		return new double[] { this.getAccX(), this.getAccY() };
	}

	/**
	 * Rebuilds the predicted acceleration from scratch, then sums the pull of every live object at the
	 * predicted position.
	 */
	public double[] computeNext() {

		this.resetPredictedAcc();

		for (SpaceObject other : this.world.getObjects()) {
			if (!this.isDestroyed() && !other.isDestroyed() && this != other) {
				this.computePredicted(other);
			}
		}

		return new double[] { this.getPredictedAccX(), this.getPredictedAccY() };
	}

/* Set angle to current velocity direction */
	public void aimAngle() {
		// Measured from the +Y axis: velocity (0, 1) gives 90-90 = 0 degrees, (1, 0) gives 90
		// degrees.
		this.setAngle(90-Math.toDegrees(Math.atan2(
				(this.getY()+this.getVitY()) - this.getY(),
				(this.getX()+this.getVitX()) - this.getX()
		)));
	}

	/* Advances this body by delta using the system's solver */
	public void moveBy(double delta) {
		world.getSolver().update(delta, this);
	}

	/*
	 * Computes in a background thread the next 50 positions of a copy
	 * of this body, one per delta step.
	 */

	protected void startTrajectory(double delta) {

		// At most one worker at a time; a finished worker is joined and cleared on a later call,
		// so a new trajectory starts only every other call after completion. The flag is set
		// before the worker starts, so a call in between never waits for it.
		if (worker == null && computing == false) {
			this.computing = true;
			worker = new Thread(() -> {
				// The copy keeps the current state so the real body is not moved by the
				// prediction.
				int steps = 50;
				PhysicsBody copy = new PhysicsBody(this.getName(), this.getMass(),
						this.getX(), this.getY(), this.getVitX(), this.getVitY(), this.world, sprite, color);
				copy.setTotalAccX(this.getTotalAccX());
				copy.setTotalAccY(this.getTotalAccY());
				copy.setAccX(this.getAccX());
				copy.setAccY(this.getAccY());
				// trajectoryX and trajectoryY must be set by the subclass before this runs; they
				// are cleared and filled from the worker thread.
				trajectoryX.clear();
				trajectoryY.clear();
				for (int i = 0; i < steps; i++) {
					copy.moveBy(delta);
					trajectoryX.add(copy.getX());
					trajectoryY.add(copy.getY());
				}
				this.computing = false;
			});
			worker.start();
		} else if (!(worker == null) && computing == false) {
			try {
				worker.join();
				worker = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void resetAcc() {
		this.accX = 0;
		this.accY = 0;
	}

	public void resetPredictedAcc() {
		this.predictedAccX = 0;
		this.predictedAccY = 0;
	}

	public Shape getShape() {
		// Radius halved, so the drawn circle has a diameter equal to getRadius().
		return new Circle(this.getX(), this.getY(), this.getRadius() / 2);
	}

	// Interactions

	public void collideWith(SpaceObject other) {
		other.interact(this);
	}

	/**
	 * The heavier body absorbs the lighter; on equal mass this body absorbs the other.
	 */
	public void interact(PhysicsBody body) {
		if (body.getMass() > this.getMass())
			body.absorb(this);
		else
			this.absorb(body);
	}

	public void interact(FixedBody fixed) {
		fixed.absorb(this);
	}

	public void interact(Spaceship spaceship) {
		this.absorb(spaceship);

	}

	public void interact(Missile missile) {
		this.destroy();
		missile.destroy();
	}

	public void interact(OrbitingCircle circle) {
		if (circle.getMass() > this.getMass())
			circle.absorb(this);
		else
			this.absorb(circle);

	}

	public void interact(OrbitingEllipse ellipse) {
		if (ellipse.getMass() > this.getMass())
			ellipse.absorb(this);
		else
			this.absorb(ellipse);

	}

	public void interact(GuidedMissile missile) {
		this.destroy();
		missile.destroy();
	}

	public void interact(DeathStar deathStar) {
		this.destroy();
		// Hitting a DeathStar costs 25 hit points, five times what a Spaceship costs.
		deathStar.setHitPoints(deathStar.getHitPoints()-25);
	}

	public String getType() {
		return "Simule";
	}

}

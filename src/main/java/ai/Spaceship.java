/*
 * Adds four thrusters and a fuel gauge to a moving body, and the thrust values set its velocity
 * directly. Each thrust setter calls updateAcceleration at once, which overwrites the velocity
 * from thrust differences plus the accumulated total acceleration over one world time step. moveBy
 * advances the ship through the world's solver, then lets PhysicsBody start or collect a
 * background worker that fills the trajectory lists created in the constructor. Collisions use
 * double dispatch through collideWith, and every launch method builds a projectile, copies scaled
 * thrust into it and hands it to placeAhead, which positions it, queues it in the world and
 * charges fuel.
 */
package ai;

import java.util.ArrayList;

import app.loader.PaletteColor;
import app.loader.PhysicsSystem;
import app.loader.SpaceObject;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/* A physics body with thrusters, and therefore special acceleration rules.
 */

public class Spaceship extends PhysicsBody {

	/**
	 * Main minus retro gives the vertical velocity component and left minus right the horizontal
	 * one, with no scaling between thrust and velocity.
	 */
	protected double thrustMain;
	protected double thrustRetro;
	protected double thrustLeft;
	protected double thrustRight;
	/**
	 * Starts at 100 and is shown as a percentage; burnFuel and placeAhead lower it, and nothing
	 * here stops it from going below zero.
	 */
	protected double fuel;

	protected boolean firstControl = true;

	public Spaceship(String name, double mass, double x, double y, PhysicsSystem world, double vitx, double vity,
			double thrustMain, double thrustRetro,
			double thrustLeft, double thrustRight,
			String sprite, PaletteColor color) {
		super(name, mass, x, y, vitx, vity, world, sprite, color);
		this.thrustMain = thrustMain;
		this.thrustRetro = thrustRetro;
		this.thrustLeft = thrustLeft;
		this.thrustRight = thrustRight;
		this.fuel = 100;

		// Created here because the inherited startTrajectory clears and fills these lists, and the
		// base constructor leaves them unset.
		trajectoryX = new ArrayList<Double>();
		trajectoryY = new ArrayList<Double>();
	}

	public double getThrustMain() {
		return thrustMain;
	}

	/**
	 * Velocity is recomputed on every thrust change, so after several setter calls it matches the
	 * last combination of the four values.
	 */
	public void setThrustMain(double thrustMain) {
		this.thrustMain = thrustMain;

		this.updateAcceleration();
	}

	public double getThrustRetro() {
		return thrustRetro;
	}

	public void setThrustRetro(double thrustRetro) {
		this.thrustRetro = thrustRetro;

		this.updateAcceleration();
	}

	public double getThrustLeft() {
		return thrustLeft;
	}

	public void setThrustLeft(double thrustLeft) {
		this.thrustLeft = thrustLeft;

		this.updateAcceleration();
	}

	public double getThrustRight() {
		return thrustRight;
	}

	public void setThrustRight(double thrustRight) {
		this.thrustRight = thrustRight;

		this.updateAcceleration();
	}

	public double getFuel() {
		return fuel;
	}

	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	public boolean isFirstControl() {
		return firstControl;
	}

	public void setFirstControl(boolean firstControl) {
		this.firstControl = firstControl;
	}

	/* Text form with thrusters and fuel added */
	public String toString() {
		return super.toString() + " ; pprincipal = "+this.getThrustMain()
												+" ; pretro = "+this.getThrustRetro()+" ; pgauche = "+this.getThrustLeft()
												+" ; pdroit = "+this.getThrustRight()+" ; carburant : "+this.getFuel()+"%";
	}

	/* Short multi-line description with rounded thruster and fuel values */
	public String describeShort() {

		return super.describeShort() + "\nPprincipal : "+Math.round(this.getThrustMain()*1000d)/1000d+
				"\nPretro : "+Math.round(this.getThrustRetro()*1000d)/1000d+
				"\nPgauche : "+Math.round(this.getThrustLeft()*1000d)/1000d+
				"\nPdroit : "+Math.round(this.getThrustRight()*1000d)/1000d+
				"\nCarburant : "+Math.round(this.getFuel()*10d)/10d+"%";
	}

	/* Show all information about the object. */
	public String describeLong() {
		return super.describeLong() + " pprincipal="+this.getThrustMain()
				+" pretro="+this.getThrustRetro()+" pgauche="+this.getThrustLeft()
				+" pdroit="+this.getThrustRight()+" carburant="+this.getFuel()+" firstcontrol="+this.isFirstControl();
	}

	/* Equality on the body and the four thrusters */
	public boolean equals(Object obj) {
		if (!(obj instanceof Spaceship)) {
			return false;
		}

		if (super.equals(obj) &&
				this.getThrustMain() == ((Spaceship)obj).getThrustMain() &&
				this.getThrustRetro() == ((Spaceship)obj).getThrustRetro() &&
				this.getThrustLeft() == ((Spaceship)obj).getThrustLeft() &&
				this.getThrustRight() == ((Spaceship)obj).getThrustRight()) {
			return true;
		} else {
			return false;
		}
	}

	/* Velocity from the thrusters plus the accumulated acceleration over one time step */
	protected void updateAcceleration() {
		// Example: left 2 and right 0.5 give horizontal 1.5; main 3 and retro 1 give vertical 2,
		// and with totalAccY 4 and time step 0.5 the new vitY is 2 + 2 = 4, replacing the previous
		// velocity rather than adding to it.
		double horizontal = 	this.getThrustLeft()-				this.getThrustRight();
		double vertical = 		this.getThrustMain()-		 		this.getThrustRetro();
		super.setVitX(horizontal+(super.getTotalAccX()*this.getWorld().getTimeStep()));
		super.setVitY(vertical+(super.getTotalAccY()*this.getWorld().getTimeStep()));
	}

	/* consumes fuel based on currently active thrusters */
	public void burnFuel() {
		// Each thruster burns its absolute value divided by 500, so retro thrust costs as much as
		// main; main 100 and left 50 burn 0.2 + 0.1 = 0.3 per call.
		setFuel(getFuel() - (Math.abs(getThrustRight())/500+Math.abs(getThrustLeft())/500+Math.abs(getThrustMain())/500+Math.abs(getThrustRetro())/500));
	}

	/* Moves the ship, then refreshes its predicted trajectory */
	public void moveBy(double delta) {
		// The solver moves the ship first, so the predicted trajectory starts from the updated
		// position and velocity.
		super.moveBy(delta);

		super.startTrajectory(delta);
	}

	public Double[] getTrajectoryX() {
		// Returns a copied array, so callers get a snapshot of the list as it is at that moment.
		return this.trajectoryX.toArray(new Double[0]);
	}

	public Double[] getTrajectoryY() {
		return this.trajectoryY.toArray(new Double[0]);
	}

	// shape

	/* Provides a shape used by the GUI to display on the playing field.
	 * */
	public Shape getShape() {
		/* Setup the triange as well as a transform to rotate
		 * from the center to the correct angle
		 * */
		Shape polygone = new Polygon(this.getX(), this.getY(), this.getX()+(this.getRadius()/2), this.getY()+this.getRadius(), this.getX()+this.getRadius(), this.getY());

		// The triangle is rotated by the negated angle about the ship's x,y, and the translate
		// shifts it back by half the radius.
		Rotate rotate =  new Rotate(-this.getAngle());
		rotate.setPivotX(this.getX());
		rotate.setPivotY(this.getY());

		Translate translate = new Translate(-(this.getRadius()/2), -(this.getRadius()/2));
		polygone.getTransforms().addAll(rotate,translate);

		return polygone;
	}

	// Interactions

	public void collideWith(SpaceObject other) {
		other.interact(this);
	}

	public void interact(PhysicsBody body) {
		// Any PhysicsBody absorbs the ship whatever their masses, unlike body-to-body collisions,
		// which compare mass.
		body.absorb(this);
	}

	public void interact(FixedBody fixed) {
		fixed.absorb(this);
	}

	public void interact(Spaceship spaceship) {
		// Two ships colliding destroy each other.
		spaceship.destroy();
		this.destroy();
	}
	
	public void interact(Missile missile) {
		missile.destroy();
		this.destroy();
	}

	public void interact(OrbitingCircle circle) {
		circle.absorb(this);

	}

	public void interact(OrbitingEllipse ellipse) {
		ellipse.absorb(this);

	}

	public void interact(DeathStar deathStar) {
		// A ship costs a DeathStar 5 hit points, a fifth of what a PhysicsBody costs.
		this.destroy();
		deathStar.setHitPoints(deathStar.getHitPoints()-5);
	}

	/* Places the entity at the given distance along the ship's angle,
	 * hands it to the system and changes the fuel by fuelCost */
	public SpaceObject placeAhead(SpaceObject entity, double fuelCost, double distance) {
		// The angle is in degrees measured from the y axis as set by aimAngle, so sin gives the x
		// offset and cos the y offset; angle 90 with distance 15 places the entity 15 units along
		// +x.
		double newX = this.getX() + (distance * Math.sin(Math.toRadians(this.getAngle())));
		double newY = this.getY() + (distance * Math.cos(Math.toRadians(this.getAngle())));
		
		entity.setX(newX);
		entity.setY(newY);

		this.world.setPendingObject(entity);

		// The cost is added, so the negative costs passed in spend fuel: 2 per shot, 10 per rocket
		// and 5 per missile.
		this.setFuel(this.getFuel()+fuelCost);

		return entity;
	}

	public Missile fireShot() {
		// The missile is built at 0,0 with 2.5 times the ship's velocity, and placeAhead then
		// moves it 15 units ahead of the ship.
		return (Missile) placeAhead(new Missile(0.001, 0, 0, this.getVitX()*2.5, this.getVitY()*2.5, world, this, this.getAngle()), -2, 15);
	}

	public SentinelShip fireRocket() {
		// The thrust values are scaled by 2.5; aimAngle turns the new ship toward its own
		// velocity, while placeAhead still uses this ship's angle for the placement.
		SentinelShip newShip = new SentinelShip(0.001, 0, 0, world, this.getVitX()*2.5, this.getVitY()*2.5);
		newShip.setThrustRetro(this.getThrustRetro()*2.5);
		newShip.setThrustMain(this.getThrustMain()*2.5);
		newShip.setThrustLeft(this.getThrustLeft()*2.5);
		newShip.setThrustRight(this.getThrustRight()*2.5);
		newShip.updateAcceleration();
		newShip.aimAngle();

		return (SentinelShip) placeAhead(newShip, -10, 30);
	}

	public GuidedMissile launchMissile() {
		GuidedMissile newShip = new GuidedMissile(0.001, 0, 0, world, this.getVitX()*2.5, this.getVitY()*2.5);
		newShip.setThrustRetro(this.getThrustRetro()*2.5);
		newShip.setThrustMain(this.getThrustMain()*2.5);
		newShip.setThrustLeft(this.getThrustLeft()*2.5);
		newShip.setThrustRight(this.getThrustRight()*2.5);
		newShip.updateAcceleration();
		newShip.aimAngle();

		return (GuidedMissile) placeAhead(newShip, -5, 50);
	}

	public GuidedMissile launchHomingMissile() {
		// Same launch as launchMissile, but it builds a LaserGuide and returns it typed as
		// GuidedMissile.
		GuidedMissile newShip = new LaserGuide(0.001, 0, 0, world, this.getVitX()*2.5, this.getVitY()*2.5);
		newShip.setThrustRetro(this.getThrustRetro()*2.5);
		newShip.setThrustMain(this.getThrustMain()*2.5);
		newShip.setThrustLeft(this.getThrustLeft()*2.5);
		newShip.setThrustRight(this.getThrustRight()*2.5);
		newShip.updateAcceleration();
		newShip.aimAngle();

		return (GuidedMissile) placeAhead(newShip, -5, 50);
	}

	public String getType() {
		return "Vaisseau";
	}

}

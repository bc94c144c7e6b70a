package app.controller;

import app.loader.PhysicsSystem;

public class ObjectFlagAction {
	// Command concret déclenchant un changement de flag qcq part.
	
    protected PhysicsSystem world;

    public ObjectFlagAction(PhysicsSystem world) {
        this.world = world;
    }

    /**
     * The index must lie within the model's object list; only the explosion-ended flag changes.
     */
    public void setFlag(int i, boolean value) {
        world.getObject(i).setExplosionEnded(value);
    }
}

package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;

/**
 * A model instance with its Bullet body. A rigid body moves the instance through its motion
 * state; a plain collision object is placed once.
 */
public class BulletEntity extends BaseEntity {
    private final static Matrix4 tmpM = new Matrix4();
    public btCollisionObject body;
    private MotionState motionState;

    public BulletEntity(final Model model, final btRigidBody.btRigidBodyConstructionInfo bodyInfo, final float x, final float y, final float z) {
        this(model, new btRigidBody(bodyInfo), x, y, z);
    }

    public BulletEntity(final Model model, final btRigidBody.btRigidBodyConstructionInfo bodyInfo, final Matrix4 transform) {
        this(model, new btRigidBody(bodyInfo), transform);
    }

    public BulletEntity(final Model model, final btCollisionObject body, final float x, final float y, final float z) {
        this(model, body, tmpM.setToTranslation(x, y, z));
    }

    /**
     * The instance gets its own copy of transform. A rigid body reads its start position from the
     * motion state, which then keeps the instance in step with the simulation.
     */
    public BulletEntity(final Model model, final btCollisionObject body, final Matrix4 transform) {
        modelInstance = new ModelInstance(model, transform.cpy());
        this.transform = modelInstance.transform;
        this.body = body;
        if (body instanceof btRigidBody) {
            motionState = new MotionState(this.transform);
            ((btRigidBody) body).setMotionState(motionState);
        } else {
            body.setWorldTransform(this.transform);
        }
    }

    @Override
    public void dispose() {
        body.dispose();
        if (motionState != null) motionState.dispose();
        body = null;
        motionState = null;
    }

    /** Copies the body's transform to the model instance and back. */
    static class MotionState extends btMotionState {
        private final Matrix4 transform;

        MotionState(final Matrix4 transform) {
            this.transform = transform;
        }

        @Override
        public void getWorldTransform(final Matrix4 worldTrans) {
            worldTrans.set(transform);
        }

        @Override
        public void setWorldTransform(final Matrix4 worldTrans) {
            transform.set(worldTrans);
        }
    }
}

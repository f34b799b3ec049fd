package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * The BulletConstruction has a one to one relation with a {@link btRigidBody.btRigidBodyConstructionInfo} and btCollisionShape.
 */
public class BulletConstructor extends BaseWorld.Constructor<BulletEntity> {
    public btRigidBody.btRigidBodyConstructionInfo bodyInfo = null;
    public btCollisionShape shape = null;

    /**
     * Sizes a box shape from the model's bounding box, so the collision box matches the model's
     * full extents.
     */
    public BulletConstructor (Model model, float mass) {
        BoundingBox boundingBox = new BoundingBox();
        model.calculateBoundingBox(boundingBox);
        create(model, mass, boundingBox.getWidth(), boundingBox.getHeight(), boundingBox.getDepth());
    }

    private void create(Model model, float mass, btCollisionShape shape){
                this.model = model;
        this.shape = shape;
        // A negative mass leaves bodyInfo null, so construct builds a btCollisionObject from the
        // shape instead of a btRigidBody.
        if (shape != null && mass >= 0) {
            final Vector3 inertia;
            // A mass of exactly zero gets zero local inertia, which Bullet treats as a static
            // body.
            if (mass == 0) {
                inertia = Vector3.Zero;
            } else {
                // tmpV is a shared static scratch vector; it holds the inertia only until the
                // construction info below is built from it.
                shape.calculateLocalInertia(mass, tmpV);
                inertia = tmpV;
            }
            this.bodyInfo = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, inertia);
        }
    }

    public BulletConstructor (Model model, float mass, float width, float height, float depth) {
        create(model, mass, width, height, depth);
    }

    private void create(Model model, float mass, float width, float height, float depth ) {
        // btBoxShape takes half extents, so a width of 2 becomes 1 on the x axis.
        create(model, mass, new btBoxShape(tmpV.set(width * 0.5f, height * 0.5f, depth * 0.5f)));
    }

    public BulletConstructor (Model model, float mass, btCollisionShape shape) {
create(model, mass, shape);
    }

    /**
     * Like {@link #BulletConstructor(Model, float, btCollisionShape)}
     * but sets the mass to -1, which means a btCollisionObject will be created instead of a btRigidBody.
     */
    public BulletConstructor (Model model, btCollisionShape shape) {
        this(model, -1, shape);
    }

    /**
     * Like {@link #BulletConstructor(Model, float, float, float, float)}
     * but sets the mass to -1, which means a btCollisionObject will be created instead of a btRigidBody.
     */
    public BulletConstructor (Model model, float width, float height, float depth) {
        this(model, -1, width, height, depth);
    }

    /**
     * Like {@link #BulletConstructor(Model, float)}
     * but sets the mass to -1, which means a btCollisionObject will be created instead of a btRigidBody.
     */
    public BulletConstructor (Model model) {
        this(model, -1);
    }



    /**
     * Cleans up the construction info and collision shape.
     * Do not call this method if you passed in a collision shape yourself and still use it elsewhere.
     */
    @Override
    public void dispose () {
        if (bodyInfo != null) bodyInfo.dispose();
        if (shape != null) shape.dispose();
        // Nulling both fields makes a second dispose call do nothing.
        bodyInfo = null;
        shape = null;
    }

    /**
     * Creates a new instance of the {@link BulletEntity} class with the {@link Constructor#model} and {@link BulletConstructor#bodyInfo}.
     * If no {@link BulletConstructor#bodyInfo} was created but a {@link BulletConstructor#shape} is set, a btCollisionObject will be created
     * instead of a btRigidBody.
     */
    @Override
    public BulletEntity construct (float x, float y, float z) {
        // Every call creates a new collision object, but they all share this constructor's shape,
        // so the shape must outlive them.
        if (bodyInfo == null && shape != null) {
            final btCollisionObject obj = new btCollisionObject();
            obj.setCollisionShape(shape);
            return new BulletEntity(model, obj, x, y, z);
        } else {
            return new BulletEntity(model, bodyInfo, x, y, z);
        }
    }

    @Override
    public BulletEntity construct (Matrix4 transform) {
        if (bodyInfo == null && shape != null) {
            final btCollisionObject obj = new btCollisionObject();
            obj.setCollisionShape(shape);
            return new BulletEntity(model, obj, transform);
        } else {
            return new BulletEntity(model, bodyInfo, transform);
        }
    }

    private final static Vector3 tmpV = new Vector3();
}

package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.PerformanceCounter;

/**
 * A BaseWorld whose entities live in a Bullet collision world, stepped once per frame.
 */
public class BulletWorld extends BaseWorld<BulletEntity> {
    private final btCollisionConfiguration collisionConfiguration;
    private final btCollisionDispatcher dispatcher;
    private final btBroadphaseInterface broadphase;
    private final btConstraintSolver solver;
    public final btDynamicsWorld collisionWorld;
    public PerformanceCounter performanceCounter;
    /** Created on the first mode other than 0; null means nothing is drawn. */
    private DebugDrawer debugDrawer = null;

    public BulletWorld(final btCollisionConfiguration collisionConfiguration, final btCollisionDispatcher dispatcher,
                       final btBroadphaseInterface broadphase, final btConstraintSolver solver, final btDynamicsWorld world) {
        this.collisionConfiguration = collisionConfiguration;
        this.dispatcher = dispatcher;
        this.broadphase = broadphase;
        this.solver = solver;
        this.collisionWorld = world;
    }

    /**
     * The body's user value becomes the entity's index in entities, which the contact listener
     * reads back.
     */
    @Override
    public void add(final BulletEntity entity) {
        super.add(entity);
        if (entity.body instanceof btRigidBody)
            collisionWorld.addRigidBody((btRigidBody) entity.body);
        else
            collisionWorld.addCollisionObject(entity.body);
        entity.body.setUserValue(entities.size - 1);
    }

    /**
     * Steps the simulation by the frame's delta, in fixed steps of 1/60 s, at most five a frame.
     */
    @Override
    public void update() {
        if (performanceCounter != null) {
            performanceCounter.tick();
            performanceCounter.start();
        }
        collisionWorld.stepSimulation(Gdx.graphics.getDeltaTime(), 5, 1f / 60f);
        if (performanceCounter != null)
            performanceCounter.stop();
    }

    /**
     * The debug lines are drawn over the main pass only, not into the shadow map.
     */
    @Override
    public void render(final ModelBatch modelBatch, final Environment environment) {
        super.render(modelBatch, environment);
        if (environment != null && debugDrawer != null && debugDrawer.getDebugMode() > 0) {
            modelBatch.flush();
            debugDrawer.begin(modelBatch.getCamera());
            collisionWorld.debugDrawWorld();
            debugDrawer.end();
        }
    }

    public void setDebugMode(final int mode) {
        if (mode == 0 && debugDrawer == null)
            return;
        if (debugDrawer == null)
            collisionWorld.setDebugDrawer(debugDrawer = new DebugDrawer());
        debugDrawer.setDebugMode(mode);
    }

    /**
     * Entities go first, so their bodies are freed while the world that holds them still exists.
     */
    @Override
    public void dispose() {
        for (int i = 0; i < entities.size; i++) {
            final BulletEntity entity = entities.get(i);
            if (entity.body instanceof btRigidBody)
                collisionWorld.removeRigidBody((btRigidBody) entity.body);
            else
                collisionWorld.removeCollisionObject(entity.body);
        }
        super.dispose();
        collisionWorld.dispose();
        solver.dispose();
        broadphase.dispose();
        dispatcher.dispose();
        collisionConfiguration.dispose();
        if (debugDrawer != null) debugDrawer.dispose();
        debugDrawer = null;
    }
}

/*
 * Keeps named constructors and the entities they build. addConstructor registers a factory under a
 * key; add looks the key up, constructs an entity and appends it to the list; render draws that
 * list with a ModelBatch. dispose tears down entities first, then constructors.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

/** A base class for creating and managing a list of model instances.
 *
 */
public class BaseWorld<T extends BaseEntity> implements Disposable  {


    /** A BaseWorld.Constructor is responsible for creating a derived BaseEntity class for a certain Model */
    public static abstract class Constructor<T extends BaseEntity> implements Disposable {
        /** The default or original model from which a ModelInstance is constructed */
        public Model model = null;
        /** Construct a BaseEntity instance */
        public abstract T construct(final float x, final float y, final float z);
        /**
         * Builds an entity placed by a whole transform instead of a position.
         */
        public abstract T construct(final Matrix4 transform);
    }

    /**
     * Keyed by name; putting an existing key replaces its constructor.
     */
    private final ObjectMap<String, Constructor<T>> constructors = new ObjectMap<String, Constructor<T>>();
    protected final Array<T> entities = new Array<T>();
    /**
     * Distinct models, compared by identity, gathered from registered constructors; dispose only
     * clears this list and does not dispose them.
     */
    private final Array<Model> models = new Array<Model>();

    public void addConstructor(String key, Constructor<T> constructor) {
        constructors.put(key, constructor);
        if (constructor.model != null && !models.contains(constructor.model, true))
            models.add(constructor.model);
    }
    public Constructor<T> getConstructor(String key) {
        return constructors.get(key);
    }

    public void add(T entity) {
        entities.add(entity);
    }
    public T add(String type, float x, float y, float z) {
        // An unregistered type makes get return null, so this throws NullPointerException before
        // anything is added.
        T entity = constructors.get(type).construct(x, y, z);
        add(entity);
        return entity;
    }
    public T add(String type, Matrix4 transform) {
        T entity = constructors.get(type).construct(transform);
        add(entity);
        return entity;
    }
    public void update() {

    }
    public void render(final ModelBatch modelBatch, final Environment environment) {
        render(modelBatch, environment, entities);
    }

    public void render(final ModelBatch modelBatch,
                       final Environment environment,
                       final Iterable<T> entities) {
        // A null environment draws only entities whose shadow flag is set, so Board's room and net
        // are skipped; with an environment every entity is drawn.
        if (environment == null) {
            for (final T entity : entities) {
                if (entity.shadow)
                    modelBatch.render(entity.modelInstance,environment );
            }

        }
        else {
            for (final T entity : entities) {
                modelBatch.render(entity.modelInstance, environment);

            }
        }
    }

    public void render(final ModelBatch modelBatch, final Environment environment,
                       final T entity) {
            modelBatch.render(entity.modelInstance, environment);


    }




    @Override
    public void dispose() {
        // Entities are disposed before the constructors that built them.
        for (int i = 0; i < entities.size; i++)
            entities.get(i).dispose();
        entities.clear();
        for (Constructor<T> ctor : constructors.values())
            ctor.dispose();
        constructors.clear();
        models.clear();
    }


}

/*
 * Base for drawable entities: holds a model instance, its transform, a shadow flag and a colour
 * that setColor pushes into the instance's materials.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

public abstract class BaseEntity implements Disposable {
    public ModelInstance modelInstance;
    public Matrix4 transform;
    private Color color = new Color(1,1,1,1);
    public boolean shadow = true;
    /**
     * Returns the stored Color itself; changing it directly does not touch the materials.
     */
    public Color getColor() {
        return this.color;
    }
    public boolean isShadow() {
        return this.shadow;
    }

    public void setColor(final Color color) {
        setColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Copies the colour into the stored value and into each material's diffuse ColorAttribute;
     * materials without one stay as they are, and while modelInstance is null only the stored
     * value changes.
     */
    public void setColor(final float r, final float g, final float b, final float a) {
        color.set(r, g, b, a);
        if (modelInstance != null) {
            for (Material m : modelInstance.materials) {
                ColorAttribute c = (ColorAttribute) m.get(ColorAttribute.Diffuse);
                if (c != null)
                    c.color.set(r, g, b, a);
            }
        }
    }
}

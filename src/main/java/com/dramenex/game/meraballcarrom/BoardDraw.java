/*
 * Shows a 12 by 8 sprite centred on the origin for up to five seconds: setVisible(true) restarts
 * the timer, update adds frame time and hides it once past 5, and draw renders it only while
 * visible.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class BoardDraw {

    private boolean visible= false;
    private float time = 0;
    /**
     * Loaded when the object is created, so a graphics context must already exist; dispose frees
     * it.
     */
    private final Texture tex = new Texture("bd.png");
    private final Sprite spDraw = new Sprite(tex);

    public BoardDraw() {
        spDraw.setSize(12F, 8F);
        spDraw.setPosition(-6F, -4F);
    }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean on) {
        this.visible=on;
        if (on) {
            time = 0;
        }
    }

    public void update(float delta) {
        if (visible) {
            time += delta;
            if (time > 5) {
                visible=false;
            }
        }
    }


    public void draw(final SpriteBatch batch) {
        if (visible) {
            spDraw.draw(batch);
        }
    }

    public void dispose() {
        tex.dispose();
    }
}

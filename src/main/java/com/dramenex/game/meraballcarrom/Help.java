/*
 * Shows a full-screen help image for up to 15 seconds of update time. setSize builds a camera
 * whose shorter side is 50 units and sizes the sprite to fill it, so it must run before draw. show
 * restarts the timer, and update hides the image once the time runs out.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Help {
    private boolean isDisplayed = false;
    private float time = 0;
    private Texture tex =  new Texture("help.png");
    private Sprite spHelp = new Sprite(tex);
    private OrthographicCamera camera;
    private SpriteBatch batch;

    public Help() {
        float width = 50F, height = 50F;
        spHelp.setSize(width, height);
        spHelp.setPosition(width/-2, height/-2);
        batch = new SpriteBatch();
    }

    /**
     * For an 800 by 480 window the width is 800/480*50, about 83.3, so the view is 83.3 by 50. The
     * camera is centred on the origin, which is why the sprite is offset by half its size.
     */
    public void setSize(float width1, float height1) {
        if (width1 > height1) {
            float height = 50F;

            float w = width1/height1*height;
            camera = new OrthographicCamera(w,height);
            spHelp.setSize(w, height);
            spHelp.setPosition(w/-2, height/-2);

        } else {
            float width = 50F;
            float h = height1/width1*width;

            camera = new OrthographicCamera(width,h);
            spHelp.setSize(width, h);
            spHelp.setPosition(width/ -2, h/-2);
        }
        camera.update();
    }

    public void update(float delta) {
        if (isDisplayed) {
            time +=delta;
            // Time only adds up while the image is shown, so time spent hidden does not count.
            if (time > 15f) {
                isDisplayed = false;
            }
        }
    }

    public void show() {
        time = 0;
        isDisplayed = true;
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public void draw() {
        if (isDisplayed) {
            batch.setProjectionMatrix(camera.combined);

            batch.begin();
            spHelp.draw(batch);
            batch.end();
        }
    }

    public void dispose() {
        tex.dispose();
        batch.dispose();
    }

}

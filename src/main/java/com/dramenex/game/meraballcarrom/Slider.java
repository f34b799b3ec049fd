/*
 * Draws a horizontal slider in its own world units and maps the button's position to a value
 * between min and max. setSize(int, int) builds the camera and lays out the track, and setRange
 * sets the value scale. Touch code calls clicked to test for a grab on the button and dragTo to
 * move it, and getValue reads the position back. setSize must run before setRange, render, clicked
 * and dragTo, since they use the track width or the camera it sets.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Slider {
    private final Texture txSlider;
    private final Texture txButton;
    private final Sprite spSlider;
    private final Sprite spButton;
    private final SpriteBatch spBatch;
    /**
     * Hit area for dragging: the track is inset by half a button at each end and stretched to
     * about a button's height, so the button centre never leaves the drawn bar.
     */
    private final Rectangle rcSlider;
    private final float BUTTON_SIZE = 3;
    private final float SLIDER_HEIGHT = 1.75f;
    private final float SLIDER_WIDTH = 30f;
    private float min = 0, max = 0, value = 0;
    private OrthographicCamera camera;
    private Vector3 pos = new Vector3();
    private Vector3 temp1= new Vector3();

    /**
     * btnX is the button's centre in world units; tic is world units per value unit.
     */
    float topBtn = 0, left = 0, range = 0, tic = 0, btnX = 0;
    Vector2 tv= new Vector2();
    public Slider(float x, float y) {
        super();
        left = x;
        // button is vertically centred on the slider bar
        topBtn = y - (BUTTON_SIZE - SLIDER_HEIGHT)/2;
        txSlider = new Texture("slider2.png");
        txButton = new Texture("btn.png");
        spSlider = new Sprite(txSlider);
        spButton = new Sprite(txButton);
        spButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        spSlider.setSize(SLIDER_WIDTH, SLIDER_HEIGHT);
        spSlider.setPosition(x, y);
        spButton.setPosition(x, topBtn);
        spBatch = new SpriteBatch();
        rcSlider = new Rectangle();
        Rectangle rc = spSlider.getBoundingRectangle();
        rcSlider.x = rc.x + BUTTON_SIZE/2;
        rcSlider.y = rc.y - BUTTON_SIZE/4;
        rcSlider.width = rc.width - BUTTON_SIZE;
        rcSlider.height = BUTTON_SIZE;
        btnX = rcSlider.x;
    }

    public void setSize(float width, float height){

    }
    public void setSize(int width, int height){
        // The view is 40 units wide and as tall as the window's aspect ratio needs. For 480 by 800
        // it is about 66.7 high, so the bar's bottom edge sits 6 units below the top at y 27.3 and
        // spans x -15 to 15 around the centred camera.
        float h1 = (float)height/width*40.f;
        camera = new OrthographicCamera(40f, h1);
        float top = h1/2 - 6;
        topBtn = top - (BUTTON_SIZE - SLIDER_HEIGHT)/2;

        spSlider.setPosition(-1 * SLIDER_WIDTH/2, top);
        spButton.setPosition(-1 * SLIDER_WIDTH/2, topBtn);
        left = -1 * SLIDER_WIDTH/2;

        Rectangle rc = spSlider.getBoundingRectangle();
        rcSlider.x = rc.x + BUTTON_SIZE/2;
        rcSlider.y = rc.y - BUTTON_SIZE/4;
        rcSlider.width = rc.width - BUTTON_SIZE;
        rcSlider.height = BUTTON_SIZE;
        btnX = rcSlider.x;
    }

    public void setRange(float _min, float _max){
        max= _max;
        min= _min;
        range = max - min;
        // The track is 30 - 3 = 27 units long, so a range of 0 to 100 gives a tic of 0.27.
        tic = rcSlider.width/range;
    }

    public float getValue() {
        // Reverses tic: the button's offset from the track start, divided by tic, plus min. For
        // example 13.5 units in on a 0 to 100 range reads 50.
        return min + (btnX - rcSlider.x)/tic;
    }

    /**
     * Puts the button back at the start of the track, so getValue gives min again.
     */
    public void reset() {
        spButton.setPosition(left, topBtn);
        btnX = rcSlider.x;
    }

    public void render() {
        camera.update();
        spBatch.setProjectionMatrix(camera.combined);
        spBatch.begin();
        spSlider.draw(spBatch);
        spButton.draw(spBatch);
        spBatch.end();
    }

    public void dispose() {
        txSlider.dispose();
        txButton.dispose();
        spBatch.dispose();
    }

    public boolean clicked(int x1, int y1) {
        temp1.set(x1, y1, 0);
        // unproject turns window pixels, where y grows downward, into world coordinates before the
        // hit test.
        pos.set(camera.unproject(temp1));
        if (spButton.getBoundingRectangle().contains(pos.x, pos.y)) {
            return true;
        }
        return false;
    }

    public void dragTo(int x1, int y1) {
        temp1.set(x1, y1, 0);
        pos.set(camera.unproject(temp1));
        // Drags outside the hit area are ignored rather than clamped, so btnX stays on the track
        // and getValue stays between min and max.
        if (rcSlider.contains(pos.x, pos.y)) {
            btnX = pos.x;
            spButton.setPosition(btnX - BUTTON_SIZE/2, topBtn);
        }
    }

}

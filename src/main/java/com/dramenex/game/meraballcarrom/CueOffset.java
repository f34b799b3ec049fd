/*
 * Draws a cue-ball spin selector, a ball sprite centred on the origin with a small dot the player
 * drags, and reports the dot's displacement as a shot offset. setCamera must be called before
 * touched or dragTo, because both unproject screen coordinates through that camera.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CueOffset {
	private static final float BALL_SIZE = 30;
	private static final float DOT_SIZE = 2.5f;
	private static final float HALF_DOT_SIZE = DOT_SIZE * 0.5f;
	private static final float HALF_BALL_SIZE = BALL_SIZE * .5f;
	Texture tex;
	Texture texDot;
	Sprite spOffset;
	Sprite spDot;
	OrthographicCamera camera;
	Vector3 pos = new Vector3();
	Vector3 center = new Vector3();

	float cx;

	public CueOffset(float x, float y) {
		tex = new Texture("lightmask.png");
		texDot = new Texture("dot.png");
		spOffset = new Sprite(tex);
		spDot = new Sprite(texDot);

		spOffset.setSize(BALL_SIZE, BALL_SIZE);
		// Placing the sprite at minus half its size centres it on (0,0), so center is the origin.
		spOffset.setPosition(-HALF_BALL_SIZE, -HALF_BALL_SIZE);
		spDot.setSize(DOT_SIZE, DOT_SIZE);

		Vector2 dotPos = spOffset.getBoundingRectangle().getCenter(new Vector2());

		spDot.setPosition(dotPos.x - HALF_DOT_SIZE, dotPos.y - HALF_DOT_SIZE);
		center.x = dotPos.x;
		center.y = dotPos.y;
		center.z = 0;
	}

	public void setCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public void reset() {
		spDot.setPosition(center.x - HALF_DOT_SIZE, center.y - HALF_DOT_SIZE);
	}

	public boolean touched(float x, float y) {
		pos.set(camera.unproject(new Vector3(x, y, 0)));
		return spOffset.getBoundingRectangle().contains(pos.x, pos.y);
	}

	public void dragTo(float x, float y) {
		pos.set(camera.unproject(new Vector3(x, y, 0)));
		// Clearing z keeps dst planar, and the dot moves only while the pointer is within 15 - 2.5
		// - 1.25 = 11.25 units of the centre; beyond that, the dot stays where it last was.
		pos.z = 0;

		// keep the dot well inside the ball outline
		if (center.dst(pos) <= HALF_BALL_SIZE - DOT_SIZE - HALF_DOT_SIZE)
			spDot.setPosition(pos.x - HALF_DOT_SIZE, pos.y - HALF_DOT_SIZE);
	}

	public Vector2 getOffset() {
		Rectangle round = spOffset.getBoundingRectangle();
		Rectangle dot = spDot.getBoundingRectangle();
		Vector2 center1 = new Vector2();
		Vector2 center2 = new Vector2();
		round.getCenter(center1);
		dot.getCenter(center2);

		// Snaps tiny vertical float noise to exactly zero.
		if (Math.abs(center2.y) < 0.01)
			center2.y = 0;
		// The result points opposite the drag, at half scale; for example, a dot at (10,0) gives
		// (-5,0).
		return center1.sub(center2).scl(0.5f);
	}

	public void draw(SpriteBatch batch) {
		spOffset.draw(batch);
		spDot.draw(batch);
	}

	public void dispose() {
		tex.dispose();
		texDot.dispose();
	}
}

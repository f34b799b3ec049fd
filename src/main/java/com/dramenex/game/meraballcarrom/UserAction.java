/*
 * Draws a row of tappable icon buttons in a fixed overlay camera and maps touches to them.
 * setScreenSize must run before render or actionClick, because it creates the camera and moves the
 * buttons to the top edge. Actions are addressed by a 1-based index that follows their order in
 * the constructor. A disabled action draws its gray sprite, and actionClick skips it.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class UserAction {
	public static final int ACTION_RESET = 1;
	public static final int ACTION_ROTATE = 2;
	public static final int ACTION_PLAY1 = 3;
	public static final int ACTION_PLAY2 = 4;
	public static final int ACTION_PLAY3 = 5;
	public static final int ACTION_PLAY4 = 6;
	public static final int ACTION_EXIT = 7;
	
	
	
	private OrthographicCamera camera;
	final float left = 2.0f;
	float hy=0.0f;
	float spSize=30f;
	int noPlayers=2;
	int playerPlaying = 0;
	
	private final Vector3 pos = new Vector3();
	private final Vector3 pos1 = new Vector3();
	
	SpriteBatch batch = new SpriteBatch();
	Sprite spriteNewGame = new Sprite();
	Array<Rectangle> actionPos = new Array<Rectangle>();
	Array<Integer> actionClickable = new Array<Integer>();
	Array<Action> actions = new Array<Action>();
	public UserAction(){
		// The x and y given here are replaced by setScreenSize. The order of these adds fixes
		// indices 1 to 3.
		actions.add(new Action(10,18,"exit.png","exit.png",1.5f,1.5f));
		actions.add(new Action(-11,18,"roll.png","rolld.png",1.5f,1.5f));
		actions.add(new Action(-8,18,"circle.png","circled.png",1.5f,1.5f));
		
		
			
	}
	public void setPlayerPlaying(int playerPlaying){
		this.playerPlaying = playerPlaying;
	}
	public void setNoPlayers(int noPlayers){
		this.noPlayers = noPlayers;
	}

	public void render(){
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		for (Action action : actions) {
			action.render(batch);
		}
		batch.end();
	}
	// Returns the 1-based index of the enabled action under the touch point, or 0 if none.
	public int actionClick(float screenX,float screenY){
		pos.set(screenX, screenY, 0);
        // unproject turns touch pixels, with y pointing down, into camera world units so they can
        // be compared with the sprite bounds.
        pos1.set(camera.unproject(pos));
		int i=1;
		for (Action a : actions){
			if(a.isEnabled() && a.click(pos1.x,pos1.y) )
				return i;
			// Disabled actions still advance i, so each action keeps the same index.
			i++;
		}		
		return 0;
	}
	public boolean isActionEnabled(int action){
		if(action < 1 || action > actions.size)
			return false;
		return actions.get(action-1).isEnabled();
	}
	public void setActionEnabled(int action, boolean enabled){
		if(action < 1 || action > actions.size)
			return;
		actions.get(action-1).setEnabled(enabled);
	}
	
	public void setScreenSize(int width, int height){
		float wry =400f;
		// The viewport is always 400 units wide and its height follows the aspect ratio. For
		// example, 480x800 gives wy ≈ 666.7 and hy ≈ 333.3.
		float wy = (float)height/width*wry;
		float hy= wy/2.0f;
		camera = new OrthographicCamera(wry,wy);
		float camLeft = 200f;
		// The camera is centred on the origin, so x runs from -200 to 200. The exit icon's left
		// edge sits at 162.5 and its top 3.75 below the screen top.
		actions.get(0).setPosition(camLeft-1.25f*spSize, hy-spSize*1.125f);
		actions.get(1).setPosition(-(camLeft-0.5f*spSize), hy-spSize*1.125f);
		actions.get(2).setPosition(-(camLeft-2.0f*spSize), hy-spSize*1.125f);
	}
	public void dispose(){
		batch.dispose();
		for(Action action : actions){
			action.tex.dispose();
			// texGray exists only when a gray path was given.
			if(action.texGray!=null)
				action.texGray.dispose();
		}
	}
	class Action {
		Texture tex;
		Texture texGray;
		Sprite sprite, spDisabled;
		boolean enabled;
		public Action(float x, float y,String path, String pathGray, float width, float height) {
			tex = new Texture(path);
			// An empty gray path leaves spDisabled null, so a disabled action draws nothing.
			if(!pathGray.isEmpty()){
				texGray = new Texture(pathGray);				
				spDisabled = new Sprite(texGray);
			}
			sprite = new Sprite(tex);
			sprite.setSize(spSize, spSize);
			if(spDisabled!=null)
				spDisabled.setSize(spSize, spSize);
			sprite.setPosition(x, y);			
			if(spDisabled!=null)
				spDisabled.setPosition(x,y);
			enabled = true;
		}
		private void setPosition(float x, float y) {
			sprite.setPosition(x, y);
			if(spDisabled!=null)
				spDisabled.setPosition(x, y);
			
		}
		public boolean click(float x, float y) {
			// Only the enabled sprite is tested; both sprites share the same position and size.
			return sprite.getBoundingRectangle().contains(x,y);			
		}
		public void setEnabled(boolean enabled){
			this.enabled = enabled;
		}
		public boolean isEnabled(){
			return enabled;
		}	
		
		public void render(SpriteBatch batch) {
			if(enabled){
				sprite.draw(batch);
			}
			else{
				if(spDisabled!=null)
					spDisabled.draw(batch);
			}
		}
	}
}

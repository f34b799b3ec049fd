/*
 * Holds process-wide settings and the shared sound player behind one eagerly created instance
 * reached through getInstance. The player is created on the first play, and disposeSound drops it,
 * so the next play loads every clip again.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Preferences;

public class Globals {
    private boolean serveEnded = false;
    private static Globals globals = new Globals();
    /**
     * Score reads this to decide whether to double its font size.
     */
    private boolean runOnDesktop = true;
    private boolean showHelp = true;
    private boolean visualiseCollision = true;
    private Preferences preferences = null;
    private boolean playSound = true;
    private GameSound gameSounds = null;

    private Globals() {
    }

    public void setServeEnded(boolean item){
        serveEnded = item;
    }

    public  boolean isServeEnded( ){
        return serveEnded;
    }

    public static Globals getInstance() {
        return globals;
    }

    public void setRunOnDesktop(boolean item) {
        runOnDesktop = item;
    }

    public boolean getRunOnDesktop() {
        return runOnDesktop;
    }

    public void setPlaySound(boolean item) {
        playSound = item;
    }

    /**
     * The clips are loaded on the first call even when sound is off, so the loading cost is paid
     * whatever the flag says.
     */
    public void playSound(int i) {
        if (gameSounds == null) {
            gameSounds = new GameSound();
        }

            if (playSound) {
                gameSounds.play(i);
            }
    }

    public void playSound(int i, float d) {
        if (gameSounds == null) {
            gameSounds = new GameSound();
        }
        if (playSound) {
            gameSounds.play(i, d);
        }
    }

    public void disposeSound() {
        if (gameSounds!= null) {
            gameSounds.dispose();
        }
        gameSounds = null;
    }

    public void prepareSounds() {
        // Loads the clips now instead of on the first playSound call.
        gameSounds = new GameSound();
    }

    public void dispose(){
        disposeSound();
    }
}

/*
 * Loads the sound effects once and plays them by event code, optionally with a volume scaled by
 * distance. The constructor fills sounds in the same order as files, so the clip for code N is
 * always at index N. Events without a clip keep a null slot and stay silent.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

public class GameSound {
    public static final int SOUND_PLAYED = 0;
    public static final int SOUND_BALL_HIT_BALL = 1;
    public static final int SOUND_BALL_DROPPED = 2;
    public static final int SOUND_BALL_HIT_FRAME = 3;
    public static final int SOUND_QUEEN_DROPPED = 4;
    public static final int SOUND_COVER_DROPPED = 5;
    public static final int SOUND_STRICKER_DROPPED = 6;
    public static final int SOUND_QUEEN_RETURNED = 7;
    public static final int SOUND_DUE_PAID = 8;
    public static final int SOUND_BOARD_FINISHED = 9;
    public static final int SOUND_GAME_STARTED = 10;
    public static final int SOUND_OPPONENT_BALL_DROPPED = 11;

    private final static String PATH = "sounds/";

    /**
     * An empty name marks an event with no clip; the constructor stores null for it so the indexes
     * still line up with the constants.
     */
    String[] files= {"", "BHB", "BD", "BHF", "QD", "", "SD", "", "DP", "BF", "GS", ""};
    Array<Sound> sounds =new Array<Sound>();

    public GameSound() {

        for (int i = 0; i < files.length; i++) {
            if(files[i].length() > 0)
            {
                Sound sound = Gdx.audio.newSound(Gdx.files.internal(PATH + files[i] +".ogg"));
                sounds.add(sound);
            }
            else{
                sounds.add(null);
            }
        }
    }

    public void play(int i) {
        Sound sound = sounds.get(i);
        if (sound != null){
            // Stopping first cuts off any running instances of this clip, so quick repeats restart
            // it instead of overlapping.
            sound.stop();
            sound.play(1f);
        }
    }

    public void play(int i, float dist) {
        Sound sound = sounds.get(i);
        if (sound != null){
            sound.stop();
            // Volume grows with distance up to 75: dist 30 gives 0.4, and dist 150 is capped at 1.
            // At dist 4 or below the clip is stopped but not replayed.
            float f = dist/75;
            if (f > 1)
                f = 1;
            if (dist > 4) {
                sound.play(f);
            }
        }
    }

    public void dispose() {
        for(Sound s: sounds) {
            if (s !=null) {
                s.dispose();
            }
        }
        sounds.clear();
    }

}

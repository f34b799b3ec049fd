/*
 * Checks the help screen the app opens with: while it shows, ball 5 stays still over ten frames;
 * another 12 seconds keeps it up and 3.5 more ends it. After that the ball moves and the settings
 * dialog takes the input. A fresh Help is then drawn into a small landscape frame buffer to check
 * that it fills that shape.
 */
package com.dramenex.game.meraballcarrom;

import static com.dramenex.game.meraballcarrom.DesktopGame.call;
import static com.dramenex.game.meraballcarrom.DesktopGame.frames;
import static com.dramenex.game.meraballcarrom.DesktopGame.position;
import static com.dramenex.game.meraballcarrom.DesktopGame.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpShowsFifteenSecondsWithPhysicsFrozenThenTheSettings() throws Exception {
        MeraBallCarrom game = DesktopGame.launch();
        frames(3);
        // Ball 5's position, read through call, is compared after frames pass to tell whether
        // physics is stepping.
        Vector3 start = call(() -> position(5));
        frames(10);
        run(() -> {
            assertEquals(start, position(5));
            game.help.update(12f);
            assertTrue(game.help.isDisplayed());
            game.help.update(3.5f);
            assertFalse(game.help.isDisplayed());
        });
        frames(10);
        run(() -> {
            assertNotEquals(start, position(5));
            assertTrue(game.gameSetting);
            assertSame(game.gsd, Gdx.input.getInputProcessor());

            Help help = new Help();
            FrameBuffer landscape = new FrameBuffer(Pixmap.Format.RGBA8888, 160, 90, false);
            landscape.begin();
            // Cleared to opaque black, which getPixel reads as 0x000000ff, so any pixel still that
            // colour was not drawn by the help.
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            help.setSize(160, 90);
            help.show();
            help.draw();
            Pixmap shown = Pixmap.createFromFrameBuffer(0, 0, 160, 90);
            landscape.end();
            // Samples the centre and points near two opposite corners.
            for (int[] at : new int[][]{{80, 45}, {2, 2}, {157, 87}})
                assertNotEquals("help covers a landscape view", 0x000000ff, shown.getPixel(at[0], at[1]));
            shown.dispose();
            landscape.dispose();
            help.dispose();
        });
    }
}

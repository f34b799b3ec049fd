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
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpShowsFifteenSecondsWithPhysicsFrozenThenTheSettings() throws Exception {
        MeraBallCarrom game = DesktopGame.launch();
        frames(3);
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
        });
    }
}

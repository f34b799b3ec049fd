/*
 * Quits the desktop game through the settings dialog's quit button and checks that the game thread
 * ends, the preferences file holds the name and switch set just before, and the world, both
 * batches and the sounds are released. The game is the one DesktopGame starts once per JVM, so
 * after this test its thread has ended.
 */
package com.dramenex.game.meraballcarrom;

import static com.dramenex.game.meraballcarrom.DesktopGame.click;
import static com.dramenex.game.meraballcarrom.DesktopGame.frames;
import static com.dramenex.game.meraballcarrom.DesktopGame.played;
import static com.dramenex.game.meraballcarrom.DesktopGame.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DisposeTest {
    @Test
    public void quitDisposesTheGameAndSavesThePreferences() throws Exception {
        MeraBallCarrom game = DesktopGame.launch();
        run(() -> {
            // The help overlay is advanced as startPlaying does, and sounds are loaded again so
            // that quitting has some recorded sounds to dispose.
            game.help.update(16f);
            Globals.getInstance().prepareSounds();
            game.gsd.setPlayerName(0, "Zed");
            game.gsd.setShowHelp(false);
        });
        frames(2);
        click(game.gsd.quit);
        // Waits up to 30 s for the application loop to end after the quit click.
        DesktopGame.thread.join(30000);
        assertFalse(DesktopGame.thread.isAlive());

        Properties saved = new Properties();
        // The preferences are read back as an XML properties file under the home directory.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".prefs/MBCScore"))) {
            saved.loadFromXML(in);
        }
        assertEquals("Zed", saved.getProperty("P1"));
        // P4 was never set, so it keeps its default name; SH holds the show-help switch turned off
        // above.
        assertEquals("Player4", saved.getProperty("P4"));
        assertEquals("true", saved.getProperty("PS"));
        assertEquals("false", saved.getProperty("SH"));
        // Dispose sets these fields to null, which is how the test sees that each was released.
        assertNull(game.world);
        assertNull(game.modelBatch);
        assertNull(game.shadowBatch);
        assertTrue(played.contains("BD disposed"));
    }
}

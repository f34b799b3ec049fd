/*
 * Drives the running desktop game through its touch input, dialog clicks and frame loop, and
 * checks each job a player meets: the opening layout of the balls, the settings dialog, dragging
 * the striker, aiming, shooting with the slider, spin, the roll button, pocketing, passing the
 * turn, a drawn board, muted sounds and the physics debug lines. Before each test
 * DesktopGame.startPlaying brings the shared game to a fresh start with its balls at rest, and the
 * record of played sounds is emptied. Work on game state runs on the game thread through run and
 * call, and settle waits until the balls stop and the game has handled the shot's end.
 */
package com.dramenex.game.meraballcarrom;

import static com.dramenex.game.meraballcarrom.DesktopGame.ball;
import static com.dramenex.game.meraballcarrom.DesktopGame.button;
import static com.dramenex.game.meraballcarrom.DesktopGame.call;
import static com.dramenex.game.meraballcarrom.DesktopGame.click;
import static com.dramenex.game.meraballcarrom.DesktopGame.frames;
import static com.dramenex.game.meraballcarrom.DesktopGame.place;
import static com.dramenex.game.meraballcarrom.DesktopGame.played;
import static com.dramenex.game.meraballcarrom.DesktopGame.position;
import static com.dramenex.game.meraballcarrom.DesktopGame.run;
import static com.dramenex.game.meraballcarrom.DesktopGame.screen;
import static com.dramenex.game.meraballcarrom.DesktopGame.settle;
import static com.dramenex.game.meraballcarrom.DesktopGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The jobs of the running game, each through its input or the frame loop, as a player meets them. */
public class GameJobsTest {
    /**
     * The height at which a ball's body rests on the board; the tests read a y below 4 as a ball
     * fallen into a pocket.
     */
    static final float REST = 6.94f;
    MeraBallCarrom game;

    @Before
    public void startPlaying() throws Exception {
        game = DesktopGame.startPlaying();
        // Sounds caused by the start itself are dropped, so each test sees only those its own
        // actions cause.
        played.clear();
    }

    @Test
    public void startLaysTheTwentyBallsToRestOnTheBoardInTheirOrder() throws Exception {
        run(() -> {
            // Five entities come before the twenty balls, so ball(i) is entity 5 + i, and each
            // ball's body carries i + 1 as its second user index.
            assertEquals(25, game.world.entities.size);
            for (int i = 0; i < 20; i++) {
                Vector3 p = position(i);
                assertEquals(i + 1, ball(i).body.getUserIndex2());
                assertEquals("ball " + i, REST, p.y, 0.05f);
                float r = (float) Math.hypot(p.x, p.z);
                // The queen sits at the centre of the board.
                if (i == 1) assertEquals(0, r, 0.2f);
                // Coins 2-4 and 11-13 lie on the inner ring at radius 1.875, the other twelve
                // between 3.2 and 3.8; for ball 12, (12 - 2) % 9 = 1, so inner ring, and for ball
                // 5 it is 3, so outer.
                if (i > 1 && (i - 2) % 9 < 3) assertEquals("ball " + i, 1.875f, r, 0.05f);
                if (i > 1 && (i - 2) % 9 > 2) assertTrue("ball " + i, r > 3.2f && r < 3.8f);
            }
            Vector3 striker = position(0);
            // The first player's striker lies in the strip near z = -13, within 9.6 of the centre
            // line.
            assertTrue(striker.z >= -13.8f && striker.z <= -12.4f && Math.abs(striker.x) <= 9.6f);
        });
    }

    @Test
    public void settingsDialogStartsAFourPlayerGameWithTheChosenNamesAndBreaker() throws Exception {
        // Button 1 brings up the settings dialog, which then owns the input.
        run(() -> tap(button(1)));
        frames(2);
        GameSettingDialog gsd = game.gsd;
        assertTrue(call(() -> game.gameSetting && Gdx.input.getInputProcessor() == gsd));
        // After clicking np4 and cb2, the game must have four players with player index 1 to play.
        click(gsd.np4);
        click(gsd.cb2);
        click(gsd.textFieldp2);
        run(() -> {
            gsd.textFieldp2.setText("");
            // Typing goes through the dialog's keyTyped; the twelve-letter name is kept as its
            // first ten letters.
            for (char c : "Maximilianus".toCharArray()) gsd.keyTyped(c);
        });
        click(gsd.ok);
        frames(2);
        settle();
        run(() -> {
            assertFalse(game.gameSetting);
            assertSame(game, Gdx.input.getInputProcessor());
            assertEquals(4, game.score.noPlayers);
            assertEquals("Maximilian", game.score.playerNames[1]);
            assertEquals(1, game.score.playerPlaying);
            Vector3 striker = position(0);
            // With player index 1 to play, the striker strip turns to x near -13, a quarter turn
            // from the first player's strip.
            assertTrue(striker.x >= -13.8f && striker.x <= -12.2f && Math.abs(striker.z) <= 9.6f);
        });
    }

    @Test
    public void startAfterTheExitButtonBeginsANewGame() throws Exception {
        run(() -> {
            // Marking a shot as played makes the game judge the board when the balls stop, as
            // after a real strike.
            game.shotPlayed = true;
            // A coin dropped from this point above the corner falls into the pocket and plays BD
            // at volume 1.0.
            place(2, 15.6f, 7.5f, 15.6f);
        });
        settle();
        assertTrue(played.contains("BD 1.0"));
        // A new game through the exit button puts coin 2 back on its ring, so pocketing it again
        // is reported again.
        DesktopGame.startPlaying();
        played.clear();
        run(() -> {
            assertEquals(1.875f, Math.hypot(position(2).x, position(2).z), 0.05f);
            game.shotPlayed = true;
            place(2, 15.6f, 7.5f, 15.6f);
        });
        settle();
        assertTrue("a coin pocketed in the last game counts again", played.contains("BD 1.0"));
    }

    @Test
    public void preferencesFillTheDialogWithDefaultsForMissingKeys() throws Exception {
        run(() -> {
            Preferences scores = Gdx.app.getPreferences("MBCScore");
            scores.clear();
            scores.putString("P2", "Bea");
            scores.putBoolean("SH", false);
            scores.flush();
            // resize rebuilds the settings dialog, which reads the store afresh: missing keys give
            // Player1 to Player4 and sounds on, while the stored P2 and SH come through.
            game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            assertEquals("Player1", game.gsd.getPlayerName(0));
            assertEquals("Bea", game.gsd.getPlayerName(1));
            assertEquals("Player4", game.gsd.getPlayerName(3));
            assertTrue(game.gsd.playSounds());
            assertFalse(game.gsd.getShowHelp());
            // The store is emptied again so later tests start from defaults.
            scores.clear();
            scores.flush();
        });
    }

    /** The touch that lands a dragged striker on (x, z) of the board. */
    Vector2 strikerDrop(float x, float z) {
        // A dragged striker lands at the touch point scaled by 1 - factor, so the touch aims at
        // the target divided by that; with factor 0.2, a drop at x = 5 needs a touch over x =
        // 6.25.
        float keep = 1 - game.factor;
        return screen(new Vector3(x / keep, 0, z / keep));
    }

    boolean dragStriker(float x, float z) {
        Vector2 at = screen(position(0));
        game.touchDown((int) at.x, (int) at.y, 0, 0);
        assertTrue(game.strickerDragging);
        Vector2 to = strikerDrop(x, z);
        game.touchDragged((int) to.x, (int) to.y, 0);
        // A drag to a spot the striker may not take sets errorPos; the returned value tells the
        // caller whether the move was refused.
        boolean refused = game.aimDir.errorPos;
        game.touchUp((int) to.x, (int) to.y, 0, 0);
        return refused;
    }

    @Test
    public void strikerMovesOnlyWithinItsStripAndNotOntoABall() throws Exception {
        // A move along the strip is accepted and the striker stays where it was dropped.
        run(() -> assertFalse(dragStriker(5, -13)));
        Vector3 kept = call(() -> position(0));
        assertEquals(5, kept.x, 0.2f);
        assertEquals(-13, kept.z, 0.2f);
        frames(1);
        // (0, -8) lies off the strip, and (-5, -13) is taken once coin 5 is put there, so both
        // drags are refused and the striker stays at the accepted spot.
        run(() -> assertTrue(dragStriker(0, -8)));
        run(() -> place(5, -5, REST, -13));
        frames(1);
        run(() -> assertTrue(dragStriker(-5, -13)));
        assertEquals(kept.x, call(() -> position(0)).x, 0.01f);
        assertEquals(kept.z, call(() -> position(0)).z, 0.01f);
    }

    void aimAt(Vector3 target) {
        Vector2 at = screen(target);
        game.touchDown((int) at.x, (int) at.y, 0, 0);
        game.touchDragged((int) at.x, (int) at.y, 0);
        game.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    @Test
    public void touchingACoinAimsTheLineAtItAndCirclesIt() throws Exception {
        run(() -> {
            place(5, 4, REST, -15.5f);
            Vector3 coin = position(5), striker = position(0);
            // Touching a coin aims at it: the line points from the striker at angle atan2(dx, dz),
            // runs LINE_RADIUS long, and sp marks the coin's centre.
            aimAt(coin);
            AimingDirection aim = game.aimDir;
            assertTrue(aim.drawLine);
            assertTrue(aim.drawCircle);
            assertEquals(MathUtils.atan2(coin.x - striker.x, coin.z - striker.z), aim.getAngle(), 0.02f);
            assertEquals(AimingDirection.LINE_RADIUS, Vector2.dst(striker.x, striker.z, aim.endPoint.x, aim.endPoint.z), 0.05f);
            assertEquals(coin.x, aim.sp.x, 0.01f);
            assertEquals(coin.z, aim.sp.z, 0.01f);

            // A touch on the board's frame at x = 18.5 starts angle setting; dragging it 100 px
            // down moves the line end 2 units toward -z.
            Vector2 frame = screen(new Vector3(18.5f, 7, 0));
            game.touchDown((int) frame.x, (int) frame.y, 0, 0);
            assertTrue(game.angleSetting);
            float z = aim.getLineEnd().z;
            game.touchDragged((int) frame.x, (int) frame.y + 100, 0);
            assertEquals(z - 2, aim.getLineEnd().z, 0.01f);
            game.touchUp((int) frame.x, (int) frame.y + 100, 0, 0);

            // addAngle takes degrees and stores radians, so 90 adds HALF_PI, and the end point
            // moves to start plus LINE_RADIUS times (sin, cos) of the new angle.
            float angle = aim.getAngle() + MathUtils.HALF_PI;
            aim.addAngle(90);
            assertEquals(angle, aim.getAngle(), 0.001f);
            assertEquals(aim.getLineStart().x + AimingDirection.LINE_RADIUS * MathUtils.sin(angle), aim.endPoint.x, 0.05f);
            assertEquals(aim.getLineStart().z + AimingDirection.LINE_RADIUS * MathUtils.cos(angle), aim.endPoint.z, 0.05f);
        });
    }

    /** Screen point of the slider knob's centre at value (0 is where it rests). */
    Vector2 knob(float value) {
        Slider slider = game.slider;
        // The slider lives in a view 40 units wide centred on the screen, so one unit is width/40
        // pixels and y is flipped from the view's top; value v sits v * tic units right of the
        // rest point.
        float scale = Gdx.graphics.getWidth() / 40f;
        float top = Gdx.graphics.getHeight() / scale / 2;
        return new Vector2((slider.left + 1.5f + value * slider.tic + 20) * scale, (top - slider.topBtn - 1.5f) * scale);
    }

    void shoot(Vector3 aim, float value) {
        aimAt(aim);
        Vector2 from = knob(0), to = knob(value);
        game.touchDown((int) from.x, (int) from.y, 0, 0);
        // Touching the knob at rest starts a slider drag; releasing at the dragged value fires the
        // shot along the current aim.
        assertTrue(game.sliderDragging);
        game.touchDragged((int) to.x, (int) to.y, 0);
        game.touchUp((int) to.x, (int) to.y, 0, 0);
    }

    @Test
    public void sliderReleaseAboveFourShootsAlongTheAimAndATapShootsNothing() throws Exception {
        run(() -> {
            // A release at 8 sends the striker along the aim's angle and returns the slider to 0.
            shoot(new Vector3(-6, REST, 6), 8);
            float angle = game.aimDir.getAngle();
            assertTrue(game.shotPlayed);
            Vector3 v = ((btRigidBody) ball(0).body).getLinearVelocity();
            assertEquals(angle, MathUtils.atan2(v.x, v.z), 0.01f);
            assertEquals(0, game.slider.getValue(), 0.001f);
        });
        settle();
        run(() -> {
            // Once a shot has been played, button 2 stays disabled.
            assertFalse(game.userAction.isActionEnabled(2));
            Vector2 at = knob(0);
            // A tap on the knob without a drag fires nothing and leaves the striker's body asleep.
            game.touchDown((int) at.x, (int) at.y, 0, 0);
            assertTrue(game.sliderDragging);
            game.touchUp((int) at.x, (int) at.y, 0, 0);
            assertFalse(game.shotPlayed);
            assertFalse(ball(0).body.isActive());
        });
    }

    @Test
    public void spinButtonSetsTheOffsetOfTheNextShotOnly() throws Exception {
        run(() -> {
            tap(button(3));
            assertTrue(game.offsetSetting);
            // The spin pad is drawn through the orthographic camera; a touch at its x = 4 gives an
            // offset of (-2, 0).
            Vector3 dot = game.orthoCam.project(new Vector3(4, 0, 0));
            game.touchDown((int) dot.x, (int) (Gdx.graphics.getHeight() - dot.y), 0, 0);
            game.touchDragged((int) dot.x, (int) (Gdx.graphics.getHeight() - dot.y), 0);
            game.touchUp((int) dot.x, (int) (Gdx.graphics.getHeight() - dot.y), 0, 0);
            assertEquals(-2, game.offset.getOffset().x, 0.1f);
            assertEquals(0, game.offset.getOffset().y, 0.1f);
            // The second tap on button 3 closes spin setting; the next shot then spins the striker
            // and clears the offset, and two frames later spin is disabled.
            tap(button(3));
            assertFalse(game.offsetSetting);
            shoot(new Vector3(-6, REST, 6), 8);
            assertTrue(((btRigidBody) ball(0).body).getAngularVelocity().len() > 0.1f);
            assertEquals(0, game.offset.getOffset().len(), 0.01f);
        });
        frames(2);
        assertFalse(call(() -> game.userAction.isActionEnabled(3)));
    }

    @Test
    public void rollTurnsTheCoinsAQuarterTurn() throws Exception {
        // Rolling turns the coins a quarter turn about the centre: (x, z) becomes (z, -x), so
        // (1.875, 0) goes to (0, -1.875).
        Vector3 before = call(() -> position(2));
        run(() -> tap(button(2)));
        settle();
        Vector3 after = call(() -> position(2));
        assertEquals(before.z, after.x, 0.1f);
        assertEquals(-before.x, after.z, 0.1f);
    }

    @Test
    public void pocketedCoinIsReportedAndOneOffTheTableComesBack() throws Exception {
        run(() -> {
            game.shotPlayed = true;
            // Coin 5 drops into a pocket, coin 6 is set past the edge at x = 24, and coin 7 is
            // driven at 30 toward the rim so that a sound named BHF plays; coin 6 must come back
            // to rest within 12 of the centre.
            place(5, 15.6f, 7.5f, -15.6f);
            place(6, 24, 7.5f, 0);
            place(7, 10, REST, -8);
            ((btRigidBody) ball(7).body).setLinearVelocity(new Vector3(30, 0, 0));
        });
        settle();
        assertTrue(played.contains("BD 1.0"));
        assertTrue(played.stream().anyMatch(s -> s.startsWith("BHF ")));
        run(() -> {
            assertTrue(position(5).y < 4);
            Vector3 back = position(6);
            assertEquals(REST, back.y, 0.05f);
            assertTrue(back.len() < 12);
        });
    }

    @Test
    public void turnPassesWithoutAnOwnCoinAndStaysWithOne() throws Exception {
        // A shot that pockets nothing passes the turn to player index 2, whose strip lies beyond z
        // = 12.3; pocketing coin 11 during the next shot keeps the turn there.
        run(() -> shoot(new Vector3(-8, REST, -4), 6));
        settle();
        assertEquals(2, (int) call(() -> game.score.playerPlaying));
        assertTrue(call(() -> position(0).z) > 12.3f);
        run(() -> {
            shoot(new Vector3(8, REST, 4), 6);
            place(11, 15.6f, 7.5f, 15.6f);
        });
        settle();
        assertEquals(2, (int) call(() -> game.score.playerPlaying));
    }

    @Test
    public void nineCoinsWithoutTheQueenDrawTheBoardAndStartANewOne() throws Exception {
        run(() -> {
            // Coins 2-10 are dropped over the four corners, the sign of x set by i % 2 and of z by
            // i % 4, and stacked 2.2 higher every four coins so none start inside another.
            game.shotPlayed = true;
            for (int i = 0; i < 9; i++)
                place(2 + i, (i % 2 == 0 ? 15.6f : -15.6f), 7.5f + 2.2f * (i / 4), (i % 4 < 2 ? 15.6f : -15.6f));
        });
        // Waits up to 30 s, frame by frame, for the draw overlay, since it shows only after the
        // dropped coins have fallen in.
        for (long end = System.currentTimeMillis() + 30000; !call(() -> game.boardDraw.isVisible()); frames(1))
            assertTrue("the draw overlay shows", System.currentTimeMillis() < end);
        settle();
        run(() -> {
            assertEquals(0, game.score.groupPoints[0]);
            // After the draw the group's points stay 0, a new break is due, roll is enabled again
            // and coins 2-10 are back at rest height.
            assertTrue(game.needBreak);
            assertTrue(game.userAction.isActionEnabled(2));
            for (int i = 2; i <= 10; i++) assertEquals(REST, position(i).y, 0.05f);
        });
    }

    @Test
    public void playSoundsOffKeepsTheGameSilent() throws Exception {
        run(() -> tap(button(1)));
        frames(2);
        // Play sounds is unchecked before Start, so the pocketed coin below falls in without any
        // recorded sound.
        click(game.gsd.cbPlaySounds);
        click(game.gsd.ok);
        frames(2);
        settle();
        run(() -> {
            game.shotPlayed = true;
            place(5, 15.6f, 7.5f, -15.6f);
        });
        settle();
        assertEquals(played.toString(), 0, played.size());
        assertTrue(call(() -> position(5).y) < 4);
    }

    /** Renders a frame and sums up the middle third of the screen, where the board is. */
    int boardPixels() {
        // Rendering inside run on the game thread means the frame buffer read right after holds
        // this frame; the hash stands in for the pixels when frames are compared.
        game.render();
        int h = Gdx.graphics.getBackBufferHeight(), w = Gdx.graphics.getBackBufferWidth();
        return Arrays.hashCode(ScreenUtils.getFrameBufferPixels(0, h / 3, w, h / 3, false));
    }

    @Test
    public void debugModeDrawsThePhysicsLinesAndModeZeroNothing() throws Exception {
        run(() -> {
            int plain = boardPixels();
            assertEquals(plain, boardPixels());
            // Mode 1 draws the physics lines over the board; mode 0 then draws nothing, giving
            // back the plain frame.
            game.world.setDebugMode(1);
            assertNotEquals(plain, boardPixels());
            game.world.setDebugMode(0);
            assertEquals(plain, boardPixels());
        });
    }
}

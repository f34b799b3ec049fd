/*
 * Drives the carrom rules on a live app started once for the class through DesktopGame, with its
 * run and call wrapping the work that touches it. Before each test a fresh Game is built on its
 * own world, arranged, and set to two players with seat 0 breaking. The shot helper stands in for
 * a stroke: shotPlayed, then coinDropped for each pocketed ball, then shotEnd. In the traces
 * below, ball 0 is the striker, ball 1 the queen, coins 2 to 5 count as the breaker's group and
 * coin 11 does not.
 */
package com.dramenex.game.meraballcarrom;

import static com.dramenex.game.meraballcarrom.DesktopGame.call;
import static com.dramenex.game.meraballcarrom.DesktopGame.played;
import static com.dramenex.game.meraballcarrom.DesktopGame.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, each on a Game of its own in its own Bullet world. */
public class GameRulesTest {
    /**
     * Shared by every test; only the Game is rebuilt for each one.
     */
    static MeraBallCarrom app;
    Game game;

    @BeforeClass
    public static void launch() throws Exception {
        app = DesktopGame.launch();
        // Advances the help timer 16 seconds, past the point where HelpTest sees it close, so no
        // test starts under the help screen.
        run(() -> app.help.update(16f));
    }

    @Before
    public void newGame() throws Exception {
        // Built and arranged inside call, which hands back the new Game; players and breaker are
        // set afterwards.
        game = call(() -> {
            Game game = new Game(app, app.createWorld(), new ModelBuilder());
            game.arrange();
            return game;
        });
        game.setPlayers(2);
        game.setBreaker(0);
    }

    /**
     * Plays one stroke; with no arguments nothing is pocketed, so the turn simply passes.
     */
    void shot(int... pocketed) {
        game.shotPlayed();
        for (int ball : pocketed) game.coinDropped(ball);
        game.shotEnd();
    }

    @Test
    public void turnPassesRoundTheSeatsUnlessAnOwnCoinFalls() {
        // With two players the seats in use are 0 and 2, so an empty shot moves the turn from 0 to
        // 2.
        shot();
        assertEquals(2, game.getPlayerPlaying());
        shot(2);
        assertEquals("breaker's coin is not seat 2's", 0, game.getPlayerPlaying());
        // Coin 3 is the breaker's own, so seat 0 keeps the turn.
        shot(3);
        assertEquals(0, game.getPlayerPlaying());

        game.setPlayers(4);
        game.setBreaker(1);
        assertTrue(game.isBreakerPlaying());
        int[] seats = new int[4];
        // With four players and seat 1 breaking, four empty shots go round 2, 3, 0 and back to 1.
        for (int i = 0; i < 4; i++) {
            shot();
            seats[i] = game.getPlayerPlaying();
        }
        assertArrayEquals(new int[]{2, 3, 0, 1}, seats);
        shot();
        assertFalse(game.isBreakerPlaying());
        // Seat 2 pockets coin 4, which is not its group's, so the turn still passes to seat 3.
        shot(4);
        assertEquals("seat 3 plays the breaker's group", 3, game.getPlayerPlaying());

        game.setPlayers(2);
        // Back at two players, breaker 1 maps onto seat 2, and that seat counts as the breaker.
        game.setBreaker(1);
        assertEquals(2, game.getPlayerPlaying());
        assertTrue(game.isBreakerPlaying());
    }

    @Test
    public void pocketedStrikerIsADuePaidWithTheNextOwnCoin() throws Exception {
        // Pocketing the striker puts one due on duePending[0] and loses the turn.
        shot(0);
        assertEquals(1, game.duePending[0]);
        assertEquals(2, game.getPlayerPlaying());
        shot();
        // Back at seat 0, coins 3 and 5 fall together: 3 pays the due and goes back on the board,
        // 5 stays down and the turn is kept; shots that put a coin back are wrapped in run.
        run(() -> shot(3, 5));
        assertEquals(0, game.duePending[0]);
        assertFalse(game.dropped[3]);
        assertTrue(game.dropped[5]);
        assertEquals(0, game.getPlayerPlaying());
    }

    @Test
    public void queenNeedsACoverInTheSameOrTheNextShot() throws Exception {
        // Queen and an own coin in one shot: seat 0's group takes the queen at once.
        shot(1, 2);
        assertEquals(0, game.getQueenTaker());

        // The per-test setup called again, giving a fresh board.
        newGame();
        // The queen alone keeps the turn but leaves it uncovered; coin 4 on the next shot covers
        // it.
        shot(1);
        assertEquals(0, game.getPlayerPlaying());
        shot(4);
        assertEquals(0, game.getQueenTaker());

        newGame();
        shot(1);
        // Coin 11 is not the breaker's, so the queen goes uncovered: it returns to the board, no
        // group holds it and the turn passes.
        run(() -> shot(11));
        assertEquals(-1, game.getQueenTaker());
        assertFalse(game.dropped[1]);
        assertEquals(2, game.getPlayerPlaying());
    }

    @Test
    public void boardEndScoresTheShortfallAndTheQueenBelowTwentyOne() {
        // Counts and points are set directly to reach board end without playing.
        game.noOfCoinsTaken = new int[]{9, 4};
        game.queenTakerGroup = 0;
        game.groupPoint = new int[]{10, 0};
        assertFalse(game.isBoardDraw());
        // From 10 points, a shortfall of 9 − 4 = 5 plus 5 for the queen gives 20.
        game.boardEnd();
        assertEquals(20, game.getGroupPoints(0));
        game.groupPoint[0] = 20;
        // From 20 the same board gives 25: the shortfall still counts but the queen's 5 no longer
        // does.
        game.boardEnd();
        assertEquals(25, game.getGroupPoints(0));

        game.noOfCoinsTaken = new int[]{3, 9};
        game.queenTakerGroup = 1;
        // Group 1 from 0: a shortfall of 9 − 3 = 6 plus the queen's 5 gives 11.
        game.boardEnd();
        assertEquals(11, game.getGroupPoints(1));

        // With nobody holding the queen, this board is a draw.
        game.queenTakerGroup = -1;
        assertTrue(game.isBoardDraw());
        game.setPlayers(4);
        game.setBreaker(1);
        // In a four-player draw the break moves from seat 1 to seat 2.
        game.boardEnd();
        assertEquals("a draw passes the break on", 2, game.getPlayerPlaying());

        game.duePending[1] = 1;
        // newGame clears points and dues and reopens the board.
        game.newGame();
        assertEquals(0, game.getGroupPoints(1));
        assertEquals(0, game.duePending[1]);
        assertFalse(game.isBoardFinished());
    }

    @Test
    public void returnedCoinsGoToAFreeSpotNearTheCentre() throws Exception {
        run(() -> {
            game.coinDropped(4);
            game.coinDropped(6);
            // returnCoin(0) puts coin 4 back and leaves coin 6 dropped.
            game.returnCoin(0);
            assertFalse(game.dropped[4]);
            assertTrue(game.dropped[6]);
            Vector3 back = new Vector3(game.getBallPosition(4));
            // The coin lands within 12 units of the centre and clear of every ball still on the
            // board.
            assertTrue(back.len() < 12);
            for (int i = 1; i < 20; i++)
                if (i != 4 && i != 6) assertTrue(back.dst(game.getBallPosition(i)) > 1.875f);

            game.coinDropped(1);
            // returnQueen undoes the queen's drop and clears its taker.
            game.returnQueen();
            assertFalse(game.dropped[1]);
            assertEquals(-1, game.getQueenTaker());

            // Lines coins 1 to 19 along z = 10 at x −9 to 9, leaving the centre free, so
            // getSafePlace returns the centre itself at ball height.
            for (int i = 1; i < 20; i++)
                game.theBalls.getBalls().get(i).body.setWorldTransform(
                        game.transform.setToTranslation(-10 + i, game.ballYpos, 10));
            assertEquals("with no ball near it, the centre", new Vector3(0, game.ballYpos, 0), game.getSafePlace());
        });
    }

    @Test
    public void strikerIsPlacedOnlyInTheSeatsStripAndNotOnABall() throws Exception {
        run(() -> {
            // Default placement for seat 0 lands inside its strip.
            game.setPlayerStrickerPos();
            Vector3 seat = new Vector3(game.getStrickerPos());
            assertTrue(game.playerStrickingBed[0].contains(seat.x, seat.z));
            // A point outside the strip is refused and the striker stays put; a point inside it is
            // taken.
            game.setStrickerPos(new Vector2(0, -8));
            assertEquals(seat, game.getStrickerPos());
            game.setStrickerPos(new Vector2(4, -13));
            assertEquals(4, game.getStrickerPos().x, 0.001f);
            // Overlap is tested against the balls: none at (4, −13), but a hit on coin 2.
            assertFalse(game.isStrickerOverlapping(new Vector2(4, -13)));
            assertTrue(game.isStrickerOverlapping(new Vector2(game.getBallPosition(2).x, game.getBallPosition(2).z)));

            game.setPlayers(4);
            // For seats 1 and 3, coins 2 to 7 are stacked along x = −13.4 or 13.4, z 0 to 10, and
            // placement must still find a free spot inside the seat's strip.
            for (int side = 1; side < 4; side += 2) {
                game.setBreaker(side);
                for (int i = 2; i < 8; i++)
                    game.theBalls.getBalls().get(i).body.setWorldTransform(
                            game.transform.setToTranslation((side - 2) * 13.4f, game.ballYpos, 2 * (i - 2)));
                game.setPlayerStrickerPos();
                seat.set(game.getStrickerPos());
                assertTrue("seat " + side, game.playerStrickingBed[side].contains(seat.x, seat.z));
                assertFalse(game.isStrickerOverlapping(new Vector2(seat.x, seat.z)));
            }
        });
    }

    @Test
    public void dialogChoicesGiveThePlayersAndTheBreaker() throws Exception {
        run(() -> {
            // A fresh dialog starts at two players with breaker 0; unchecking cb1 gives breaker 2,
            // four players then gives 3, cb3 gives 2, cb2 gives 1, and an unset name is empty.
            GameSettingDialog gsd = new GameSettingDialog();
            assertEquals(2, gsd.getPlayers());
            assertEquals(0, gsd.getBreaker());
            gsd.cb1.setChecked(false);
            assertEquals(2, gsd.getBreaker());
            gsd.np2.setChecked(false);
            gsd.np4.setChecked(true);
            assertEquals(4, gsd.getPlayers());
            assertEquals(3, gsd.getBreaker());
            gsd.cb3.setChecked(true);
            assertEquals(2, gsd.getBreaker());
            gsd.cb2.setChecked(true);
            assertEquals(1, gsd.getBreaker());
            assertEquals("", gsd.getPlayerName(4));
        });
    }

    @Test
    public void offsetIsHalfTheDotsDistanceBackFromTheCentreWithinTheBall() throws Exception {
        run(() -> {
            CueOffset offset = new CueOffset(0, 0);
            offset.setCamera(app.orthoCam);
            assertEquals(new Vector2(), offset.getOffset());
            Vector3 at = app.orthoCam.project(new Vector3(0, 6, 0));
            // project gives y pointing up, so y is flipped against the screen height for dragTo; a
            // drag to world (0, 6) gives offset (0, −3): half the distance, pointing back.
            offset.dragTo(at.x, Gdx.graphics.getHeight() - at.y);
            assertEquals(0, offset.getOffset().x, 0.05f);
            assertEquals(-3, offset.getOffset().y, 0.05f);
            // A point 12 units out lies outside the ball, so the offset keeps its last value.
            at = app.orthoCam.project(new Vector3(12, 0, 0));
            offset.dragTo(at.x, Gdx.graphics.getHeight() - at.y);
            assertEquals("outside the ball the dot stays", -3, offset.getOffset().y, 0.05f);
            offset.reset();
            assertEquals(0, offset.getOffset().len(), 0.001f);
        });
    }

    @Test
    public void sliderValueFollowsTheKnobAlongTheTrackOnly() throws Exception {
        run(() -> {
            Slider slider = new Slider(-10, 15);
            slider.setRange(0, 60);
            slider.setSize(540, 960);
            // Turns the slider's world coordinates, centred on the screen and 40 units wide, into
            // the pixels dragTo takes: +20 shifts x from −20..20 to 0..40, and y is measured down
            // from the top edge, 1.5 below the top button.
            float scale = Gdx.graphics.getWidth() / 40f, top = Gdx.graphics.getHeight() / scale / 2;
            int y = (int) ((top - slider.topBtn - 1.5f) * scale);
            // The knob at left + 1.5 plus 30 tics reads 30 on the 0 to 60 range; the drags at left
            // − 2 and left + 30 leave it there.
            slider.dragTo((int) ((slider.left + 1.5f + 30 * slider.tic + 20) * scale), y);
            assertEquals(30, slider.getValue(), 0.5f);
            slider.dragTo((int) ((slider.left - 2 + 20) * scale), y);
            assertEquals(30, slider.getValue(), 0.5f);
            slider.dragTo((int) ((slider.left + 30 + 20) * scale), y);
            assertEquals(30, slider.getValue(), 0.5f);
            slider.reset();
            assertEquals(0, slider.getValue(), 0.001f);
        });
    }

    @Test
    public void soundVolumeFollowsTheSpeedAndSlowHitsAreSilent() throws Exception {
        // Cleared so that it holds only this test's sounds.
        played.clear();
        run(() -> {
            GameSound sounds = new GameSound();
            // Speed 30 gives volume 0.4 and speed 150 gives 1.0; the speed-4 hit and the cover
            // sound leave no entry.
            sounds.play(GameSound.SOUND_BALL_HIT_FRAME, 30);
            sounds.play(GameSound.SOUND_BALL_HIT_BALL, 150);
            sounds.play(GameSound.SOUND_BALL_HIT_BALL, 4);
            sounds.play(GameSound.SOUND_COVER_DROPPED);
        });
        assertEquals("[BHF 0.4, BHB 1.0]", played.toString());
    }
}

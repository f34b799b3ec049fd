/*
 * Runs the rules of a carrom match on top of a Bullet physics board, where ball index 0 is the
 * stricker, 1 the queen, 2 to 10 the breaker group's coins and 11 to 19 the other group's. Pocket
 * events enter through ballDropped, which calls coinDropped to queue indices and set per-shot
 * flags. When the balls stop, shotEnd applies that queue through doDropCoins, pays dues, settles
 * the queen cover, recovers thrown balls and passes the turn. shotPlayed must run before each
 * shot, since it alone clears coinsDroppedInTurn and droppedOwnCoin. boardEnd scores a finished
 * board, and newBoard or newGame reset the table.
 */
package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Array;

/**
 * Seats are numbered 0 to 3. With four players, seats 0 and 2 form GROUP_1 and seats 1 and 3 form
 * GROUP_2. With two players, only seats 0 and 2 are used, mapped to GROUP_1 and GROUP_2. Several
 * members share the scratch objects transform, tempV1 and tempV2, so a value read from one of them
 * must be copied before the next call that uses them.
 */
public class Game {
    /**
     * Entities already sunk in the current board. contains and removeValue on it compare by
     * identity.
     */
    private final Array<BulletEntity> ballsDropped;
    float ballSize;
    BulletWorld world;
    /**
     * Ball indices waiting for doDropCoins; coinDropped can add the same index more than once, and
     * processing it twice has the same effect as once.
     */
    Array<Integer> coinToDrop;
    private final int GROUP_1 = 0, GROUP_2 = 1;
    /**
     * Coin indices above 1 sunk during the current shot; shotEnd checks it for a queen cover in
     * the same shot.
     */
    Array<Integer> coinsDroppedInTurn;
    /**
     * Default stricker spots per seat. They are built before ballYpos is read, so their y is 0.01,
     * but only x and z are used later.
     */
    Vector3[] strickerPos;
    float ballYpos;
    /**
     * Per-seat baseline where the stricker may be placed, in board x and z, tested through
     * inPlayersRange.
     */
    Rectangle[] playerStrickingBed;
    int playerPlaying;
    int[] groupPoint = new int[]{0, 0};
    /**
     * Sunk flag per ball index; index 0 is set by coinDropped and cleared by setPlayerStrickerPos.
     */
    boolean[] dropped;
    boolean queenDropped;
    boolean droppedOwnCoin;
    boolean strickerDropped;
    int playingGroup, breakerGroup;
    boolean coverPending;
    MeraBallCarrom parent;
    /**
     * Group credited with the queen, or -1 when neither holds it; set provisionally as soon as the
     * queen falls.
     */
    int queenTakerGroup;
    Matrix4 transform;
    Vector3 tempV1;
    Vector3 tempV2;
    Balls theBalls;
    private Array<BulletEntity> balls;
    BulletEntity stricker;
    Globals globals;
    float ballRadius;
    int players;
    /**
     * Stricker fouls per group still owed as returned coins; raised in coinDropped and paid down
     * in shotEnd.
     */
    int[] duePending;
    /**
     * Cached sunk-coin counts per group, refreshed only at the end of shotEnd.
     */
    int[] noOfCoinsTaken;

    public Game(MeraBallCarrom carrom, BulletWorld world, ModelBuilder builder) {
        dropped = new boolean[20];
        queenTakerGroup = -1;
        coinsDroppedInTurn = new Array<>();
        transform = new Matrix4();
        this.tempV1 = new Vector3();
        this.tempV2 = new Vector3();
        noOfCoinsTaken = new int[]{0, 0};
        breakerGroup = 0;
        // ballYpos is still 0.0 here, so each y below is 0.01.
        strickerPos = new Vector3[]{new Vector3(0, ballYpos + 0.01f, -13f),
                new Vector3(-13f, ballYpos + 0.01f, 0f),
                new Vector3(0, ballYpos + 0.01f, 13f),
                new Vector3(13f, ballYpos + 0.01f, 0f),
        };
        playerPlaying = 0;
        players = 4;
        duePending = new int[]{0, 0};
        playingGroup = 0;
        playerStrickingBed = new Rectangle[]{
                new Rectangle(-9.6f, -13.8f, 19.2f, 1.4000006f),
                new Rectangle(-13.8f, -9.6f, 1.6000004f, 19.2f),
                new Rectangle(-9.6f, 12.4f, 19.2f, 1.5f),
                new Rectangle(12.4f, -9.6f, 1.4000006f, 19.2f)
        };
        theBalls = new Balls(carrom, world, builder);
        ballYpos = theBalls.getYPos();
        balls = theBalls.getBalls();
        // Relies on Balls putting the stricker first in its array.
        stricker = balls.first();
        coinToDrop = new Array<>();
        this.world = world;
        ballSize = theBalls.getBallRadius() * 2;
        ballsDropped = new Array<>();
        globals = Globals.getInstance();
    }

    /**
     * setToTranslation drops any rotation and leaves only the translation. activate wakes a
     * sleeping body, so Bullet simulates it from the new spot.
     */
    private void setBallPosition(int ball, Vector3 pos) {
        balls.get(ball).body.getWorldTransform(transform);
        transform.setToTranslation(pos);
        balls.get(ball).body.setWorldTransform(transform);
        balls.get(ball).body.activate();

    }

    /**
     * Must run once the balls stop. Queued drops are applied first, so the dropped flags and
     * droppedOwnCoin that the later steps read are up to date.
     */
    public void shotEnd() {
        doDropCoins();
        // Each pass returns one of the playing group's coins and lowers its due by one. The count
        // used is every coin of that group now marked sunk, not only this shot's. For example, a
        // due of 2 with 1 sunk coin returns one coin and leaves a due of 1.
        if (duePending[playingGroup] > 0) {
            int ballsTakenInCurrentPlay = droppedGroupCoins();
            if (ballsTakenInCurrentPlay > 0)
                while (ballsTakenInCurrentPlay-- > 0 && duePending[playingGroup] > 0) {
                    returnCoin(playingGroup);
                    duePending[playingGroup] -= 1;
                }
        }
        int coinStart = 2;
        // The queen fell this shot. If one of the group's own coins fell with it, the cover is
        // done at once. Otherwise coverPending is left set and the method returns with the turn
        // unchanged, so the same player shoots to cover. Both exits skip the thrown-ball recovery
        // and the count refresh below.
        if (queenDropped && !coverPending) {
            coverPending = true;
            if (playingGroup != breakerGroup)
                coinStart = 11;

            int coinEnd = coinStart + 8;

            for (int ball :
                    coinsDroppedInTurn) {
                if (ball >= coinStart && ball <= coinEnd) {
                    queenTakerGroup = playingGroup;
                    queenDropped = false;
                    coverPending = false;
                    return;
                }
            }
            return;
        }
        // The shot after the queen: without an own coin, the queen goes back to the board. For the
        // breaker group, droppedOwnCoin also counts index 1, the queen itself.
        if (coverPending) {
            if (!droppedOwnCoin)
                returnQueen();
            coverPending = false;
            queenDropped = false;
        }
        collectThrownBalls();
        // The turn passes only when no own coin was sunk. Four players rotate 0, 1, 2, 3. Two
        // players alternate between seats 0 and 2.
        if (!droppedOwnCoin) {
            if (players == 4) {
                playerPlaying = (playerPlaying + 1) % players;
                playingGroup = (playerPlaying == 0 || playerPlaying == 2) ? GROUP_1 : GROUP_2;
            } else {
                if (playerPlaying == 0) {
                    playerPlaying = 2;
                    playingGroup = GROUP_2;
                } else {
                    playerPlaying = 0;
                    playingGroup = GROUP_1;
                }
            }
        }
        // Refreshed after the turn change; isBoardDraw and isBoardFinished read these cached counts.
        noOfCoinsTaken[GROUP_1] = droppedCoinCount(GROUP_1);
        noOfCoinsTaken[GROUP_2] = droppedCoinCount(GROUP_2);
    }

    public float getBallRadius() {
        return theBalls.getBallRadius();
    }

    public void arrange() {
        theBalls.arrange();
    }

    public void roll() {
        theBalls.roll();
    }

    /**
     * Same seat-to-group mapping as getPlayingGroup. In two-player mode, seats 1 and 3 never count
     * as the breaker.
     */
    public boolean isBreakerPlaying() {
        if (players == 4) {
            if (breakerGroup == GROUP_1) {
                if (playerPlaying == 0 || playerPlaying == 2)
                    return true;
            }

            if (breakerGroup == GROUP_2) {
                if (playerPlaying == 1 || playerPlaying == 3)
                    return true;
            }
        } else {
            if (breakerGroup == GROUP_1) {
                if (playerPlaying == 0)
                    return true;
            }
            if (breakerGroup == GROUP_2) {
                if (playerPlaying == 2)
                    return true;
            }
        }
        return false;
    }

    /**
     * Also makes the breaker's group the playing group. In two-player mode, any non-zero seat
     * becomes seat 2.
     */
    public void setBreaker(int player) {
        playerPlaying = player;
        if (players == 4) {
            if (playerPlaying == 0 || playerPlaying == 2) {
                breakerGroup = GROUP_1;
            } else {
                breakerGroup = GROUP_2;
            }
        } else {
            if (player == 0) {
                breakerGroup = GROUP_1;
            } else {
                breakerGroup = GROUP_2;
                playerPlaying = 2;
            }
        }
        playingGroup = breakerGroup;
    }

    /**
     * A board is a draw when one group has all 9 coins but nobody holds the queen.
     */
    public boolean isBoardDraw() {
        return (noOfCoinsTaken[GROUP_1] == 9 ||
                noOfCoinsTaken[GROUP_2] == 9) && queenTakerGroup == -1;
    }

    public int getPlayingGroup() {
        if (players == 4) {
            if (playerPlaying == 0 || playerPlaying == 2) {
                return GROUP_1;
            } else {
                return GROUP_2;
            }
        } else {
            if (playerPlaying == 0) {
                return GROUP_1;
            } else {
                return GROUP_2;
            }
        }
    }

    public int getGroupPoints(int group) {
        return groupPoint[group];
    }

    public boolean isBoardFinished() {
        return noOfCoinsTaken[GROUP_1] == 9 ||
                noOfCoinsTaken[GROUP_2] == 9;
    }

    public int getPlayerPlaying() {
        return playerPlaying;
    }

    public boolean isFinished() {
        return groupPoint[GROUP_1] >= 28 || groupPoint[GROUP_2] >= 28;
    }

    /**
     * The winner gains its coin lead plus 5 for the queen, and the bonus is applied only while the
     * total is below 21. For example, 9 coins against 4 with 10 points already gives 15, and with
     * the queen 20. On a draw, the break moves to the next seat with four players. With two
     * players, the breaker seat stays the same.
     */
    public void boardEnd() {
        if (!isBoardDraw()) {
            if (noOfCoinsTaken[GROUP_1] > 8) {
                int tempScore = noOfCoinsTaken[GROUP_1] - noOfCoinsTaken[GROUP_2];
                tempScore = tempScore + groupPoint[GROUP_1];
                if (queenTakerGroup == GROUP_1 && tempScore < 21)
                    tempScore += 5;
                groupPoint[GROUP_1] = tempScore;
            } else {
                int tempScore = noOfCoinsTaken[GROUP_2] - noOfCoinsTaken[GROUP_1];
                tempScore = tempScore + groupPoint[GROUP_2];
                if (queenTakerGroup == GROUP_2 && tempScore < 21)
                    tempScore += 5;
                groupPoint[GROUP_2] = tempScore;
            }
        } else {
            if (players == 4) {
                playerPlaying = (playerPlaying + 1) % players;
            } else {
                if (playerPlaying != 0) {
                    playerPlaying = 2;
                }
            }
        }
        // In every case the current seat becomes the next board's breaker, and playingGroup is
        // reset with it.
        setBreaker(playerPlaying);
    }

    /**
     * Resets the per-shot state read by shotEnd. Unlike shotPlayed(int), this overload also
     * empties the drop queue and leaves playingGroup unchanged.
     */
    public void shotPlayed() {
        coinsDroppedInTurn.clear();
        coinToDrop.clear();
        droppedOwnCoin = false;
        strickerDropped = false;
    }

    /**
     * Puts back only the first sunk coin of the group's range, so one call repays at most one
     * coin. When none is sunk it does nothing beyond computing a spot.
     */
    public void returnCoin(int group) {
        int start = 2;
        if (group != breakerGroup)
            start = 11;
        int end = start + 8;
        Vector3 safePlace = getSafePlace();
        for (int ball = start; ball <= end; ball++) {
            if (dropped[ball]) {
                safePlace.y = ballYpos;
                setBallPosition(ball, safePlace);
                ballsDropped.removeValue(balls.get(ball), true);
                dropped[ball] = false;
                globals.playSound(GameSound.SOUND_DUE_PAID);
                break;
            }
        }
    }

    /**
     * Points, dues and a pending cover survive into the next board.
     */
    public void newBoard() {
        noOfCoinsTaken[GROUP_1] = noOfCoinsTaken[GROUP_2] = 0;
        queenDropped = false;
        globals.playSound(GameSound.SOUND_BOARD_FINISHED);
        queenTakerGroup = -1;
        for (int i = 0; i < 20; i++) {
            dropped[i] = false;
        }
        ballsDropped.clear();
        theBalls.arrange();

    }

    /**
     * Like newBoard, without its sound, and also clears the group points, the dues and a pending
     * queen cover.
     */
    public void newGame() {
        groupPoint[GROUP_1] = groupPoint[GROUP_2] = 0;
        duePending[GROUP_1] = duePending[GROUP_2] = 0;
        noOfCoinsTaken[GROUP_1] = noOfCoinsTaken[GROUP_2] = 0;
        queenDropped = coverPending = false;
        queenTakerGroup = -1;
        for (int i = 0; i < 20; i++) {
            dropped[i] = false;
        }
        ballsDropped.clear();
        theBalls.arrange();
    }

    /**
     * Also withdraws the queen credit, so isBoardDraw and boardEnd treat the queen as unclaimed.
     */
    public void returnQueen() {
        Vector3 safePlace = getSafePlace();
        ballsDropped.removeValue(balls.get(1), true);
        setBallPosition(1, safePlace);
        dropped[1] = false;
        queenDropped = false;
        queenTakerGroup = -1;
        globals.playSound(GameSound.SOUND_QUEEN_RETURNED);
    }

    /**
     * Returns the shared tempV1, and the next call overwrites it, so callers copy it with set
     * before calling again.
     */
    public Vector3 getBallPosition(int ball) {
        balls.get(ball).body.getWorldTransform(transform);
        transform.getTranslation(tempV1);
        return tempV1;
    }

    public void setStrickerPos(Vector3 pos) {
        setBallPosition(0, pos);
    }

    /**
     * Searches rings around the board centre, from radius 0 outward in steps of 0.1 and around
     * each ring in 1-degree steps, for a spot farther than ballSize + 0.02 from every unsunk ball
     * within three diameters of the centre. With no ball near the centre it returns the centre. If
     * no ring is free, the last tried spot is returned.
     */
    public Vector3 getSafePlace() {
        Vector3 safePos = new Vector3(0, ballYpos, 0);
        // Degrees-to-radians factor, pi / 180.
        float PI180 = 0.0174533f;
        float maxRad = ballSize * 3;
        double radIncr = 0.1;
        double angleIncr = 1;
        float rad = 0;
        double angle, radians;
        Vector3 tempPos = new Vector3();
        Vector3 centerPos = new Vector3(0, 0, 0);

        Array<Vector3> ballsPos = new Array<>();
        for (int i = 1; i < 20; i++) {
            if (dropped[i])
                continue;
            tempPos.set(getBallPosition(i));
            // The first unsunk ball sets the height of the centre, so the distance test that
            // follows compares balls on the playing plane.
            if (centerPos.y == 0) {
                centerPos.y = tempPos.y;
                safePos.y = tempPos.y;
            }
            if (tempPos.dst(centerPos) >= maxRad)
                continue;

            ballsPos.add(new Vector3(tempPos));
        }
        if (ballsPos.size > 0) {
            // Walk outward in rings around the centre until a spot free of nearby balls is found
            while (rad < maxRad) {
                angle = 0;
                while (angle < 360) {
                    radians = PI180 * angle;
                    safePos.x = (float) Math.sin(radians) * rad;
                    safePos.z = (float) Math.cos(radians) * rad;
                    if (!isOverlapping(safePos, ballsPos))
                        return safePos;
                    angle += angleIncr;
                }
                rad = (float) (rad + radIncr);
            }
        }
        return safePos;
    }

    private boolean isOverlapping(Vector3 spos, Array<Vector3> ballsPos) {
        for (Vector3 tpos :
                ballsPos) {
            // ballSize is a full diameter, so two equal balls touch when their centres are
            // ballSize apart; the extra 0.02 keeps a small gap.
            if (spos.dst(tpos) <= ballSize + 0.02f)
                return true;
        }
        return false;
    }

    public void setStrickerVelocity(float power, float effect, Vector2 direction) {
        theBalls.setStrickerVelocity(power, effect, direction);
    }

    private void activateAll() {
        for (BulletEntity el :
                balls) {
            el.body.activate();
        }
    }

    public void resetVel() {
        for (BulletEntity bullet :
                balls) {
            ((btRigidBody) bullet.body).setLinearVelocity(Vector3.Zero);
            ((btRigidBody) bullet.body).setAngularVelocity(Vector3.Zero);
        }
    }

    /**
     * Uses Bullet's activation state, which drops once a body has come to rest and been put to
     * sleep, rather than testing speeds.
     */
    public boolean isAnyBallMoving() {
        for (BulletEntity bullet :
                balls) {
            if (((btRigidBody) bullet.body).isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * pos gives board x and z. The test uses the stricker's current height and checks every ball
     * from index 1, ignoring the dropped flags.
     */
    public boolean isStrickerOverlapping(Vector2 pos) {
        tempV1.set(getStrickerPos());
        tempV2.set(pos.x, tempV1.y, pos.y);
        for (int i = 1; i < balls.size; i++) {
            tempV1.set(getBallPosition(i));
            if (tempV2.dst(tempV1) <= ballSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * number is 1-based, so pocket reports 1 to 20 map to ball indices 0 to 19. The ball is
     * stopped and parked at the origin every time. A repeat report for a ball already in
     * ballsDropped plays no sound and changes no counts.
     */
    public void ballDropped(int number) {
        if (number < 1 || number > 20)
            return;
        int ball = number - 1;
        BulletEntity bullet = balls.get(ball);
        ((btRigidBody) bullet.body).setLinearVelocity(Vector3.Zero);
        ((btRigidBody) bullet.body).setAngularVelocity(Vector3.Zero);
        setBallPosition(ball, Vector3.Zero);
        if ((!ballsDropped.contains(bullet, true))) {
            ballsDropped.add(bullet);
            switch (ball) {
                case 0:
                    globals.playSound(GameSound.SOUND_STRICKER_DROPPED);
                    break;
                case 1:
                    globals.playSound(GameSound.SOUND_QUEEN_DROPPED);
                    break;
                default:
                    globals.playSound(GameSound.SOUND_BALL_DROPPED);
                    break;
            }
            coinDropped(ball);
        }
    }

    private boolean inPlayersRange(Vector2 pos) {
        return playerStrickingBed[playerPlaying].contains(pos);
    }

    /**
     * Scales a drag delta by 0.325: a move of (2, 0) shifts the stricker 0.65 along x. The
     * baseline range is not checked here.
     */
    public void moveStricker(Vector2 pos) {
        tempV1.set(getStrickerPos());
        tempV1.x += pos.x * 0.325f;
        tempV1.z += pos.y * 0.325f;
        setStrickerPos(tempV1);
    }

    /**
     * Scans the playing seat's baseline for a stricker spot farther than one diameter from every
     * unsunk ball. Rows start on the baseline edge nearer the board centre and step 0.1 away from
     * it. Within a row, the spot at centre plus offset is tried, then its mirror. With no unsunk
     * balls, the seat's default spot is returned.
     */
    private Vector2 getSafeStrickingPos() {
        float ex, ey, xinc, yinc, step = -0.1f, range;
        Rectangle playingRet;
        Vector2 center = new Vector2();
        Vector2 pos = new Vector2(strickerPos[playerPlaying].x, strickerPos[playerPlaying].z);
        boolean overlapping;
        playingRet = playerStrickingBed[playerPlaying];
        // center is reused later as scratch for each ball's position, so the bed's midpoint is
        // kept in ex and ey first.
        playingRet.getCenter(center);
        ex = center.x;
        ey = center.y;
        xinc = playingRet.width / 2;
        yinc = playingRet.height / 2;
        Vector3 position;
        Array<Vector2> ballPos = new Array<>();

        for (int i = 1; i < 20; i++) {
            if (dropped[i])
                continue;

            position = getBallPosition(i);
            center.set(position.x, position.z);
            ballPos.add(new Vector2(center));
        }
        if (ballPos.size > 0) {
            switch (playerPlaying) {
                // Seats 0 and 2 share the row search along x.
                case 0:
                case 2: {

                    // Seat 0's bed lies on the negative z side, so it starts at its top edge and
                    // steps down. Seat 2's lies on the positive side, so it starts at its bottom
                    // edge and steps up.
                    if (playerPlaying == 2) {
                        range = ey - yinc;
                        step = 0.1f;
                    } else {
                        range = ey + yinc;
                    }
                    for (float rowOffset = 0; rowOffset < yinc; rowOffset += step) {
                        for (float sideOffset = 0; sideOffset < xinc; sideOffset += 0.1f) {
                            float row = range + rowOffset;
                            pos.set(ex + sideOffset, row);
                            overlapping = false;

                            for (Vector2 el :
                                    ballPos) {
                                if (pos.dst(el) <= ballSize) {
                                    overlapping = true;
                                    break;
                                }
                            }
                            if (overlapping) {
                                // try the mirrored spot on the other side of the centre
                                overlapping = false;
                                pos.set(ex - sideOffset, row);
                                for (Vector2 el :
                                        ballPos) {
                                    if (pos.dst(el) <= ballSize) {
                                        overlapping = true;
                                    }
                                }
                            }
                            if (!overlapping)
                                return pos;
                        }
                    }
                    break;
                }
                case 1:
                case 3: {
                    // Seat 1 starts at its bed's right edge and steps toward negative x; seat 3
                    // starts at its left edge and steps toward positive x.
                    if (playerPlaying == 1) {
                        range = ex + xinc;
                    } else {
                        range = ex - xinc;
                        step = 0.1f;
                    }

                    for (float columnOffset = 0; columnOffset < xinc; columnOffset += step) {
                        for (float sideOffset = 0; sideOffset < yinc; sideOffset += 0.1f) {
                            float column = ey + sideOffset;
                            pos.set(range + columnOffset, column);
                            overlapping = false;
                            for (Vector2 el :
                                    ballPos) {
                                if (pos.dst(el) <= ballSize) {
                                    overlapping = true;
                                    break;
                                }
                            }
                            if (overlapping) {
                                // try the mirrored spot on the other side of the centre
                                overlapping = false;
                                pos.set(range + columnOffset, ey - sideOffset);
                                for (Vector2 el :
                                        ballPos) {
                                    if (pos.dst(el) <= ballSize) {
                                        overlapping = true;
                                    }
                                }
                            }
                            if (!overlapping)
                                return pos;
                        }
                    }
                }
            }
        }
        return pos;
    }

    public Vector3 getStrickerPos() {
        return getBallPosition(0);
    }

    /**
     * Ignores positions outside the current seat's baseline, so a drag can't take the stricker off
     * it.
     */
    public void setStrickerPos(Vector2 pos) {
        if (!inPlayersRange(pos))
            return;
        tempV1.set(getStrickerPos());
        tempV1.x = pos.x;
        tempV1.z = pos.y;
        tempV1.y = ballYpos;
        setStrickerPos(tempV1);
    }

    public boolean isStrickerInRange(Vector2 pos) {
        return inPlayersRange(pos);
    }

    /**
     * Casts a ray from the stricker toward target and keeps the closest hit on an unsunk ball.
     * Each ball is treated as a sphere of radius ballSize, a full diameter. The result packs the
     * hit point in x and z and the ball index in y. When nothing is hit it is (-150, -150, -150).
     */
    public Vector3 getNearestBall(Vector3 target) {
        Vector3 intersect = new Vector3(-150f, -150f, -150f);
        Vector3 origin = new Vector3(getStrickerPos());
        Ray ray;
        BulletEntity item;
        float minDist = 200f, dist;
        Vector3 tPos = new Vector3();
        Vector3 what = target.cpy().sub(origin).nor();
        ray = new Ray(origin, what);
        Vector3 topPos = new Vector3(0, 0, 0);
        for (int i = 1; i < balls.size; i++) {
            item = balls.get(i);
            if (ballsDropped.contains(item, true))
                continue;
            tPos = item.body.getWorldTransform().getTranslation(tPos);
            if (Intersector.intersectRaySphere(ray, tPos, ballSize, topPos)) {
                dist = origin.dst(topPos);
                if (dist < minDist) {
                    intersect.set(topPos);
                    intersect.y = i;
                    minDist = dist;
                }
            }
        }
        return intersect;
    }

    /**
     * Same mapping as setBreaker, but playingGroup is left as it was.
     */
    public void setPlayerPlaying(int playerBreaker) {
        if (players == 4) {
            if (playerBreaker == 0 || playerBreaker == 2)
                breakerGroup = GROUP_1;
            else
                breakerGroup = GROUP_2;
        } else {
            if (playerBreaker == 0)
                breakerGroup = GROUP_1;
            else {
                breakerGroup = GROUP_2;
                playerBreaker = 2;
            }
        }
        playerPlaying = playerBreaker;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    /**
     * Clears the stricker's sunk state before searching, so a pocketed stricker is returned to the
     * board at the new spot.
     */
    public void setPlayerStrickerPos() {
        dropped[0] = false;
        if (ballsDropped.contains(stricker, true))
            ballsDropped.removeValue(stricker, true);
        Vector2 pos = getSafeStrickingPos();
        tempV1.x = pos.x;
        tempV1.z = pos.y;
        tempV1.y = ballYpos;
        setStrickerPos(tempV1);
    }

    /**
     * Turns queued indices into dropped flags and the own-coin flag, and moves any sunk body back
     * to the origin. Index 0 is never flagged here, and for the breaker group, indices 1 to 10
     * count as own, the queen included.
     */
    public void doDropCoins() {
        for (int el :
                coinToDrop) {
            if (el > 0)
                dropped[el] = true;
            if (playingGroup == breakerGroup) {
                if (el > 0 && el < 11) {
                    droppedOwnCoin = true;
                }
            } else if (el > 10)
                droppedOwnCoin = true;
            BulletEntity bul = balls.get(el);
            if (ballsDropped.contains(bul, true)) {
                bul.body.getWorldTransform(transform);
                transform.setTranslation(Vector3.Zero);
                bul.body.setWorldTransform(transform);
                bul.body.activate();
            }
        }
        coinToDrop.clear();
    }

    /**
     * Casts 80 units along the pick ray through the Bullet world and reports whether the closest
     * body hit is the stricker. The native callback is disposed before returning.
     */
    public boolean isStrickerPick(Ray ray) {
        tempV1.set(ray.direction).scl(80f).add(ray.origin);
        ClosestRayResultCallback callback = new ClosestRayResultCallback(ray.origin, tempV1);
        world.collisionWorld.rayTest(ray.origin, tempV1, callback);
        if (callback.hasHit()) {
            btRigidBody body = (btRigidBody) callback.getCollisionObject();
            callback.dispose();
            if (body != null) {
                return stricker.body.equals(body);
            }
        }
        callback.dispose();
        return false;
    }

    public int getQueenTaker() {
        return queenTakerGroup;
    }

    /**
     * Same test as isBoardFinished, but counted afresh from the dropped flags instead of the cached
     * counts.
     */
    public boolean allCoinsDropped() {
        int p1 = droppedCoinCount(GROUP_1);
        int p2 = droppedCoinCount(GROUP_2);


        return p1 >= 9 || p2 >= 9;
    }

    private int droppedGroupCoins() {
        int start = 2, end;
        if (playingGroup != breakerGroup)
            start = 11;
        end = start + 8;
        int noDropped = 0;
        for (int i = start; i <= end; i++) {
            if (dropped[i])
                noDropped++;
        }
        return noDropped;
    }

    public int droppedCoinCount(int group) {
        int start = 2, end;
        if (group != breakerGroup)
            start = 11;
        end = start + 8;
        int noDropped = 0;
        for (int i = start; i <= end; i++) {
            if (dropped[i])
                noDropped++;
        }
        return noDropped;
    }

    /**
     * Any unsunk ball below the board or more than 18.66 out along x or z is put back at a free
     * spot. getSafePlace overwrites transform and tempV1 through getBallPosition, so transform is
     * rebuilt from scratch with setToTranslation.
     */
    public void collectThrownBalls() {
        for (BulletEntity bullet :
                balls) {
            if (ballsDropped.contains(bullet, true))
                continue;
            bullet.body.getWorldTransform(transform);
            transform.getTranslation(tempV1);
            if (tempV1.y < (ballYpos - 0.5f) || (Math.abs(tempV1.x) > 18.66f) || (Math.abs(tempV1.z) > 18.66f)) {
                tempV2.set(getSafePlace());
                tempV2.y = ballYpos;
                transform.setToTranslation(tempV2);
                bullet.body.setWorldTransform(transform);
                bullet.body.activate();
            }
        }
    }

    /**
     * Variant that also sets the playing group and keeps the drop queue.
     */
    public void shotPlayed(int group) {
        System.err.println("PG:" + group);
        playingGroup = group;
        strickerDropped = false;
        coinsDroppedInTurn.clear();
        droppedOwnCoin = false;
    }

    /**
     * A sunk stricker adds a due for the playing group, and the queen is credited to it
     * provisionally until shotEnd settles the cover.
     */
    public void coinDropped(int ball) {
        coinToDrop.add(ball);
        if (ball == 0) {
            strickerDropped = true;
            duePending[playingGroup]++;
        }
        if (ball == 1) {
            queenDropped = true;
            queenTakerGroup = playingGroup;
        }
        dropped[ball] = true;
        coinToDrop.add(ball);
        if (ball > 1)
            coinsDroppedInTurn.add(ball);
    }

    /**
     * ids are 1-based, as in ballDropped. The sound is scaled by the first ball's speed and
     * skipped if that ball is already sunk.
     */
    public void playSoundBallCollision(int id1, int id2) {
        if (dropped[id1 - 1])
            return;
        float vel = ((btRigidBody) balls.get(id1 - 1).body).getLinearVelocity().len();
        globals.playSound(GameSound.SOUND_BALL_HIT_BALL, vel);
    }

    public void dispose() {
    }
}

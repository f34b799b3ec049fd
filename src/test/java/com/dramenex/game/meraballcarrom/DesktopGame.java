package com.dramenex.game.meraballcarrom;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the game once per test JVM as DesktopLauncher does (on the display that
 * DISPLAY names) and runs work on its thread. Sounds are recorded as "name volume" instead of
 * played.
 */
final class DesktopGame {
    static final List<String> played = new CopyOnWriteArrayList<>();
    static MeraBallCarrom game;
    static Thread thread;

    private DesktopGame() {
    }

    /** Starts the game with fresh preferences; the help overlay stays as the start leaves it. */
    static synchronized MeraBallCarrom launch() throws Exception {
        if (game != null) return game;
        new File(System.getProperty("user.home"), ".prefs/MBCScore").delete();
        thread = new Thread(() -> DesktopLauncher.main(new String[0]));
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; Gdx.app == null; i++) {
            if (i > 3000) throw new IllegalStateException("the game did not start");
            Thread.sleep(10);
        }
        game = call(() -> (MeraBallCarrom) Gdx.app.getApplicationListener());
        run(() -> {
            Globals.getInstance().disposeSound();
            Gdx.audio = recordingAudio();
        });
        return game;
    }

    /**
     * Starts the game or leaves the one going, once its last shot has ended, through the exit
     * button; takes a fresh settings dialog as a resize does, and presses Start; returns once the
     * balls rest.
     */
    static MeraBallCarrom startPlaying() throws Exception {
        launch();
        for (long end = System.currentTimeMillis() + 40000; call(() -> game.shotPlayed); frames(1))
            if (System.currentTimeMillis() > end) throw new AssertionError("the last shot did not end");
        run(() -> {
            game.help.update(16f);
            if (!game.gameSetting) tap(button(1));
            game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        });
        frames(2);
        click(game.gsd.ok);
        frames(2);
        settle();
        return game;
    }

    static <T> T call(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    interface Work {
        void run() throws Exception;
    }

    static void run(Work work) throws Exception {
        call(() -> {
            work.run();
            return null;
        });
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++)
            run(() -> { });
    }

    /** Waits, at most 40 s, until every ball is at rest and the game has taken the shot's end. */
    static void settle() throws Exception {
        frames(3);
        long end = System.currentTimeMillis() + 40000;
        while (call(() -> game.shotPlayed || game.isArranged || anyBallMoving())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the balls did not come to rest");
            frames(1);
        }
        frames(3);
    }

    static boolean anyBallMoving() {
        for (int i = 0; i < 20; i++)
            if (ball(i).body.isActive()) return true;
        return false;
    }

    /** Ball i in the game's order: 0 striker, 1 queen, 2-10 and 11-19 coins. */
    static BulletEntity ball(int i) {
        return game.world.entities.get(5 + i);
    }

    static Vector3 position(int i) {
        return ball(i).body.getWorldTransform().getTranslation(new Vector3());
    }

    static void place(int i, float x, float y, float z) {
        btRigidBody body = (btRigidBody) ball(i).body;
        body.setWorldTransform(body.getWorldTransform().setToTranslation(x, y, z));
        body.setLinearVelocity(Vector3.Zero);
        body.setAngularVelocity(Vector3.Zero);
        body.activate();
    }

    /** Screen point (y down) of a world point, as a touch there reports it. */
    static Vector2 screen(Vector3 world) {
        Vector3 v = game.camera.project(world.cpy());
        return new Vector2(v.x, Gdx.graphics.getHeight() - v.y);
    }

    /** Screen point of the centre of action button number action (1 exit, 2 roll, 3 spin). */
    static Vector2 button(int action) {
        float scale = Gdx.graphics.getWidth() / 400f;
        float top = Gdx.graphics.getHeight() / scale / 2;
        Vector2 centre = game.userAction.actions.get(action - 1).sprite.getBoundingRectangle().getCenter(new Vector2());
        return new Vector2((centre.x + 200) * scale, (top - centre.y) * scale);
    }

    static void tap(Vector2 at) {
        game.touchDown((int) at.x, (int) at.y, 0, 0);
        game.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    /** Clicks a dialog widget through the input processor that has the input. */
    static void click(Actor actor) throws Exception {
        run(() -> {
            Vector2 at = actor.getStage().stageToScreenCoordinates(
                    actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            Gdx.input.getInputProcessor().touchDown((int) at.x, (int) at.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, 0);
        });
    }

    private static Audio recordingAudio() {
        return (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("newSound")) return null;
                    String name = ((FileHandle) args[0]).nameWithoutExtension();
                    return Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                            (sound, call, values) -> {
                                if (call.getName().equals("play")) played.add(name + " " + values[0]);
                                if (call.getName().equals("dispose")) played.add(name + " disposed");
                                return call.getReturnType() == long.class ? 0L : null;
                            });
                });
    }
}

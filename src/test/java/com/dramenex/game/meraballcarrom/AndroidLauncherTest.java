/*
 * Runs the Android launcher activity under Robolectric and checks what it builds and forwards: the
 * stacking of game view, banner and caption, the ad unit and test device chosen for debug and
 * release builds, the hex MD5 helper, the hop from a game-thread notification to the UI thread,
 * and which lifecycle steps reach the game and the banner. setUp gives each test a fixed device id
 * and a debuggable build before the controller is made, so a test that wants a release build
 * clears the flag itself before create.
 */
package com.dramenex.game.meraballcarrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private ActivityController<AndroidLauncher> controller;

    @Before
    public void setUp() {
        // The fixed ANDROID_ID lets the first test compute the expected test-device id as the
        // upper-case MD5 of this same string.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        // The flag is set on the shared application info, so every test starts as a debug build
        // unless it clears the flag again.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Only the controller is built here; each test decides how far through the lifecycle to
        // drive the activity.
        controller = Robolectric.buildActivity(AndroidLauncher.class);
    }

    @Test
    public void launchLaysOutGameAdAndCaptionAndRegistersTheGame() {
        AndroidLauncher launcher = controller.setup().get();
        // Running the queued main-looper tasks lets layout and the ad-load callback finish before
        // sizes and adLoaded are read.
        ShadowLooper.idleMainLooper();
        // The game view is found by its id 4096, and its parent is the layout that holds all three
        // children.
        RelativeLayout layout = (RelativeLayout) launcher.findViewById(4096).getParent();
        assertEquals(3, layout.getChildCount());
        View gameView = layout.getChildAt(0);
        AdView ad = (AdView) layout.getChildAt(1);
        TextView caption = (TextView) layout.getChildAt(2);
        assertEquals(4096, gameView.getId());
        assertEquals(4097, ad.getId());
        assertEquals(4098, caption.getId());
        assertEquals(launcher.getString(R.string.app_name), caption.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameView.getLayoutParams();
        // The ABOVE rules stack the views bottom-up: caption at the bottom, banner above it, game
        // view above the banner.
        assertEquals(4097, params.getRule(RelativeLayout.ABOVE));
        params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(4098, params.getRule(RelativeLayout.ABOVE));
        // The banner is 50 dp high; at density 1.5, for example, that is 75 px, and adHeight must
        // report the same value.
        int banner = Math.round(50 * launcher.getResources().getDisplayMetrics().density);
        assertEquals(banner, ad.getHeight());
        assertEquals(banner, launcher.adHeight());
        // The game view gets whatever height banner and caption leave, and that must still be over
        // half the layout.
        assertEquals(layout.getHeight() - banner - caption.getHeight(), gameView.getHeight());
        assertTrue(gameView.getHeight() > layout.getHeight() / 2);

        // The launcher builds the game for a device, not the desktop, and registers itself as the
        // game's observer.
        assertFalse(launcher.application.runningOnDesktop);
        assertSame(launcher, launcher.application.observer);
        assertSame(AdSize.BANNER, ad.getAdSize());
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
        String id = AndroidLauncher.md5("robolectric-device").toUpperCase();
        assertTrue(launcher.adRequest.getTestDevices().contains(id));
        assertTrue(launcher.adLoaded);
    }

    @Test
    public void releaseBuildUsesTheAppsAdUnitAndNoTestDevice() {
        // With the flag cleared before create, the launcher takes its ad unit from resources and
        // lists no test device.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AndroidLauncher launcher = controller.create().get();
        assertEquals(launcher.getString(R.string.banner_ad_unit_id), launcher.bannerAd.getAdUnitId());
        assertTrue(launcher.adRequest.getTestDevices().isEmpty());
    }

    @Test
    public void md5IsLowerCaseHexWithTwoDigitsABytes() {
        // Each byte becomes two lower-case hex digits, so a byte below 16 keeps its leading zero
        // and the digest is 32 characters long.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidLauncher.md5("abc"));
    }

    @Test
    public void notifyObserversRefreshesTheLayoutOnTheUiThread() throws Exception {
        AndroidLauncher launcher = controller.create().start().resume().visible().get();
        // Cleared first so that the refresh triggered by the notification can be seen setting it
        // again.
        launcher.adLoaded = false;
        // The notification comes from a thread other than the main one; adLoaded is still false
        // after join, which shows the refresh was posted to the UI thread rather than run on the
        // caller.
        Thread gameThread = new Thread(() -> launcher.application.notifyObservers());
        gameThread.start();
        gameThread.join();
        assertFalse(launcher.adLoaded);
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.adLoaded);
        assertTrue(launcher.application.showingAd);

        // A laid-out banner 50 px high counts that height, and a banner that is gone counts zero.
        launcher.bannerAd.layout(0, 0, 320, 50);
        assertEquals(50, launcher.adHeight());
        launcher.bannerAd.setVisibility(View.GONE);
        assertEquals(0, launcher.adHeight());
    }

    @Test
    public void lifecycleReachesTheGameAndTheBanner() {
        AndroidLauncher launcher = controller.create().start().resume().get();
        int[] calls = new int[3];
        // The banner is swapped for one that counts pause, resume and destroy calls in slots 0, 1
        // and 2 instead of driving a real ad.
        launcher.bannerAd = new AdView(launcher) {
            @Override
            public void pause() {
                calls[0]++;
            }

            @Override
            public void resume() {
                calls[1]++;
            }

            @Override
            public void destroy() {
                calls[2]++;
            }
        };
        controller.pause();
        assertTrue(launcher.application.paused);
        assertEquals(1, calls[0]);
        launcher.application.render(); // returns at once while paused

        controller.resume();
        assertFalse(launcher.application.paused);
        assertEquals(1, calls[1]);
        assertSame(launcher.application, Gdx.input.getInputProcessor());

        // The game pauses by itself; the return from another activity then resumes it without a
        // lifecycle resume.
        launcher.application.pause();
        launcher.onActivityResult(1, 0, null);
        assertFalse(launcher.application.paused);

        controller.pause().stop();
        // Stopping leaves the banner undestroyed so it can be shown again after restart.
        assertEquals(3, calls[0]);
        assertEquals("a stopped activity's banner is kept for its return", 0, calls[2]);
        controller.restart().start().resume();
        // The restart's resume reaches the banner a second time, and only the final destroy frees
        // it, once.
        assertEquals(2, calls[1]);
        controller.pause().stop().destroy();
        assertEquals(1, calls[2]);
    }
}

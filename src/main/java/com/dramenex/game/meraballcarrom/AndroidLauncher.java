/*
 * Android activity that hosts the libGDX game view and stacks it above a banner ad and a text
 * label in one RelativeLayout. onCreate builds the views, picks a test or real ad unit depending
 * on the debuggable flag, registers itself with the game and starts the first ad load. The game
 * then calls update and adHeight through the MyObserver interface. Activity lifecycle callbacks
 * forward pause and resume to both the game and the banner.
 */
package com.dramenex.game.meraballcarrom;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidLauncher extends AndroidApplication implements MyObserver{
	AdView bannerAd;
	MeraBallCarrom application;
	/**
	 * adLoaded stops update from issuing a second loadAd once onCreate has requested one; adShown
	 * is only read by update.
	 */
	boolean isAdAvailable = false, adShown = false, paused = false, adLoaded = false;
	RelativeLayout layout;
	AdRequest adRequest;
	View gameView;
	TextView textView;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Removing the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Removing status bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		application = new MeraBallCarrom(false);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		gameView = initializeForView(application, config);
		MobileAds.initialize(this.getApplicationContext(), this.getResources().getString(R.string.admob_app_id));
		bannerAd = new AdView(this);
		// Fixed ids let the RelativeLayout rules below refer to sibling views; the three values
		// only need to be distinct.
		gameView.setId(4096);
		bannerAd.setId(4097);
		bannerAd.setAdSize(AdSize.BANNER);
		textView = new TextView(this, null);
		textView.setId(4098);

		// Debuggable builds use a fixed ad unit and register this device as a test device; release
		// builds read the unit id from resources.
		if (isDebugging()) {
			bannerAd.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			adRequest = new AdRequest.Builder().addTestDevice(getTestDeviceID()).build();
		} else {
			bannerAd.setAdUnitId(this.getResources().getString(R.string.banner_ad_unit_id));
			adRequest = new AdRequest.Builder().build();
		}
		layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		// Game view at the top left, banner above the text, text at the bottom: top to bottom the
		// stack is game, banner, label.
		params.addRule(RelativeLayout.ABOVE, bannerAd.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adViewParams.addRule(RelativeLayout.ABOVE, textView.getId());
		adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		textView.setText(getResources().getString(R.string.app_name));
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(Color.BLACK);

		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

			}
			@Override
			public void onAdFailedToLoad(int i) {

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdOpened() {
				// The only listener callback that acts: opening an ad forces a fresh layout pass.
				layout.forceLayout();
			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdImpression() {

			}
		});
		// The game is paused here; onResume, which Android calls after onCreate, resumes it.
		application.pause();
		// Minimum sizes are given in dp and converted, so the 50 dp banner and 20 dp label keep
		// their size across screen densities.
		bannerAd.setMinimumHeight(toPixelUnits(50));
		textView.setBackgroundColor(Color.WHITE);
		textView.setMinimumHeight(toPixelUnits(20));
		bannerAd.setMinimumHeight(toPixelUnits(50));
		bannerAd.setMinimumWidth(toPixelUnits(350));
		layout.addView(gameView, params);
		layout.addView(bannerAd, adViewParams);
		layout.addView(textView,textViewParam);
		setContentView(layout);
		// Registering lets the game call update and adHeight on this activity.
		application.register(this);
		// Loaded after the content view is set; marking adLoaded keeps update from reloading.
		bannerAd.loadAd(adRequest);
		adLoaded = true;
	}

	@Override
	public int adHeight() {
		// Pixel height of the banner while visible, otherwise 0; before the first layout pass
		// getHeight can also be 0.
		if (bannerAd!= null && bannerAd.getVisibility() == View.VISIBLE)
			return bannerAd.getHeight();
		return 0;
	}

	@Override
	public void hideAd(boolean makeItHide) {

	}

	@Override
	public void update(boolean result) {
		// View calls must run on the Android UI thread, so the work is posted there. The result
		// argument is not read.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!adLoaded) {
					bannerAd.loadAd(adRequest);
					adLoaded = true;
				}
				if (adShown) {
					bannerAd.pause();
				}
				//request a layout.
				layout.requestLayout();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		application.resume();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		bannerAd.resume();
		layout.requestLayout();
		application.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		application.pause();
		bannerAd.pause();
	}

	/**
	 * Hex-encodes the MD5 of s using the platform default charset; the result is 32 lowercase hex
	 * characters, or an empty string if MD5 is unavailable.
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = new byte[0];
			if (digest != null) {
				messageDigest = digest.digest();
			}

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than
				// "ffffffff", and byte 10 gives "a", which the loop pads to "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onStop() {
		// The banner is paused before the activity stops.
		bannerAd.pause();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity's own teardown.
		bannerAd.destroy();
		super.onDestroy();
	}

	private String getTestDeviceID() {
		// Uppercase MD5 hex of the device's ANDROID_ID, passed to addTestDevice in debuggable
		// builds.
		return md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
	}

	private boolean isDebugging() {
		return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	private int toPixelUnits(int dp) {
		// Multiplies by the display density and rounds; e.g. 50 dp at density 2.0 gives 100 px,
		// and 20 dp at 1.5 gives 30 px.
		return Math.round(dp*getResources().getDisplayMetrics().density);
	}
}

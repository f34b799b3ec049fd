// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// AndroidLauncher calls. Ad services are not rebuilt, so no ad is ever fetched or shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// AndroidLauncher calls. Ad services are not rebuilt, so no ad is ever fetched or shown.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in density-independent pixels. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The given width with a fixed anchored height. */
    public static AdSize getLargeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 60);
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    /** The given width with a fixed inline height. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 250);
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads.nativead;

/** A native ad of a custom format; performClick reports a click on one of its assets. */
public class NativeCustomFormatAd {
    private final OnCustomClickListener clickListener;
    private boolean destroyed;

    public NativeCustomFormatAd(OnCustomClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void performClick(String assetName) {
        if (!destroyed && clickListener != null) clickListener.onCustomClick(this, assetName);
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads;

/** Hears a banner's or ad loader's events; every method does nothing until overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdClicked() {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}

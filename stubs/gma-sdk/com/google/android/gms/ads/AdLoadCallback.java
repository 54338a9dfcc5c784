// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads;

/** Hears how a full-screen ad's load ends. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}

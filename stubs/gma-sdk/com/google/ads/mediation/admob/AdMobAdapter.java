// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.ads.mediation.admob;

/** The key under which a request carries the AdMob network's extras. */
public final class AdMobAdapter {}

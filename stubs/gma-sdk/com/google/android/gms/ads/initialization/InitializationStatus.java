// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads.initialization;

/** What the SDK started; this stand-in starts no mediation adapters, so it holds nothing. */
public final class InitializationStatus {}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads.nativead;

/** How native ads are to be loaded; this stand-in offers no options. */
public final class NativeAdOptions {}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads;

/** Why a load failed; code 1 is an invalid request. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The error for a request with a blank ad unit id, or null when the id is usable. */
    public static LoadAdError forAdUnit(String adUnitId) {
        if (adUnitId != null && !adUnitId.trim().isEmpty()) return null;
        return new LoadAdError(1, "Invalid request: no ad unit id");
    }
}

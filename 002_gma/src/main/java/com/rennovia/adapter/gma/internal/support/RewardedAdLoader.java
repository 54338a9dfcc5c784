package com.rennovia.adapter.gma.internal.support;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads rewarded ads for the rewarded handle.
 */
public interface RewardedAdLoader {
    /**
     * Implementations report the result through callback, not a return value.
     */
    void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedAdLoadCallback callback);
}

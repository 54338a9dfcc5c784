// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Loads native and banner ads. A load answers with the format registered last on the builder; its
 * AdListener hears the failures.
 */
public final class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;
    private final Runnable answer;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        answer = builder.answer;
    }

    /**
     * The request goes unread here, so its targeting never reaches the answer.
     */
    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.forAdUnit(adUnitId);
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            } else if (answer != null) {
                answer.run();
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private Runnable answer;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * Options are dropped here; the real builder applies them to loaded native ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forCustomFormatAd(
                String formatId,
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            answer = () -> loadedListener.onCustomFormatAdLoaded(new NativeCustomFormatAd(clickListener));
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            answer = () -> listener.onNativeAdLoaded(new NativeAd());
            return this;
        }

        /** Answers with an ad view of the first size. */
        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            answer = () -> {
                AdManagerAdView adView = new AdManagerAdView(context);
                adView.setAdUnitId(adUnitId);
                adView.setAdSizes(adSizes[0]);
                listener.onAdManagerAdViewLoaded(adView);
            };
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One ad request; its getters tell what the code set. */
public final class AdManagerAdRequest {
    private final Map<String, Object> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;
    private final String publisherProvidedId;
    private final String contentUrl;
    private final List<String> neighboringContentUrls;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = new LinkedHashMap<>(builder.customTargeting);
        networkExtras = new HashMap<>(builder.networkExtras);
        publisherProvidedId = builder.publisherProvidedId;
        contentUrl = builder.contentUrl;
        neighboringContentUrls = new ArrayList<>(builder.neighboringContentUrls);
    }

    /** Each key's String, or List of Strings. */
    public Map<String, Object> getCustomTargeting() {
        // This stub hands back its own map, whose values are Strings or Lists of Strings; the
        // public SDK's getCustomTargeting returns a Bundle instead.
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public List<String> getNeighboringContentUrls() {
        return neighboringContentUrls;
    }

    public static final class Builder {
        private final Map<String, Object> customTargeting = new LinkedHashMap<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private String publisherProvidedId;
        private String contentUrl;
        private List<String> neighboringContentUrls = new ArrayList<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setNeighboringContentUrls(List<String> neighboringContentUrls) {
            this.neighboringContentUrls = new ArrayList<>(neighboringContentUrls);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}

/*
 * Stand-in for the AdMob SDK's AdRequest (imported by LayoutUtils as unnamed.AdRequest): built by
 * AdRequest.Builder, optionally with network extras such as AdMob's "npa" (non-personalized) flag.
 * It only holds what it was built with, so a run can show which kind of ads would be asked for.
 */
package unnamed;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    /** Extras per ad network adapter class. */
    public final Map<Class<?>, Bundle> networkExtras;

    AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(networkExtras));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AdRequest");
        for (Map.Entry<Class<?>, Bundle> e : networkExtras.entrySet()) {
            sb.append(' ').append(e.getKey().getSimpleName()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}

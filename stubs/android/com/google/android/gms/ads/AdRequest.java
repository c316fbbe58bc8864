// Stand-in for Google Mobile Ads (not served here): a request carries only its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    final Bundle networkExtras = new Bundle();

    public static class Builder {

        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}

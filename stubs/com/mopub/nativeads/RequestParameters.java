// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    /**
     * Public fields stand in for the SDK's getters; nothing here is ever sent.
     */
    public Location location;
    public String keywords;
    public EnumSet<NativeAdAsset> desiredAssets;

    public static class Builder {
        private final RequestParameters params = new RequestParameters();

        public Builder location(Location location) { params.location = location; return this; }
        public Builder keywords(String keywords) { params.keywords = keywords; return this; }
        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) { params.desiredAssets = desiredAssets; return this; }
        public RequestParameters build() { return params; }
    }
}

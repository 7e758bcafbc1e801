// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {
    /**
     * The SDK's serverPositioning() factory is absent; this class is built directly and carries
     * nothing.
     */
    public static class MoPubServerPositioning {
    }
}

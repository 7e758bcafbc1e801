// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

/** Marker type of the ad renderers. */
public interface MoPubAdRenderer {
}

// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    public final ViewBinder viewBinder;

    /**
     * The binder is held but never used to inflate or fill a view, unlike the SDK renderer.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) { this.viewBinder = viewBinder; }
}

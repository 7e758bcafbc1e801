// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    public final GooglePlayServicesViewBinder viewBinder;

    /**
     * As with the other renderers, the binder is held but never used to inflate or fill a view.
     */
    public GooglePlayServicesAdRenderer(GooglePlayServicesViewBinder viewBinder) { this.viewBinder = viewBinder; }
}

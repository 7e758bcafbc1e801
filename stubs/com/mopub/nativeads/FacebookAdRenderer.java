// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the marker interface is implemented, so nothing here has the SDK renderer's createAdView
 * and renderAdView, which inflate layoutId and fill the bound views; the binder is only held.
 */
public class FacebookAdRenderer implements MoPubAdRenderer {
    public final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) { this.viewBinder = viewBinder; }

    public static class FacebookViewBinder {
        // The row layout and its view ids, by builder method.
        public int layoutId;
        public final Map<String, Integer> ids = new HashMap<>();

        public static class Builder {
            private final FacebookViewBinder binder = new FacebookViewBinder();

            public Builder(int layoutId) { binder.layoutId = layoutId; }
            public Builder textId(int id) { binder.ids.put("textId", id); return this; }
            public Builder mediaViewId(int id) { binder.ids.put("mediaViewId", id); return this; }
            public Builder adIconViewId(int id) { binder.ids.put("adIconViewId", id); return this; }
            public Builder adChoicesRelativeLayoutId(int id) { binder.ids.put("adChoicesRelativeLayoutId", id); return this; }
            public Builder advertiserNameId(int id) { binder.ids.put("advertiserNameId", id); return this; }
            public Builder callToActionId(int id) { binder.ids.put("callToActionId", id); return this; }
            public FacebookViewBinder build() { return binder; }
        }
    }
}

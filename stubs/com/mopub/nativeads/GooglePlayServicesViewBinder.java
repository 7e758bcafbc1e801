// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayServicesViewBinder {
    // The row layout and its view ids, by builder method.
    public int layoutId;
    /**
     * The ids sit in a map keyed by builder method name, where the SDK binder keeps a final field
     * per id.
     */
    public final Map<String, Integer> ids = new HashMap<>();

    public static class Builder {
        private final GooglePlayServicesViewBinder binder = new GooglePlayServicesViewBinder();

        public Builder(int layoutId) { binder.layoutId = layoutId; }
        public Builder mediaLayoutId(int id) { binder.ids.put("mediaLayoutId", id); return this; }
        public Builder iconImageId(int id) { binder.ids.put("iconImageId", id); return this; }
        public Builder titleId(int id) { binder.ids.put("titleId", id); return this; }
        public Builder textId(int id) { binder.ids.put("textId", id); return this; }
        public Builder callToActionId(int id) { binder.ids.put("callToActionId", id); return this; }
        public GooglePlayServicesViewBinder build() { return binder; }
    }
}

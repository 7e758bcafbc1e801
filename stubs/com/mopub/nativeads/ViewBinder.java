// Stand-in for the MoPub native ads SDK (not served by any registry). No ads are served.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    // The row layout and its view ids, by builder method.
    public int layoutId;
    /**
     * The ids sit in a map keyed by builder method name, where the SDK's ViewBinder keeps a final
     * field per id and an extras map.
     */
    public final Map<String, Integer> ids = new HashMap<>();

    public static class Builder {
        private final ViewBinder binder = new ViewBinder();

        public Builder(int layoutId) { binder.layoutId = layoutId; }
        public Builder titleId(int id) { binder.ids.put("titleId", id); return this; }
        public Builder textId(int id) { binder.ids.put("textId", id); return this; }
        public Builder mainImageId(int id) { binder.ids.put("mainImageId", id); return this; }
        public Builder iconImageId(int id) { binder.ids.put("iconImageId", id); return this; }
        public Builder callToActionId(int id) { binder.ids.put("callToActionId", id); return this; }
        public Builder privacyInformationIconImageId(int id) { binder.ids.put("privacyInformationIconImageId", id); return this; }
        public ViewBinder build() { return binder; }
    }
}

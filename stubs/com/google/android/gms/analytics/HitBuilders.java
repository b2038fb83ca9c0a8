// Stand-in for the analytics SDK's HitBuilders (not served as a jar; the analytics service is not
// rebuilt): hits as maps of their fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        /**
         * Keys here are plain field names, while the analytics SDK's EventBuilder uses its own
         * parameter keys and also marks the hit as an event.
         */
        private final Map<String, String> hit = new HashMap<>();

        // category
        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        // action
        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        // label
        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}

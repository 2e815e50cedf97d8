// Stand-in for Google Analytics' HitBuilders (the API this app calls is not served here): builds hits as plain maps of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String KEY_HIT_TYPE = "&t";
    public static final String KEY_SCREEN_NAME = "&cd";
    public static final String KEY_CATEGORY = "&ec";
    public static final String KEY_ACTION = "&ea";
    public static final String KEY_LABEL = "&el";
    public static final String TYPE_SCREEN_VIEW = "screenview";
    public static final String TYPE_EVENT = "event";

    private static void put(Map<String, String> fields, String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public ScreenViewBuilder() {
            fields.put(KEY_HIT_TYPE, TYPE_SCREEN_VIEW);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder() {
            fields.put(KEY_HIT_TYPE, TYPE_EVENT);
        }

        public EventBuilder(String category, String action) {
            this();
            setCategory(category);
            setAction(action);
        }

        public EventBuilder setCategory(String category) {
            put(fields, KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put(fields, KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put(fields, KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}

// Stand-in for Google Analytics' Tracker (the API this app calls is not served here): keeps every hit it is sent in sentHits and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    /** Every hit passed to send, in order, with the screen name added to screen view hits. */
    public final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<Map<String, String>>();

    private volatile String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        String name = screenName;
        if (HitBuilders.TYPE_SCREEN_VIEW.equals(kept.get(HitBuilders.KEY_HIT_TYPE)) && name != null) {
            kept.put(HitBuilders.KEY_SCREEN_NAME, name);
        }
        sentHits.add(kept);
    }
}

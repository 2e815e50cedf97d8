// Stand-in for Google Analytics' Tracker (the API this app calls is not served here): takes the screen name and the hits, and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}

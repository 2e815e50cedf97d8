package com.ats.firebasepushmessage;

public class Config {
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast message filter and other keys
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Action of every local broadcast this service sends. Receivers must filter on this exact
     * string.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 0;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";
}

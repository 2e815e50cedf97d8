package com.ats;

/**
 * Command strings carried by notifications; each constant names one action to take.
 */
public class Constants {

    /** Command for playing a video */
    public static final String NOTIFICATION_COMMAND_VIDEOPLAY = "videoplay";
    /** Command for making dub */
    public static final String NOTIFICATION_COMMAND_MAKEDUB = "makedub";
}

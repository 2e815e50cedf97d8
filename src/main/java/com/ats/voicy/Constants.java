/*
 * Holds two integer result codes, success 0 and failure 1, and string keys each built by appending
 * a suffix such as ".RECEIVER" to one shared package prefix.
 */
package com.ats.voicy;

final class Constants {
    static final int SUCCESS_RESULT = 0;

    static final int FAILURE_RESULT = 1;

    private static final String PACKAGE_NAME =
            "com.google.android.gms.location.sample.locationaddress";

    static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
}

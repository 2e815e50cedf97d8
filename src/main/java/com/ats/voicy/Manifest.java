/*
 * Holds the app's custom cloud-message permission name as a constant.
 */
package com.ats.voicy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ats.voicy.permission.C2D_MESSAGE";
    }
}

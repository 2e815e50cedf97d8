/*
 * Calling the constructor loads both Karla fonts into static fields, which screens read right
 * after creating a Utils. The network check is static and needs no instance.
 */
package com.ats.voicy;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The app's typefaces and its network check. */
public class Utils {

    public static Typeface typeface_karla_bold;
    public static Typeface typeface_karla_regular;

    /**
     * Each construction reloads both fonts from assets and replaces the shared static fields.
     */
    public Utils(Context context) {
        typeface_karla_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Karla-Bold.ttf");
        typeface_karla_regular = Typeface.createFromAsset(context.getAssets(), "fonts/Karla-Regular.ttf");
    }

    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network as well as when the active one is not
        // connected.
        return info != null && info.isConnected();
    }
}

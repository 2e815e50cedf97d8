// Device stand-in: a device gives SoLoader its native library folder; Robolectric leaves that
// folder unset, so this shadow plays the device's part and lets SoLoader.init return, and
// loadLibrary too (the native code it would load is played by shadows such as ShadowNativeMemoryChunk).
package com.ats.device;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.soloader.SoLoader")
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static boolean loadLibrary(String name) {
        return true;
    }
}

// Device stand-in for Firebase Instance ID: a device with Play services gives the app its push token;
// under Robolectric there are none, so this shadow gives the token as the device would.
package com.ats.device;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** The push token this device has. */
    private static final String TOKEN = "robolectric-device-push-token";

    private static FirebaseInstanceId instance;

    /** The instance, made without its constructor, which would need a FirebaseApp that only Play services set up. */
    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() throws Exception {
        if (instance == null) {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            instance = (FirebaseInstanceId) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, FirebaseInstanceId.class);
            Method attachShadow = FirebaseInstanceId.class.getDeclaredMethod("$$robo$init");
            attachShadow.setAccessible(true);
            attachShadow.invoke(instance);
        }
        return instance;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "robolectric-device";
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}

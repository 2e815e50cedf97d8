/*
 * Drives the PushManager of the default AWSMobileClient as the app does: registering for an
 * endpoint ARN, enabling push and subscribing to topics, then checking that a re-initialized
 * client reads the same state back. A second test makes the servers unreachable and expects
 * registration to fail quietly. registerDevice runs on a helper thread that the test joins with a
 * time limit.
 */
package com.ats.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ats.device.ServerNames;
import com.ats.mobile.AWSMobileClient;

import java.io.Closeable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration as LauncherActivity and LanguageListActivity drive it, against the SNS and Cognito stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private PushManager pushManager;

    @Before
    public void setUp() throws Exception {
        // Installed before the push manager is fetched, so the manager's registration goes to the
        // configured servers.
        ServerNames.install();
        pushManager = AWSMobileClient.defaultMobileClient().getPushManager();
    }

    /** The app registers off the main thread, as registerDevice waits for the device's token. */
    private void registerInBackground() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                pushManager.registerDevice();
            }
        });
        thread.start();
        // Waits at most 60 seconds, so a registration that hangs ends in failing assertions
        // instead of a blocked test.
        thread.join(60000);
    }

    @Test
    public void registrationYieldsAnEndpointArnAndSubscriptionsThatLastAcrossStarts() throws Exception {
        // Push starts disabled on a fresh install.
        assertFalse(pushManager.isPushEnabled());
        registerInBackground();
        assertTrue(pushManager.isRegistered());
        assertTrue(pushManager.getEndpointArn().startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/voicy/"));
        // Enabling push and subscribing to the default topic and one language topic is the state
        // the restart below must read back.
        pushManager.setPushEnabled(true);
        pushManager.subscribeToTopic(pushManager.getDefaultTopic());
        // Topics are keyed by topic ARN; the display name comes from the part after the last
        // colon.
        SnsTopic tamil = pushManager.getTopics().get("arn:aws:sns:us-east-1:000000000000:Tamil");
        assertEquals("Tamil", tamil.getDisplayName());
        pushManager.subscribeToTopic(tamil);
        assertTrue(tamil.getSubscriptionArn().startsWith("arn:aws:sns:us-east-1:000000000000:Tamil:"));

        // Re-initializing the client gives a new PushManager, which must restore the enabled flag,
        // the endpoint and each topic's subscription from stored state.
        AWSMobileClient.initialize(RuntimeEnvironment.getApplication());
        PushManager next = AWSMobileClient.defaultMobileClient().getPushManager();
        assertTrue(next.isPushEnabled());
        assertEquals(pushManager.getEndpointArn(), next.getEndpointArn());
        assertTrue(next.getDefaultTopic().isSubscribed());
        assertTrue(next.getTopics().get(tamil.getTopicArn()).isSubscribed());
        // A topic never subscribed stays unsubscribed, so the flags are kept per topic.
        assertFalse(next.getTopics().get("arn:aws:sns:us-east-1:000000000000:Hindi").isSubscribed());
    }

    @Test
    public void withTheServersDownTheDeviceStaysUnregisteredWithoutACrash() throws Exception {
        // down() returns a Closeable, so try-with-resources brings the servers back even when an
        // assertion fails.
        try (Closeable down = ServerNames.down()) {
            registerInBackground();
            assertFalse(pushManager.isRegistered());
            // An unregistered device reports an empty endpoint ARN, not null.
            assertEquals("", pushManager.getEndpointArn());
        }
    }
}

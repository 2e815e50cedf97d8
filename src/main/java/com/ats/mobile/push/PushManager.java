package com.ats.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the device's Firebase token as an SNS platform endpoint and subscribes it to topics.
 * The endpoint ARN, the enabled flag and the subscriptions are kept in the "push_manager" preferences.
 * registerDevice waits for the token, so it must run off the main thread.
 */
public class PushManager {

    private static final String ENDPOINT_ARN = "endpointArn";
    private static final String PUSH_ENABLED = "pushEnabled";

    private final SharedPreferences preferences;
    private final AmazonSNSClient sns;
    private final String platformApplicationArn;
    private final SnsTopic defaultTopic;
    private final Map<String, SnsTopic> topics = new LinkedHashMap<String, SnsTopic>();

    public PushManager(Context context, AWSCredentialsProvider credentialsProvider, Regions region,
                       String platformApplicationArn, String defaultTopicArn, String[] topicArns) {
        preferences = context.getSharedPreferences("push_manager", Context.MODE_PRIVATE);
        sns = new AmazonSNSClient(credentialsProvider);
        sns.setRegion(Region.getRegion(region));
        this.platformApplicationArn = platformApplicationArn;
        defaultTopic = new SnsTopic(defaultTopicArn, preferences.getString(defaultTopicArn, null));
        for (String arn : topicArns) {
            topics.put(arn, new SnsTopic(arn, preferences.getString(arn, null)));
        }
    }

    public boolean isPushEnabled() {
        return preferences.getBoolean(PUSH_ENABLED, false);
    }

    public void setPushEnabled(boolean enabled) {
        preferences.edit().putBoolean(PUSH_ENABLED, enabled).apply();
    }

    public boolean isRegistered() {
        return getEndpointArn().length() != 0;
    }

    public String getEndpointArn() {
        return preferences.getString(ENDPOINT_ARN, "");
    }

    /** Gets the device's push token from Firebase and registers it with SNS; on failure the device stays unregistered. */
    public void registerDevice() {
        try {
            String token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
            String endpointArn = sns.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(platformApplicationArn).withToken(token)).getEndpointArn();
            preferences.edit().putString(ENDPOINT_ARN, endpointArn).apply();
        } catch (Exception e) {
            System.out.println("Push registration failed >> " + e);
        }
    }

    public SnsTopic getDefaultTopic() {
        return defaultTopic;
    }

    /** The language topics, keyed by topic ARN. */
    public Map<String, SnsTopic> getTopics() {
        return topics;
    }

    public void subscribeToTopic(SnsTopic topic) throws AmazonClientException {
        String subscriptionArn = sns.subscribe(new SubscribeRequest(topic.getTopicArn(), "application", getEndpointArn()))
                .getSubscriptionArn();
        topic.setSubscriptionArn(subscriptionArn);
        preferences.edit().putString(topic.getTopicArn(), subscriptionArn).apply();
    }
}

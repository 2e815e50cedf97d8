package com.ats.mobile.push;

/** An SNS topic the device can subscribe to; its display name is the topic's name. */
public class SnsTopic {

    private final String topicArn;
    private String subscriptionArn;

    SnsTopic(String topicArn, String subscriptionArn) {
        this.topicArn = topicArn;
        this.subscriptionArn = subscriptionArn;
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getDisplayName() {
        return topicArn.substring(topicArn.lastIndexOf(':') + 1);
    }

    public String getSubscriptionArn() {
        return subscriptionArn;
    }

    void setSubscriptionArn(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }

    public boolean isSubscribed() {
        return subscriptionArn != null;
    }
}

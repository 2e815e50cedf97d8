/*
 * Keeps one process-wide instance. initialize builds it, and defaultMobileClient returns it.
 */
package com.ats.mobile;

import android.content.Context;
import android.content.res.Resources;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.ats.mobile.push.PushManager;
import com.ats.voicy.R;

/** Holds the app's AWS clients, made once from the settings in res/values/aws.xml. */
public class AWSMobileClient {

    /**
     * Null until initialize runs, so defaultMobileClient returns null before then.
     */
    private static AWSMobileClient instance;

    private final PushManager pushManager;

    private AWSMobileClient(Context context) {
        Resources res = context.getResources();
        // The resource holds the region's name, which is mapped to the Regions constant.
        Regions region = Regions.fromName(res.getString(R.string.aws_region));
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context, res.getString(R.string.aws_identity_pool_id), region);
        // The push manager shares this credentials provider and region.
        pushManager = new PushManager(context, credentialsProvider, region,
                res.getString(R.string.aws_sns_platform_application_arn),
                res.getString(R.string.aws_sns_default_topic_arn),
                res.getStringArray(R.array.aws_sns_topic_arns));
    }

    /** Called by the Application when the process starts. */
    public static void initialize(Context context) {
        // The application context is used so that the held instance keeps no Activity alive. A
        // second call replaces the instance.
        instance = new AWSMobileClient(context.getApplicationContext());
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}

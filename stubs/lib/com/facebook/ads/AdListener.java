// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): the ad listener, with the methods the app overrides.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

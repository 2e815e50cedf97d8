// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): the native ads manager type; the app only declares a field of it.
package com.facebook.ads;

public class NativeAdsManager {
}

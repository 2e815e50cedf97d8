// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): the banner view type; the app only declares fields of it.
package com.facebook.ads;

public class AdView {
}

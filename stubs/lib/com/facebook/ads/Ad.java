// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): the type of any ad, as passed to AdListener.
package com.facebook.ads;

public interface Ad {
}

// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): the error an ad listener is given; the stand-in's ads report none.
package com.facebook.ads;

public class AdError {

    public String getErrorMessage() {
        return "No ad to show";
    }
}

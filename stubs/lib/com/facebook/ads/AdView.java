// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): an empty banner view; the app only declares fields of it.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId) {
        super(context);
    }
}

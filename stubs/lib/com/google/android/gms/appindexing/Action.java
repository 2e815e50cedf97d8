// Stand-in for App Indexing's Action (the API this app calls is not served here): a plain value holding the type of the action the app passes in.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "view";

    private final String type;

    private Action(String type) {
        this.type = type;
    }

    public static Action newAction(String type, String name, Uri id, Uri appUri) {
        return new Action(type);
    }

    public String getType() {
        return type;
    }
}

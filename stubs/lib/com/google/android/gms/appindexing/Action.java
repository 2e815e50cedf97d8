// Stand-in for App Indexing's Action (the API this app calls is not served here): a plain value holding what the app passes in.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String name;
    private final Uri id;
    private final Uri appUri;

    private Action(String type, String name, Uri id, Uri appUri) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri id, Uri appUri) {
        return new Action(type, name, id, appUri);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Uri getId() {
        return id;
    }

    public Uri getAppUri() {
        return appUri;
    }
}

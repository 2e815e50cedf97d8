/*
 * Keeps the Context given at construction in a final field; no shown method reads it.
 */
package com.ats.voicy;

import android.content.Context;

public class DaggerDependencyModule {

    private final Context context;

    public DaggerDependencyModule(Context context) {
        this.context = context;
    }
}

package com.ats.firebasepushmessage;

import android.os.Binder;

/**
 * Carries an object (the pushed video) in a Bundle through putBinder within this process.
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}

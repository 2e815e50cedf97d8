/*
 * Copies one asset to a file-system path. execute reads the whole asset into a byte array sized by
 * available(), then writes that array to the destination in a single write. An IOException is
 * logged and swallowed, so the caller cannot tell whether the copy happened.
 */
package com.ats.glcameramix.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetToFile {
    private static final String TAG = "AssetToFile";
    private final Context context;
    private final String assetPath, destinationPath;

    public AssetToFile(Context context, String assetPath, String destinationPath) {
        this.context = context;
        this.assetPath = assetPath;
        this.destinationPath = destinationPath;
    }

    public void execute(){
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(assetPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // FileOutputStream creates the destination file or truncates an existing one before
            // writing.
            FileOutputStream fos = new FileOutputStream(destinationPath);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "execute: ", e);
        }

    }
}

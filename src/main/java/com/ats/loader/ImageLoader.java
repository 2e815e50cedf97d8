/*
 * Runs the decoding on a shared pool of two threads and posts the result back through a
 * main-looper Handler. The view's tag marks which file it currently stands for.
 */
package com.ats.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnail of a local video (or image) file into an ImageView off the main thread.
 */
public class ImageLoader {

    /**
     * Static, so every ImageLoader shares these two threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler;

    public ImageLoader(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void DisplayImage(final String path, final ImageView imageView) {
        // Set before the task runs, so a later call on a reused view overwrites it and the older
        // result fails the check.
        imageView.setTag(path);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Gives null for files that are not videos, which leads to the image fallback
                // below.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Each side is decoded at a quarter, so 4000x3000 becomes 1000x750.
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                final Bitmap thumb = bitmap;
                // Views may only be touched on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shown only if the view still stands for this file.
                        if (thumb != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumb);
                        }
                    }
                });
            }
        });
    }
}

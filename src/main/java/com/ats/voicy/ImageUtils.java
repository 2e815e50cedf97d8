/*
 * Resizes bitmaps to fit a target box and writes a bitmap as a JPEG file in the app cache. The two
 * methods stand alone and share no state.
 */
package com.ats.voicy;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Scales by the longer side: landscape input takes width w, otherwise height h, and the other
     * side follows in proportion with integer division. For example, 400x200 with w = h = 100
     * gives 100x50, and a square image takes the else branch. The filter flag is false, so scaling
     * is unfiltered.
     */
    public static Bitmap getCompressedBitmap(Bitmap src, int w, int h){
        int inWidth = src.getWidth();
        int inHeight = src.getHeight();
        int outWidth ;
        int outHeight;
        if(inWidth > inHeight){
            outWidth = w;
            outHeight = (inHeight * h ) / inWidth;
        } else {
            outHeight = h;
            outWidth = (inWidth * w ) / inHeight;
        }
        return Bitmap.createScaledBitmap(src, outWidth, outHeight, false);
    }
    /**
     * Always writes to the same cache path, temp.jpg, so each call overwrites the previous result
     * and a second call replaces a file an earlier caller may still be using. The bitmap is
     * encoded as JPEG at quality 100 in memory before it is written.
     */
    public static File bitmapToTempFile(Context context, Bitmap bitmap) throws IOException{
        System.out.println("bitmaptotempfile method called" + context);
        File temp = new File(context.getCacheDir(), "temp.jpg");
        temp.createNewFile();
        System.out.println("bitmaptotempfile method called > "+context);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(temp);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        return temp;
    }
}

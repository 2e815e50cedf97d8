/*
 * Turns a set of bitmaps into an array of Model objects, one textured quad per bitmap, all sharing
 * the same viewport size, camera offset and scale. The fluent setters only record values and build
 * does all the work, so withBitmaps and every needed setter must be called before build; unset
 * sizes and offsets stay 0.
 */
package com.ats.glcameramix.gles.animation;

import android.graphics.Bitmap;
import android.renderscript.Float3;

import com.ats.glcameramix.gles.watermark.Model;
import com.ats.glcameramix.gles.watermark.TextureUtils;

public class AnimationModelsBuilder {
    private Bitmap[] bitmaps;
    private int width;
    private int height;
    private Float3 scale;
    private float x;
    private float y;

    public AnimationModelsBuilder withBitmaps(Bitmap... bitmaps) {
        this.bitmaps = bitmaps;
        return this;
    }

    /**
     * Each model's aspect ratio is the bitmap's width over its height, so a 200x100 bitmap gives
     * 2.0. The one scale object is handed to every model, so changing its components later resizes
     * all of them at once. Calling build before withBitmaps throws on the null array.
     */
    public Model[] build() {
        Model[] models = new Model[bitmaps.length];
        int i = 0;
        for (Bitmap bitmap : bitmaps) {
            models[i] = new Model(
                    TextureUtils.loadTexture(bitmap, false),
                    bitmap.getWidth() / (float) bitmap.getHeight(),
                    width,
                    height,
                    x,
                    y
            );
            models[i].setScale(scale);
            i++;
        }
        return models;
    }

    public AnimationModelsBuilder width(int width) {
        this.width = width;
        return this;
    }

    public AnimationModelsBuilder height(int height) {
        this.height = height;
        return this;
    }

    public AnimationModelsBuilder scale(Float3 scale) {
        this.scale = scale;
        return this;
    }

    public AnimationModelsBuilder x(float x) {
        this.x = x;
        return this;
    }

    public AnimationModelsBuilder y(float y) {
        this.y = y;
        return this;
    }
}

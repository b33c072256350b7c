package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BorderBitmapTransformation extends BitmapTransformation {

    private int color;

    public BorderBitmapTransformation(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output width and height are not used; the result's size comes
        // from BorderBitmapTransformer alone.
        return BorderBitmapTransformer.transform(toTransform, this.color);
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key for transformed images, so it holds the color.
        return BorderBitmapTransformation.class.getName() + color;
    }
}

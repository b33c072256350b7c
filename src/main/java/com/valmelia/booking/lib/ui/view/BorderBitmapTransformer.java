/*
 * Builds a framed copy of a bitmap. The source pixels are read out, and a larger ARGB_8888 bitmap
 * filled with the frame colour receives them at an inset of BORDER on every side.
 */
package com.valmelia.booking.lib.ui.view;

import android.graphics.Bitmap;

public class BorderBitmapTransformer {

    private static final int BORDER = 2;

    /** A new bitmap: the image framed by BORDER pixels of the colour. */
    public static Bitmap transform(Bitmap bitmap, int color) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // For example, a 100x50 source gives a 104x54 result, with the image written starting at
        // (2, 2).
        Bitmap result = Bitmap.createBitmap(w + 2 * BORDER, h + 2 * BORDER, Bitmap.Config.ARGB_8888);
        // The fill must come before setPixels. setPixels replaces pixels rather than blending
        // them, so transparent source pixels stay transparent instead of showing the colour.
        result.eraseColor(color);
        result.setPixels(pixels, 0, w, BORDER, BORDER, w, h);
        return result;
    }
}

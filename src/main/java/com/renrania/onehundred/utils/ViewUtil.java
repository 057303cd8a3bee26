/*
 * Snapshots a view into an ARGB bitmap. Before layout the view's width or height is zero, and
 * createBitmap then throws IllegalArgumentException.
 */
package com.renrania.onehundred.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtil {
    /**
     * Draws the view as it is laid out now into a new bitmap of its size.
     */
    public static Bitmap printScreen(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

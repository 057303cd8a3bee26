/*
 * Reads the current display width in pixels, which changes with orientation.
 */
package com.renrania.onehundred.utils;

import android.content.Context;

public class DisplayUtil {
    /**
     * The screen width in pixels.
     */
    public static int getLcdWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

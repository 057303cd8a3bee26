/*
 * Looks up a string resource through the application object, so no Context is needed.
 */
package com.renrania.onehundred.util;

import com.renrania.onehundred.OneHundredApplication;

public class ResUtils {
    public static String getResString(int resId) {
        return OneHundredApplication.getInstance().getString(resId);
    }
}

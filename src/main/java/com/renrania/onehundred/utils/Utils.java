/*
 * Converts dp and sp to pixels using the display density, shows short toasts, and formats
 * millisecond timestamps as yyyy-MM-dd dates.
 */
package com.renrania.onehundred.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    private static final String TAG = "Utils";

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The 0.5 lets an int cast round, e.g. 10dp at density 1.75 gives 18.0, which casts to 18.
        return dp * scale + 0.5f;
    }

	public static float sp2px(Resources resources, float sp){
		final float scale = resources.getDisplayMetrics().scaledDensity;
		// No rounding offset here, unlike dp2px.
		return sp * scale;
	}

    public static void toast(Context context, CharSequence msg) {
		// A null message shows no toast.
		if ( null != msg ) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


    public static String getFormatDate(String rawCreateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The string must hold decimal milliseconds; other text throws NumberFormatException.
        Date date = new Date(Long.valueOf(rawCreateTime));
        return sdf.format(date);
    }

    public static String getFormatDate(long rawCreateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(rawCreateTime);
        return sdf.format(date);
    }
}

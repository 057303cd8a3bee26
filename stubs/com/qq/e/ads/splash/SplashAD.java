// Stand-in for the Tencent ads splash ad: never shows an ad; it always reports onNoAD, posted to
// the main looper so the call comes after the constructor (and the caller's onCreate) returns.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    /** The error code passed to onNoAD. */
    private static final int NO_AD = 501;

    /**
     * Every argument except listener is ignored; the real constructor fetches an ad and shows it
     * in adContainer.
     */
    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
            String posId, SplashADListener listener, int fetchDelay) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(NO_AD));
        }
    }
}

// Stand-in for the Umeng analytics settings: accepts the app's call and does nothing.
package com.umeng.analytics;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}

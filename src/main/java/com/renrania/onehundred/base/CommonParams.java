/*
 * Extends the xUtils request parameters so each instance starts with body fields for the device,
 * app version, platform and stored user id and token. buildCommonParams gathers these fresh at
 * construction, and callers then add their own fields.
 */
package com.renrania.onehundred.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.renrania.onehundred.util.PrefsHelper;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Request params carrying the common device, app and user info.
 */
public class CommonParams extends RequestParams {
    private static Map<String, String> defaultParams = new HashMap<String, String>();

    public CommonParams(Context context) {
        this(context, true);
    }

    /**
     * With false the params start empty; a null map from an overriding buildCommonParams is
     * tolerated.
     */
    public CommonParams(Context context, boolean buildDefaultParams) {
        if (buildDefaultParams) {
            Map<String, String> commparams = this.buildCommonParams(context);
            if (commparams != null) {
                for (Map.Entry<String, String> entry : commparams.entrySet()) {
                    addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Values that cannot be read become empty strings: no Wi-Fi service gives an empty device id,
     * a missing package an empty version, and a signed-out user an empty user_id and user_token.
     */
    protected Map<String, String> buildCommonParams(Context context) {
        String mac = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            mac = wifi.getConnectionInfo().getMacAddress();
        }
        
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        PrefsHelper prefs = PrefsHelper.getInstance();

        Map<String, String> defaultParams = new HashMap<String, String>();

        // 设备id
        defaultParams.put("device_identifier", mac);
        // Taken when the params object is built, in epoch milliseconds, not when the request is
        // sent.
        defaultParams.put("device_time", Long.toString(new Date().getTime()));
        defaultParams.put("app_version", version);
        defaultParams.put("app_platform", "android");
        defaultParams.put("user_id", prefs.getString("user_id", ""));
        defaultParams.put("user_token", prefs.getString("user_token", ""));

        return defaultParams;
    }
}

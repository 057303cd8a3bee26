// Stand-in for the Umeng social share service: keeps what it is given and shares nothing;
// openShare only logs (tag "UMSocialService", INFO) what it would share.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    private static final String TAG = "UMSocialService";

    private final String descriptor;
    private UMImage shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public Config getConfig() {
        return Config.shared();
    }

    public void setShareMedia(UMImage image) {
        this.shareMedia = image;
    }

    /** Logs e.g. "openShare(www.baidu.com): image 320x480 to [WEIXIN, QQ, SINA]". */
    public void openShare(Activity activity, boolean forceLogin) {
        Bitmap bitmap = shareMedia == null ? null : shareMedia.getBitmap();
        String image = bitmap == null ? "no image"
                : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
        Log.i(TAG, "openShare(" + descriptor + "): " + image + " to "
                + getConfig().sharePlatforms());
    }

    /**
     * Share settings, one set for the whole process (handlers register themselves through
     * addToSocialSDK without naming a service).
     */
    public static class Config {
        private static final Config SHARED = new Config();

        private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
        private final Map<SHARE_MEDIA, UMSsoHandler> handlers =
                new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();

        private Config() {
        }

        public static Config shared() {
            return SHARED;
        }

        public synchronized void removePlatform(SHARE_MEDIA... platforms) {
            for (SHARE_MEDIA platform : platforms) {
                removed.add(platform);
            }
        }

        /** Adds the handler, replacing any earlier one for the same platform. */
        public synchronized void setSsoHandler(UMSsoHandler handler) {
            handlers.put(handler.getPlatform(), handler);
        }

        public synchronized UMSsoHandler getSsoHandler(int requestCode) {
            for (UMSsoHandler handler : handlers.values()) {
                if (handler.getRequestCode() == requestCode) {
                    return handler;
                }
            }
            return null;
        }

        /** Platforms with a handler, in the order added, minus the removed ones. */
        synchronized List<SHARE_MEDIA> sharePlatforms() {
            List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
            for (SHARE_MEDIA platform : handlers.keySet()) {
                if (!removed.contains(platform)) {
                    platforms.add(platform);
                }
            }
            return platforms;
        }
    }
}

// Stand-in for the Umeng single-sign-on handler base: names a platform and the request code its
// login answers to. No login is ever started, so authorizeCallBack has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public abstract class UMSsoHandler {
    private static final int REQUEST_CODE_BASE = 0x5500;

    private SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    protected void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    /** The activity request code this handler answers to (one per platform). */
    public int getRequestCode() {
        // Derived from the enum order, e.g. SINA (ordinal 0) gives 0x5500 and WEIXIN (ordinal 4)
        // gives 0x5504, so these codes need not match the real SDK's.
        return REQUEST_CODE_BASE + platform.ordinal();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** Registers this handler with the shared share settings. */
    public void addToSocialSDK() {
        UMSocialService.Config.shared().setSsoHandler(this);
    }
}

// Stand-in for the Umeng share platforms.
package com.umeng.socialize.bean;

/**
 * Only these six platforms exist here; the real enum lists many more share targets.
 */
public enum SHARE_MEDIA {
    SINA,
    QQ,
    QZONE,
    TENCENT,
    WEIXIN,
    WEIXIN_CIRCLE
}

// Stand-in for the Umeng share image: holds the bitmap to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    /**
     * The context is ignored; the real class also accepts URLs, files and resource ids.
     */
    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Used by UMSocialService to describe the share. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

/*
 * Shows a fixed QR image and tip text, and offers two actions. Share copies the QR layout's
 * drawing cache into a bitmap on the UI thread. A background task then writes that bitmap as a
 * JPEG to the external cache, and the result comes back on the UI thread to open a share chooser.
 * The save button instead opens a web page through an ACTION_VIEW intent. The static helpers
 * `saveImage`, `createImgFile` and `deleteImgFile` handle the file work and can be called on their
 * own.
 */
package com.renrania.onehundred;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrania.onehundred.task.AsyncExecutor;
import com.renrania.onehundred.task.Task;
import com.renrania.onehundred.task.TaskHolder;
import com.renrania.onehundred.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MoreAppDownloadActivity extends BaseActivity {
    private static final int REQUEST_SHARE = 100;
    private static final int REQUEST_CODE_OTHER = 101;

    @ViewInject(R.id.qrcode_img)
    ImageView qrcodeImage;

    @ViewInject(R.id.qrcode_tips)
    TextView qrcodeTips;

    @ViewInject(R.id.qrcode_download_url)
    TextView qrcodeDownloadUrl;

    @ViewInject(R.id.lay_qrcode)
    View qrcodeLayout;

    /**
     * Set to false the first time the window gains focus; nothing else in this class reads it.
     */
    private boolean firstFocus = true;

    @Override
    protected void initContent() {
        setTitle("示例视频下载");
        addView(R.layout.activity_more_app_download);
        bindQrcodeContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && firstFocus) {
            firstFocus = false;
        }
    }

    @OnClick({R.id.share_btn, R.id.left_view, R.id.save_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;

            case R.id.share_btn:
                shareQrcode();
                break;

            case R.id.save_btn:
                Intent viewUrl = new Intent(Intent.ACTION_VIEW);
                viewUrl.setData(Uri.parse("http://app.samplevideo.example/"));
                startActivity(viewUrl);
                break;
        }
    }


    private void bindQrcodeContent() {
        qrcodeTips.setText(getString(R.string.share_qr_code_tips, "示例视频"));
        qrcodeImage.setImageResource(R.drawable.dimaxi_qr);
    }

    private void shareQrcode() {
        // The drawing cache has to be enabled for `getDrawingCache` to return the rendered layout.
        qrcodeLayout.setDrawingCacheEnabled(true);
        // A copy is taken before the cache is disabled on the next line, because the cached bitmap
        // belongs to the view and is released when caching is turned off.
        final Bitmap bitmap = Bitmap.createBitmap(qrcodeLayout.getDrawingCache());
        qrcodeLayout.setDrawingCacheEnabled(false);
        AsyncExecutor.getInstance().execute(new AsyncExecutor.Task() {
            @Override
            public Object run(AsyncExecutor.TaskContext ctx) {
                return saveQrcode(ctx);
            }

            public String saveQrcode(AsyncExecutor.TaskContext ctx) {
                // The file name is fixed, so each share replaces the previous image; `saveImage`
                // deletes the old file before writing.
                String localPath = getExternalCacheDir().getAbsolutePath() + "/QR_SampleVideoqrcode.jpeg";
                // Passing true recycles the copied bitmap once written. The return value is
                // ignored, so `localPath` is returned even if writing failed.
                saveImage(bitmap, localPath, 100, true);
                return localPath;
            }
        }, new TaskHolder<String>() {
            @Override
            public void setTask(final Task<String> task) {
                // Moves to the UI thread before starting the chooser, whatever thread the holder
                // is called on.
                MoreAppDownloadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            shareFilmDownloadUrl(MoreAppDownloadActivity.this, task.getResult());
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing for a null or empty path. The chooser is started with `REQUEST_SHARE`, but this
     * class does not handle any result for it.
     */
    public static void shareFilmDownloadUrl(Activity context, String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            Intent chooserIntent = Intent.createChooser(shareIntent, "分享");
            chooserIntent.putExtra("android.intent.extra.requset_result", true);
            context.startActivityForResult(chooserIntent, REQUEST_SHARE);
        }
    }

    /**
     * Returns null for a null image or on an `IOException`, otherwise `destPath`. That includes
     * the case where `createImgFile` returned false and nothing was written. The bitmap is
     * recycled only after a successful write attempt, and quality goes straight to `compress` (0
     * to 100).
     */
    public static String saveImage(Bitmap image, String destPath, int quality, boolean recycleIfNeeded) {
        if (image == null)
            return null;

        try {
            // Removes any stale file first, so a failed write cannot leave old content under the
            // same path.
            deleteImgFile(destPath);

            if (createImgFile(destPath)) {

                FileOutputStream out = new FileOutputStream(destPath);
                if (image.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    out.flush();
                    out.close();
                    out = null;
                }
                // `out` is still non-null only when `compress` returned false, so the stream is
                // closed on that path too.
                if (null != out) {
                    out.close();
                }
            }

            if (recycleIfNeeded) {
                image.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
            destPath = null;
        }
        return destPath;
    }

    /**
     * Returns `createNewFile`'s result only when the file did not exist. It returns true both when
     * the file already exists and after a caught `IOException`. Missing parent directories are
     * created first.
     */
    public static boolean createImgFile(String picPath) {
        try {
            File dest = new File(picPath);
            if (!dest.exists()) {
                if (!dest.getParentFile().exists()) {
                    dest.getParentFile().mkdirs();
                }
                return dest.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /***
     * 删除图片文件
     */
    public static boolean deleteImgFile(String picPath) {
        try {
            File file = new File(picPath);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

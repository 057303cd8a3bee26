/*
 * Shows the about screen: initContent sets the title, inflates the about layout into the base
 * screen and fills the version label, and the left header button closes it. The label reads the
 * app name, then " V", then this package's version name.
 */
package com.renrania.onehundred;

import android.view.View;
import android.widget.TextView;

import com.renrania.onehundred.base.BaseActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void initContent() {
        setTitle(R.string.about);
        addView(R.layout.activity_about);

        showVersion();
    }

    @OnClick({R.id.left_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;

            default:
                break;
        }
    }

    private void showVersion() {
        TextView versionText = (TextView) findViewById(R.id.app_version);
        versionText.setText(getString(R.string.app_name) + " V" + getVersionName());
    }

    private String getVersionName() {
        String verName = null;
        try {
            String pkName = getPackageName();
            // Flag 0 asks for no extra package details. Any lookup failure is caught and ignored,
            // which leaves verName null.
            verName = getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (Exception e) {
        }

        return verName;
    }
}

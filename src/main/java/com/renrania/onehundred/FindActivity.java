/*
 * Shows a web page in a WebView created in code and added to the base screen, and the left header
 * button closes it.
 */
package com.renrania.onehundred;

import android.view.View;
import android.webkit.WebView;

import com.renrania.onehundred.base.BaseActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发现主界面
 */
public class FindActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void initContent() {
        setTitle(R.string.find);

        // Built in code rather than from a layout, so addView receives the view itself.
        webView = new WebView(this);
        addView(webView);
        webView.loadUrl("http://www.find.example/");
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


}

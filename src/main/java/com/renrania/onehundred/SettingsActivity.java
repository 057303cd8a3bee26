/*
 * Settings menu. `refreshLoginState` decides from `PrefsHelper` whether to show the login row or
 * the logged-in rows (logout with the user name, modify phone, divider lines). It runs on
 * creation, on a new intent, after returning from login, and after logout clears the stored keys.
 * Other rows open app screens, the market page for this package, or an `mqqapi` group link.
 */
package com.renrania.onehundred;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.util.PrefsHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingsActivity extends BaseActivity {
    @ViewInject(R.id.login_tv)
    private View loginTv;
    @ViewInject(R.id.logout_tv)
    private TextView logoutTv;
    @ViewInject(R.id.modify_phone)
    private View modifyPhoneView;
    @ViewInject(R.id.login_line)
    private View loginLine;
    @ViewInject(R.id.logout_line)
    private View logoutLine;
    private final String TAG = "SettingsActivity";

    @Override
    protected void initContent() {
        addView(R.layout.activity_setting);

        setTitle(R.string.setting);

        refreshLoginState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        refreshLoginState();
    }

    @OnClick({R.id.logout, R.id.give_encourage, R.id.join_qq, R.id.feedback, R.id.about, R.id.find, R.id.more_app, R.id.left_view, R.id.login
            , R.id.modify_phone})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_encourage:
                openMarket();
                break;

            case R.id.find:
                Intent intent = new Intent(SettingsActivity.this, FindActivity.class);
                startActivity(intent);
                break;

            case R.id.more_app:
                Intent moreAppIntent = new Intent(SettingsActivity.this, MoreAppDownloadActivity.class);
                startActivity(moreAppIntent);
                break;

            case R.id.feedback:
                Intent feedback = new Intent(SettingsActivity.this, FeedbackActivity.class);
                startActivity(feedback);
                break;

            case R.id.about:
                Intent about = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(about);
                break;

            //加入讨论组
            case R.id.join_qq:
                joinQq();
                break;


            case R.id.login:
                // Request code 1000 is the one `onActivityResult` reacts to.
                startActivityForResult(new Intent(this, LoginActivity.class), 1000);
                break;

            case R.id.logout:
                logout();
                break;

            case R.id.modify_phone:
                // `onActivityResult` does not handle 1001, so returning here does not refresh the
                // rows.
                startActivityForResult(new Intent(this, ModifyPhoneActivity.class), 1001);
                break;

            case R.id.left_view:
                finish();
                break;
        }
    }

    /**
     * Counts as logged in only when both `user_id` and `user_token` are non-empty; `user_name` is
     * not checked and is shown as stored.
     */
    private void refreshLoginState() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String user_id = prefsHelper.getString("user_id", null);
        String user_token = prefsHelper.getString("user_token", null);
        String user_name = prefsHelper.getString("user_name", null);
        if(!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_token)){
            loginTv.setVisibility(View.GONE);
            loginLine.setVisibility(View.VISIBLE);
            logoutTv.setVisibility(View.VISIBLE);
            modifyPhoneView.setVisibility(View.VISIBLE);
            logoutLine.setVisibility(View.VISIBLE);
            logoutTv.setText(user_name);
        }else{
            loginTv.setVisibility(View.VISIBLE);
            loginLine.setVisibility(View.GONE);
            logoutTv.setVisibility(View.GONE);
            modifyPhoneView.setVisibility(View.GONE);
            logoutLine.setVisibility(View.GONE);
        }
    }

    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Starts the market in its own task, separate from this app's back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "error for launching the market!");
        }
    }

    private void joinQq() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=YOUR_QQ_GROUP_UIN&card_type=group&source=qrcode"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the `mqqapi` scheme.
            Toast.makeText(this, "没有可选应用!", Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sure_exit)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                PrefsHelper prefsHelper = PrefsHelper.getInstance();
                                // Writes null to the three keys, then refreshes so the logged-out
                                // rows appear.
                                prefsHelper.putString("user_id", null);
                                prefsHelper.putString("user_token", null);
                                prefsHelper.putString("user_name", null);
                                refreshLoginState();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `resultCode` is ignored, so any return from login, even a cancel, re-reads the stored
        // state.
        switch (requestCode) {
            case 1000:
                refreshLoginState();
                break;
        }
    }
}

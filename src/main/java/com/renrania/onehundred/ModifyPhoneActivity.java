/*
 * Changes the account's bound mobile number after asking for the password. validateInput reads
 * both fields into password and phone. submitPhoneChange then posts the new number and the
 * PasswordUtils-encrypted password on top of CommonParams. A code 0 reply shows success and closes
 * the screen; otherwise the server message or the raw body is shown. The eye button toggles
 * password visibility as on the login screen.
 */
package com.renrania.onehundred;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.base.CommonParams;
import com.renrania.onehundred.base.BaseResponseBean;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.ResUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改绑定手机界面
 */
public class ModifyPhoneActivity extends BaseActivity {
    @ViewInject(R.id.pwd_input)
    private EditText pwdInput;

    @ViewInject(R.id.phone_input)
    private EditText phoneInput;

    @ViewInject(R.id.show_hide_pwd)
    private ImageView showHidePwdButton;

    /**
     * Starts false, meaning masked, and flips after each toggle.
     */
    private boolean pwdVisible = false;

    /**
     * password and phone are filled by validateInput and read by submitPhoneChange; they hold
     * current input only after validateInput returns true.
     */
    private String password;

    private String phone;

    @Override
    protected void initContent() {
        setTitle(R.string.modify_phone);
        addView(R.layout.activity_modify_phone);
    }

    @OnClick({R.id.left_view, R.id.submit_btn, R.id.show_hide_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;

            case R.id.submit_btn:
                submitPhoneChange();
                break;

            case R.id.show_hide_pwd:
                togglePasswordVisibility();
                break;

            default:
                break;
        }
    }

    /**
     * 显示密码或隐藏密码
     */
    private void togglePasswordVisibility() {
        // The icon and transformation follow the old pwdVisible before it flips: false shows the
        // text, true masks it again. The cursor is then put back at the end.
        showHidePwdButton.setBackgroundResource(pwdVisible ? R.drawable.hide_pw_selector : R.drawable.show_pw_selector);
        pwdInput.setTransformationMethod(pwdVisible ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        pwdInput.setSelection(pwdInput.getEditableText().length());
        pwdVisible = !pwdVisible;
    }

    private void submitPhoneChange() {
        // validateInput also copies the fields into password and phone, so it must run before they
        // are used below.
        if (!validateInput())
            return;

        // 调用接口
        showProgress(true);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new CommonParams(this);

        params.addBodyParameter("new_mobile", phone);
        // Only the encrypted password is sent, paired with the new number under "new_mobile".
        params.addBodyParameter("user_password", PasswordUtils.encrypt(password));
        httpUtils.send(HttpMethod.POST, "https://api.app.example/User/resetUserMobile", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // Progress is closed first in both callbacks, so the indicator goes away
                        // whatever the outcome.
                        closeProgress();
                        BaseResponseBean responseBean = BaseBusiness.parseResponse(response.result);
                        // Code 0 means the change was accepted; any other code or an unparsable
                        // body keeps the screen open with a toast.
                        if (responseBean != null && responseBean.code == 0) { // 修改成功
                            Toast.makeText(ModifyPhoneActivity.this, R.string.modify_phone_succ, Toast.LENGTH_SHORT)
                                    .show();
                            finish(); // 结束当前界面
                        } else {
                            // Shows the server's msg, or the raw body when it could not be parsed.
                            Toast.makeText(ModifyPhoneActivity.this, responseBean != null ? responseBean.msg
                                    : response.result, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgress();
                        // Network failure shows a generic tip; the error and msg arguments are not
                        // shown.
                        Toast.makeText(ModifyPhoneActivity.this, ResUtils.getResString(R.string.get_data_fail_tips),
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private boolean validateInput() {
        // Checks run in order: password present, phone present, then BaseBusiness.isMobileNumber.
        // Only the first failing check shows a toast. There is no trim here, so a password made
        // only of spaces passes.
        boolean ok = false;
        password = pwdInput.getEditableText().toString();
        phone = phoneInput.getEditableText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.pwd_must_be_not_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_must_be_not_null, Toast.LENGTH_SHORT).show();
        } else if (!BaseBusiness.isMobileNumber(phone)) { // 手机号码
            Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
        } else {
            ok = true;
        }

        return ok;
    }
}

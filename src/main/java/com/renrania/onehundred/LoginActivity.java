/*
 * Logs the user in with account and password. The account field is prefilled from preferences. On
 * submit both fields must be non-blank, and the password is encrypted with PasswordUtils and
 * posted with the account. A code 0 reply stores the returned user id, token and name plus the
 * typed account in PrefsHelper, notifies LoginNotifier and closes the screen. The register and
 * reset buttons open their own screens, and the eye button toggles whether the password is shown.
 */
package com.renrania.onehundred;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.base.CommonParams;
import com.renrania.onehundred.base.BaseResponseBean;
import com.renrania.onehundred.bean.LoginBean;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.PrefsHelper;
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
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.account_input)
    private EditText accountInput;

    @ViewInject(R.id.pwd_input)
    private EditText pwdInput;

    @ViewInject(R.id.show_hide_pwd)
    private ImageView showHidePwdButton;

    /**
     * Set at each attempt and read again in the success callback, so the account that was actually
     * submitted is the one saved.
     */
    private String account;

    private String password;

    /**
     * Starts false, meaning masked, and togglePasswordVisibility flips it after changing the icon
     * and the field.
     */
    private boolean pwdVisible = false;

    @Override
    protected void initContent() {
        setTitle(R.string.login);
        addView(R.layout.activity_login);

        fillSavedAccount();
    }

    @OnClick({R.id.left_view, R.id.submit_btn, R.id.show_hide_pwd, R.id.regist_btn, R.id.reset_pwd_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;

            case R.id.submit_btn:
                login();
                break;

            case R.id.regist_btn: // 注册
                startActivity(new Intent(this, RegistActivity.class));
                break;

            case R.id.reset_pwd_btn: // 重置密码
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;

            case R.id.show_hide_pwd:
                togglePasswordVisibility();
                break;

            default:
                break;
        }
    }

    /**
     * 填充上次登录的账号
     */
    private void fillSavedAccount() {
        // The empty default leaves the field blank when no account was saved before.
        String account = PrefsHelper.getInstance().getString("user_login_account", "");
        accountInput.setText(account);
    }

    /**
     * 检查用户输入的账号与密码，有效则登录
     */
    private void login() {
        account = accountInput.getEditableText().toString();
        password = pwdInput.getEditableText().toString();
        if (!validateInput(account, password)) {
            return;
        }

        // 调用接口
        showProgress(true);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new CommonParams(this);
        params.addBodyParameter("user_name", account);
        // Only the encrypted form of the password goes into the request.
        params.addBodyParameter("user_password", PasswordUtils.encrypt(password));

        httpUtils.send(HttpMethod.POST, "https://api.app.example/User/login", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                closeProgress();
                BaseResponseBean<LoginBean> bean = null;
                try {
                    // Parses the body into the generic wrapper with a LoginBean payload; the
                    // TypeToken carries the generic type Gson needs. A parse failure is caught and
                    // ignored, which leaves bean null and falls into the error toast.
                    bean = new Gson().fromJson(response.result, new TypeToken<BaseResponseBean<LoginBean>>() {
                    }.getType());
                } catch (Exception e) {
                }
                if (bean != null && bean.code == 0) { // 登录成功
                    Toast.makeText(LoginActivity.this, R.string.login_succ, Toast.LENGTH_SHORT).show();

                    // The user values are stored only when the reply has data; the login still
                    // counts as successful without it.
                    if (bean.data != null) {
                        PrefsHelper prefsHelper = PrefsHelper.getInstance();
                        prefsHelper.putString("user_id", bean.data.user_id);
                        prefsHelper.putString("user_token", bean.data.user_token);
                        prefsHelper.putString("user_name", bean.data.user_name);
                        prefsHelper.putString("user_login_account", account);
                    }

                    // Listeners are notified after the preferences are written, so the stored
                    // values are already in place.
                    LoginNotifier.getInstance().notifyLogin(true);

                    finish();
                } else {
                    // Shows the server's msg, or the raw body when parsing failed.
                    Toast.makeText(LoginActivity.this, bean != null ? bean.msg : response.result, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeProgress();
                Toast.makeText(LoginActivity.this, ResUtils.getResString(R.string.get_data_fail_tips),
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 验证用户输入是否有效
     */
    private boolean validateInput(String account, String pwd) {
        boolean ok = true;
        // The blank check trims first, so input made only of spaces fails. The account is checked
        // first, so only one toast shows.
        if (account == null || TextUtils.isEmpty(account.trim())) { // 账号不能为空
            Toast.makeText(this, R.string.input_accout_hint, Toast.LENGTH_SHORT).show();
            ok = false;
        } else if (pwd == null || TextUtils.isEmpty(pwd.trim())) { // 密码不能为空
            Toast.makeText(this, R.string.input_pwd_hint, Toast.LENGTH_SHORT).show();
            ok = false;
        }

        return ok;
    }

    /**
     * 显示密码或隐藏密码
     */
    private void togglePasswordVisibility() {
        // The icon and transformation are chosen from the old pwdVisible before it flips. When it
        // is false the show icon and plain text are applied, and when it is true the text is
        // masked again.
        showHidePwdButton.setBackgroundResource(pwdVisible ? R.drawable.hide_pw_selector : R.drawable.show_pw_selector);
        pwdInput.setTransformationMethod(pwdVisible ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the transformation changes.
        pwdInput.setSelection(pwdInput.getEditableText().length());
        pwdVisible = !pwdVisible;
    }
}

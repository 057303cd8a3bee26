/*
 * Registration screen. `validateInput` reads the three fields into member strings and checks them
 * in order. `submitRegister` then posts them, with the password passed through
 * `PasswordUtils.encrypt`. A response with code 0 stores `user_id` and `user_token` in
 * `PrefsHelper`, pushes local tasks and closes the screen; any other outcome shows a toast. A
 * toggle switches the password field between hidden and plain text.
 */
package com.renrania.onehundred;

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
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.base.BaseResponseBean;
import com.renrania.onehundred.base.CommonParams;
import com.renrania.onehundred.bean.LoginBean;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.PrefsHelper;
import com.renrania.onehundred.util.ResUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegistActivity extends BaseActivity{
	@ViewInject(R.id.account_input)
	private EditText accountInput;
	@ViewInject(R.id.pwd_input)
	private EditText pwdInput;
	@ViewInject(R.id.phone_input)
	private EditText phoneInput;
	@ViewInject(R.id.show_hide_pwd)
	private ImageView showPwdToggle;

	/**
	 * `account`, `pwd` and `phone` are filled by `validateInput`, so it must run before
	 * `submitRegister` builds the request.
	 */
	private String account;
	private String pwd;
	private String phone;
	private HttpUtils httpClient;
	private boolean pwdVisible = false;

	@Override
	protected void initContent() {
		setTitle(R.string.regist);

		addView(R.layout.activity_regist);
	}

	@OnClick({R.id.submit_btn, R.id.show_hide_pwd, R.id.left_view})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.show_hide_pwd:
			togglePwdVisibility();
			break;

		case R.id.submit_btn:
			submitRegister();
			break;

		case R.id.left_view:
			finish();
			break;

		default:
			break;

		}
	}

	/**
	 * `pwdVisible` starts false, so the first tap shows the show icon and plain text, and the next
	 * tap restores masking.
	 */
	private void togglePwdVisibility() {
		showPwdToggle.setBackgroundResource(pwdVisible ? R.drawable.hide_pw_selector : R.drawable.show_pw_selector);
		pwdInput.setTransformationMethod(pwdVisible ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
		// Moves the cursor to the end, because changing the transformation method resets the
		// selection.
		pwdInput.setSelection(pwdInput.getEditableText().length());
		pwdVisible = !pwdVisible;
	}

	private void submitRegister() {
		if(!validateInput()){
			return;
		}

		showProgress(true);
		
		// A new client is created for every submit.
		httpClient = new HttpUtils();
		CommonParams params = new CommonParams(this);
		params.addBodyParameter("user_name", account);
		params.addBodyParameter("user_password", PasswordUtils.encrypt(pwd));
		params.addBodyParameter("user_mobile", phone);
		httpClient.send(HttpMethod.POST, "https://api.service.example/User/saveRegUserInfo", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgress();
				Toast.makeText(RegistActivity.this, ResUtils.getResString(R.string.get_data_fail_tips), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				closeProgress();
				BaseResponseBean<LoginBean> bean = null;
				try {
					Gson gson = new Gson();
					// A parse failure is swallowed and leaves `bean` null, which sends control to
					// the else branch showing the raw response text.
					bean = gson.fromJson(response.result, new TypeToken<BaseResponseBean<LoginBean>>(){}.getType());
				} catch (Exception e) {
				}
				if(bean != null && bean.code == 0){
					Toast.makeText(RegistActivity.this, R.string.regist_succ, Toast.LENGTH_SHORT).show();
					// Success is still reported and the screen still closes when `data` is null;
					// the stored credentials are then left unchanged.
					if(bean.data != null) {
						PrefsHelper prefsHelper = PrefsHelper.getInstance();
						prefsHelper.putString("user_id", bean.data.user_id);
						prefsHelper.putString("user_token", bean.data.user_token);
					}
					// Runs only after the credentials are written, so the pushed tasks can read
					// the new user id and token.
					BaseBusiness.pushLocalTasks(RegistActivity.this);
					finish();
				}else {
					Toast.makeText(RegistActivity.this, bean != null ? bean.msg : response.result, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean validateInput() {
		account = accountInput.getEditableText().toString();
		pwd = pwdInput.getEditableText().toString();
		phone = phoneInput.getEditableText().toString();

		// An empty account shows a toast and falls through to return false.
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.account_must_be_not_null,
					Toast.LENGTH_SHORT).show();
		}else {
			// Each Chinese character adds 2, so a single one reaches the threshold. For example,
			// "ab中cd" gives 2 and is rejected.
			char[] words = account.toCharArray();
			int chineseCharCount = 0;
			for (int i = 0; i < words.length; i++) {
				if (PasswordUtils.isChinese(words[i])) {
					chineseCharCount += 2;
				}
			}
			if (chineseCharCount >= 2) {
				Toast.makeText(this, R.string.account_must_be_not_contain_chinese,
						Toast.LENGTH_SHORT).show();

			}else if (account.length() < 5) {
				Toast.makeText(this, R.string.account_less_than_5_chars,
						Toast.LENGTH_SHORT).show();

			}else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.pwd_must_be_not_null,
						Toast.LENGTH_SHORT).show();

			}else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.phone_must_be_not_null,
						Toast.LENGTH_SHORT).show();

			}else if (!BaseBusiness.isMobileNumber(phone)) {
				Toast.makeText(this, R.string.phone_format_error,
						Toast.LENGTH_SHORT).show();

			}else {
				return true;
			}
		}

		return false;
	}
	
}

/*
 * Password reset as a chain of server steps. Step 1 sends `user_name`, step 2 adds `user_mobile`,
 * and step 3 also adds the password passed through `PasswordUtils.encrypt`. Each successful
 * response's `next_step` picks the following request, and a `next_step` of 4 or more ends with a
 * success toast and closes the screen. `retryCount` caps one chain at five requests, and every
 * failure resets `step` to 1 and closes the progress indicator.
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
import com.renrania.onehundred.base.BaseResponseBean;
import com.renrania.onehundred.base.CommonParams;
import com.renrania.onehundred.bean.ResetPwdBean;
import com.renrania.onehundred.util.PasswordUtils;
import com.renrania.onehundred.util.ResUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ResetPwdActivity extends BaseActivity{
	@ViewInject(R.id.account_input)
	private EditText accountInput;
	@ViewInject(R.id.pwd_input)
	private EditText pwdInput;
	@ViewInject(R.id.phone_input)
	private EditText phoneInput;
	@ViewInject(R.id.show_hide_pwd)
	private ImageView showPwdToggle;
	
	private String account;
	private String pwd;
	private String phone;
	private HttpUtils httpClient = new HttpUtils();
	/**
	 * Counts requests within one submit chain; reset to 0 on each submit click.
	 */
	private int retryCount = 0;
	/**
	 * The submit handler only starts a chain while this is 1, and the shown code only ever assigns
	 * 1.
	 */
	private int step = 1;
	private boolean pwdVisible = false;
	
	@Override
	protected void initContent() {
		setTitle(R.string.reset_pwd);
		
		addView(R.layout.activity_reset_pwd);
	}
	
	@OnClick({R.id.submit_btn, R.id.show_hide_pwd, R.id.left_view})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.show_hide_pwd:
			togglePwdVisibility();
			break;

		case R.id.submit_btn:
			retryCount = 0;
			if(step == 1){
				showProgress(true);
				requestStep(1);
			}
			break;
			
		case R.id.left_view:
			finish();
			break;
		default:
			break;

		}
	}

	private void togglePwdVisibility() {
		showPwdToggle.setBackgroundResource(pwdVisible ? R.drawable.hide_pw_selector : R.drawable.show_pw_selector);
		pwdInput.setTransformationMethod(pwdVisible ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
		pwdInput.setSelection(pwdInput.getEditableText().length());
		pwdVisible = !pwdVisible;
	}
	
	private void requestStep(final int targetStep){
		// Counting happens before sending. A sixth call in one chain sees 6, closes the progress
		// indicator and sends nothing.
		retryCount++;
		if(retryCount > 5){
			step = 1;
			closeProgress();
			return;
		}
		
		// The fields are re-read and re-validated on every step, so edits made mid-chain change
		// later requests.
		account = accountInput.getEditableText().toString();
		phone = phoneInput.getEditableText().toString();
		pwd = pwdInput.getEditableText().toString();
		if(!validateInput(account, phone, pwd)){
			closeProgress();
			return;
		}
		
		CommonParams params = new CommonParams(this);
		switch (targetStep) {
		case 1:
			params.addBodyParameter("user_name", account);
			break;

		case 2:
			params.addBodyParameter("user_name", account);
			params.addBodyParameter("user_mobile", phone);
			break;

		case 3:
			params.addBodyParameter("user_name", account);
			params.addBodyParameter("user_mobile", phone);
			params.addBodyParameter("user_password", PasswordUtils.encrypt(pwd));
			break;

		default:
			break;
		}
		// `step` is always sent; an unexpected `targetStep` sends only this parameter.
		params.addBodyParameter("step", String.valueOf(targetStep));
		httpClient.send(HttpMethod.POST, "https://api.service.example/User/resetPassword", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				step = 1;
				closeProgress();
				Toast.makeText(ResetPwdActivity.this, ResUtils.getResString(R.string.get_data_fail_tips), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Gson gson = new Gson();
					BaseResponseBean<ResetPwdBean> bean = gson.fromJson(response.result, new TypeToken<BaseResponseBean<ResetPwdBean>>(){}.getType());
					if(bean != null && bean.code == 0){
						// Only a forward step continues. For example, `targetStep` 1 with
						// `next_step` 2 requests step 2, while `next_step` 4 finishes. A
						// `next_step` not above `targetStep` sends nothing and shows nothing.
						if(bean.data.next_step > targetStep){
							if(bean.data.next_step < 4){
								requestStep(bean.data.next_step);
							}else{
								closeProgress();
								finish();
								Toast.makeText(ResetPwdActivity.this, ResUtils.getResString(R.string.modify_pwd_succ), Toast.LENGTH_SHORT).show();
							}
						}
					}else {
						step = 1;
						closeProgress();
						Toast.makeText(ResetPwdActivity.this, ResUtils.getResString(R.string.modify_pwd_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					step = 1;
					closeProgress();
					Toast.makeText(ResetPwdActivity.this, ResUtils.getResString(R.string.modify_pwd_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Whitespace-only input is rejected because each value is trimmed before the emptiness check.
	 * Checks run account, phone, password, and only the first failure is shown.
	 */
	private boolean validateInput(String act, String phone, String pwd) {
		if(act == null || TextUtils.isEmpty(act.trim())){
			Toast.makeText(this, R.string.input_accout_hint, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(phone == null || TextUtils.isEmpty(phone.trim())){
			Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
			return false;
		}

		if(pwd == null || TextUtils.isEmpty(pwd.trim())){
			Toast.makeText(this, R.string.input_new_pwd_hint, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}

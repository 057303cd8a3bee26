/*
 * Shows a text box for feedback and posts its content to the server. Empty text only shows a
 * toast. Otherwise a progress indicator appears and the text is sent as the "content" body field
 * on top of CommonParams. The reply is parsed with BaseBusiness.parseResponse: code 0 shows a
 * success toast and clears the box, and any other reply shows its message.
 */
package com.renrania.onehundred;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrania.onehundred.base.BaseActivity;
import com.renrania.onehundred.base.BaseBusiness;
import com.renrania.onehundred.base.CommonParams;
import com.renrania.onehundred.base.BaseResponseBean;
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
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.feedback_input)
    private EditText feedbackInput;

    @Override
    protected void initContent() {
        setTitle(R.string.feedback);
        addView(R.layout.activity_feedback);
    }

    @OnClick({R.id.left_view, R.id.submit_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;

            case R.id.submit_btn:
                submitFeedback();
                break;

            default:
                break;
        }
    }

    private void submitFeedback() {
        String feedback = feedbackInput.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only feedback is
        // still sent.
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, R.string.feedback_must_be_not_null, Toast.LENGTH_SHORT).show();
        } else {
            // 调用接口
            showProgress(true);
            HttpUtils httpUtils = new HttpUtils();
            // Starts from CommonParams rather than empty RequestParams, so the request carries its
            // shared fields as well.
            RequestParams params = new CommonParams(this);

            params.addBodyParameter("content", feedback);
            httpUtils.send(HttpMethod.POST, "https://api.app.example/Task/FeedBack", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            // Progress is closed first in both callbacks, so the indicator goes
                            // away whatever the outcome.
                            closeProgress();
                            BaseResponseBean responseBean = BaseBusiness.parseResponse(response.result);
                            if (responseBean != null && responseBean.code == 0) { // 提交成功
                                Toast.makeText(FeedbackActivity.this, R.string.feedback_succ, Toast.LENGTH_SHORT).show();
                                // Clearing the box after an accepted submission leaves it ready
                                // for new feedback.
                                feedbackInput.setText("");
                            } else {
                                // Shows the server's msg, or the raw body when it could not be
                                // parsed.
                                Toast.makeText(FeedbackActivity.this, responseBean != null ? responseBean.msg
                                        : response.result, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            closeProgress();
                            // Network failure shows a generic tip; the error and msg arguments are
                            // not shown.
                            Toast
                                    .makeText(FeedbackActivity.this, ResUtils.getResString(R.string.get_data_fail_tips),
                                            Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }
}

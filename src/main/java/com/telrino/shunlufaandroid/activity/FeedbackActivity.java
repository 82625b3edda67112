/*
 * Lets the user type a suggestion and sends it to the server's feedback endpoint. The back icon
 * closes the screen. The submit button first checks that the text box is not empty, then calls
 * submit(). submit() URL-encodes the text, puts it and the stored user id into the query string,
 * and posts it through x.http(). A reply with code 0 shows a thank-you toast and closes the
 * screen. A request error shows a retry toast.
 */
package com.telrino.shunlufaandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.activity_feedback_et)
    private EditText activity_feedback_et;

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("建议与反馈");
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_feedback_submit_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_feedback_submit_tv:
                // Only a length of zero is refused, so text made only of spaces still passes and
                // is sent.
                if(activity_feedback_et.getText().toString().length()==0){
                    Utils.showShort(this,"请先输入建议和反馈。");
                }else {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // msg starts empty, so if encoding throws, the request still goes out with an empty
        // message.
        String msg= "";
        try {
            msg=URLEncoder.encode(activity_feedback_et.getText().toString(),"utf-8");
        }catch (Exception e){
        }

        // The user id comes from preferences with "" as the default, so a missing id is sent as an
        // empty normalid value.
        RequestParams params = new RequestParams("https://api.shop.example/v1/api2.php" + "/mix/backmsg?" +
                "normalid=" + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "") +
                "&message=" + msg);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "FeedbackActivity.submit.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                ResponseObject obj = gson.fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                // Only code 0 is acted on; any other code leaves the screen open and shows
                // nothing.
                if (obj.getCode() == 0) {
                    Utils.showShort(FeedbackActivity.this, "反馈信息已提交，谢谢您的支持！");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(FeedbackActivity.this, "提交失败，请稍后重试");
                Utils.showLog("x.http()", "FeedbackActivity.submit.onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

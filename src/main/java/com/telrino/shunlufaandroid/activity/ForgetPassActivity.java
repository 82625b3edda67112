/*
 * Runs a password-reset screen where the user enters a phone number, an SMS code and a new
 * password. A text watcher on the phone field turns the send-code button on or off. Tapping it
 * opens a confirmation dialog, and confirming posts a findPwd request; a zero code then locks the
 * button and phone field while the shared 120-second timer mc runs, and its onFinish unlocks them.
 * Submit checks for empty fields, then posts setPwd. On a zero code the screen returns the phone
 * number with RESULT_OK and finishes.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.UserRegCheck;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_forget_pass)
public class ForgetPassActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    /**
     * The phone text feeds the dialog message, both request URLs and the result extra. It is
     * disabled while a code is pending, so the number confirmed in the dialog stays fixed until
     * the countdown ends.
     */
    @ViewInject(R.id.activity_forget_pass_phone_et)
    private TextView activity_forget_pass_phone_et;
    @ViewInject(R.id.activity_forget_pass_sms_code_et)
    private TextView activity_forget_pass_sms_code_et;
    @ViewInject(R.id.activity_forget_pass_password_et)
    private TextView activity_forget_pass_password_et;
    /**
     * Four places set this button's look and clickability: the text watcher, the end of onCreate,
     * the zero-code branch of getUserRegCheck and MyCountDownTimer.onFinish.
     */
    @ViewInject(R.id.activity_forget_pass_send_code_tv)
    private TextView activity_forget_pass_send_code_tv;

    @ViewInject(R.id.activity_forget_pass_submit_tv)
    private TextView activity_forget_pass_submit_tv;

    //验证码计时器
    private MyCountDownTimer mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        include_title_bar_title_tv.setText("找回密码");

        activity_forget_pass_phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled whenever the phone text is non-empty; its format is
                // not checked. Until the first edit, it keeps the disabled look of the layout, and
                // is made unclickable below.
                if (s.toString().equals("")) {
                    activity_forget_pass_send_code_tv.setTextColor(Color.GRAY);
                    activity_forget_pass_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
                    activity_forget_pass_send_code_tv.setClickable(false);
                } else {
                    activity_forget_pass_send_code_tv.setTextColor(Color.WHITE);
                    activity_forget_pass_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
                    activity_forget_pass_send_code_tv.setClickable(true);
                }
            }
        });

        // A 120 000 ms total with 1000 ms ticks gives the 120-second wait, which matches the
        // "(120)" text set on a successful send. The one timer is reused: each successful send
        // calls start() on it again.
        mc = new MyCountDownTimer(120 * 1000, 1000);
        // The injected click listener has made it clickable, while the phone field is empty.
        activity_forget_pass_send_code_tv.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending onTick and onFinish calls from updating this activity's views
        // after it is destroyed. mc is always created in onCreate, so it is not null here even if
        // no code was ever sent.
        mc.cancel();
    }

    /**
     * One handler serves all three views and picks the action by view id.
     */
    @Event(value = {R.id.include_title_bar_back_iv, R.id.activity_forget_pass_send_code_tv, R.id.activity_forget_pass_submit_tv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_forget_pass_send_code_tv:
                // Sending is never direct. The request only goes out from the dialog's positive
                // button.
                showDialog();
                break;
            case R.id.activity_forget_pass_submit_tv:
                // hasEmpty shows its own toast, so this branch needs no message when a field is
                // blank.
                if (!hasEmpty()) {
                    // Phone and code are passed through Uri.encode, so characters like "&", "=" or
                    // "+" in the input cannot split or change the query parameters. The password
                    // goes in the body (getCheckCodePwd), never in the URL.
                    getCheckCodePwd("https://m.service.example/slf1/api2.php/User/setPwd?phone=" +
                            Uri.encode(activity_forget_pass_phone_et.getText().toString()) + "&code=" +
                            Uri.encode(activity_forget_pass_sms_code_et.getText().toString()));
                }
                break;
        }
    }

    /**
     * 判断输入内容是否为空
     */
    private boolean hasEmpty() {
        // Fields are checked in the order phone, code, password, and only the first empty one gets
        // a toast. The test is exact equality with "", so a value of " " counts as filled.
        boolean empty = false;

        if (activity_forget_pass_phone_et.getText().toString().equals("")) {
            empty = true;
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else if (activity_forget_pass_sms_code_et.getText().toString().equals("")) {
            empty = true;
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (activity_forget_pass_password_et.getText().toString().equals("")) {
            empty = true;
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
        }

        return empty;
    }

    /**
     * 弹出对话框，询问是否正确
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("我们将发送短信验证码至：");
        // The trim only affects the text shown. The URL built by the positive button uses the
        // untrimmed phone text.
        builder.setMessage(activity_forget_pass_phone_et.getText().toString().trim());
        // Back and outside touches do not close the dialog, so it ends only through its two
        // buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The phone is read again when the button is pressed, but it equals the displayed number
        // because the dialog blocks editing until it closes.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击确定后发送验证码
                getUserRegCheck("https://m.service.example/slf1/api2.php/User/findPwd?phone=" +
                        Uri.encode(activity_forget_pass_phone_et.getText().toString()));
            }
        });
        builder.show();
    }

    /**
     * 验证码计时
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // During the countdown the phone field stays disabled and still holds the number that
            // was sent, so it is non-empty. Restoring the enabled look here therefore matches the
            // text watcher's rule.
            activity_forget_pass_send_code_tv.setText("获取验证码");
            activity_forget_pass_send_code_tv.setTextColor(Color.WHITE);
            activity_forget_pass_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
            activity_forget_pass_send_code_tv.setClickable(true);
            activity_forget_pass_phone_et.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down. A first tick with 119 998 ms left shows "(119)", and
            // 999 ms shows "(0)" before onFinish resets the text.
            activity_forget_pass_send_code_tv.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * 请求发送验证码
     */
    private void getUserRegCheck(String url) {
        // This call posts to a URL that carries every value in its query string, so rp gets no
        // body parameters; the password reset below sends the password in the body.
        RequestParams rp = new RequestParams(url);

        // Both request methods send a POST whose result goes to the callback below.
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "ForgetPassActivity.getUserRegCheck.onSuccess" + result);
                Gson gson = new GsonBuilder().create();
                UserRegCheck userRegCheck = gson.fromJson(result, UserRegCheck.class);
                // Code 0 means the SMS was sent. Codes 1 to 3 show the server's message, and any
                // other code changes nothing.
                switch (userRegCheck.getCode()) {
                    case 0:
                        // Setting "(120)" now makes the count visible before the timer's first
                        // tick arrives.
                        activity_forget_pass_send_code_tv.setText("重新发送(120)");
                        activity_forget_pass_send_code_tv.setTextColor(Color.GRAY);
                        activity_forget_pass_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
                        activity_forget_pass_send_code_tv.setClickable(false);
                        // Disabling the phone field does not fire the watcher, so the button stays
                        // grey and unclickable until onFinish.
                        activity_forget_pass_phone_et.setEnabled(false);
                        mc.start();
                        break;
                    case 1:
                        Utils.showShort(ForgetPassActivity.this, userRegCheck.getMsg());
                        break;
                    case 2:
                        Utils.showShort(ForgetPassActivity.this, userRegCheck.getMsg());
                        break;
                    case 3:
                        Utils.showShort(ForgetPassActivity.this, userRegCheck.getMsg());
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure leaves the button and phone field as they were, so the user can tap
                // send again right away.
                Utils.showShort(ForgetPassActivity.this, "验证码发送失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 修改密码
     */
    private void getCheckCodePwd(String url) {
        RequestParams rp = new RequestParams(url);
        // The new password is sent as a body field, while phone and code travel in the URL built
        // by btnClick.
        rp.addBodyParameter("password", activity_forget_pass_password_et.getText().toString());

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "ForgetPassActivity.getCheckCodePwd.onSuccess" + result);
                Gson gson = new GsonBuilder().create();
                UserRegCheck userRegCheck = gson.fromJson(result, UserRegCheck.class);
                // The server message is toasted for every code, success included, before the code
                // is checked.
                Utils.showShort(ForgetPassActivity.this, userRegCheck.getMsg());
                // Only code 0 acts. For every other code the screen stays open with the fields as
                // typed, so the user can correct them and submit again.
                switch (userRegCheck.getCode()) {
                    case 0:
                        Intent intent = new Intent();
                        // The phone text is read when the response arrives and goes back to the
                        // caller under KEY_USER_NAME, together with RESULT_OK.
                        intent.putExtra("KEY_USER_NAME", activity_forget_pass_phone_et.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the activity stays open and nothing is returned to the caller.
                Utils.showShort(ForgetPassActivity.this, "修改密码失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

/*
 * Drives a phone-number sign-up screen: getId wires the views and keeps the send-code and submit
 * buttons' clickable state and look in step with the phone field and the agreement box. Sign-up
 * talks to the server in two steps. Tapping send opens a confirm dialog whose positive button
 * calls getUserRegCheck; a code 0 reply locks the phone field and starts the shared 120-second
 * MyCountDownTimer, whose onFinish unlocks it. Submit checks for empty fields and matching
 * passwords, then getCheckCodePwd posts phone, SMS code and password; a code 0 reply hands the
 * phone back to the caller as KEY_USER_NAME through setResult and closes the screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.UserRegCheck;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is the click listener for back, send, agreement and submit, so one onClick handles
 * all four by switching on the view id.
 */
public class MobileRegActivity extends Activity implements View.OnClickListener {

    private TextView include_title_bar_title_tv;
    private EditText activity_mobile_reg_phone_et;
    private EditText activity_mobile_reg_sms_code_et;
    private EditText activity_mobile_reg_password_et;
    private EditText activity_mobile_reg_confirm_password_et;
    private CheckBox activity_mobile_reg_agree_cb;
    private ImageView include_title_bar_back_iv;
    private TextView activity_mobile_reg_customer_service_tv;
    private TextView activity_mobile_reg_send_code_tv;
    /**
     * Created once in getId and shared by three paths: getUserRegCheck starts it, onDestroy
     * cancels it, and the code 1 reply in getCheckCodePwd cancels it and runs its onFinish at
     * once.
     */
    private MyCountDownTimer countDownTimer;
    private TextView activity_mobile_reg_agreement_tv;
    private TextView activity_mobile_reg_submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_reg);
        // getId must run after setContentView, because every findViewById lookup needs the
        // inflated layout and would otherwise return null.
        getId();
    }

    private void getId() {
        include_title_bar_title_tv = (TextView) findViewById(R.id.include_title_bar_title_tv);
        activity_mobile_reg_phone_et = (EditText) findViewById(R.id.activity_mobile_reg_phone_et);
        activity_mobile_reg_sms_code_et = (EditText) findViewById(R.id.activity_mobile_reg_sms_code_et);
        activity_mobile_reg_password_et = (EditText) findViewById(R.id.activity_mobile_reg_password_et);
        activity_mobile_reg_confirm_password_et = (EditText) findViewById(R.id.activity_mobile_reg_confirm_password_et);
        activity_mobile_reg_agree_cb = (CheckBox) findViewById(R.id.activity_mobile_reg_agree_cb);
        include_title_bar_title_tv.setText("注册");
        include_title_bar_back_iv = (ImageView) findViewById(R.id.include_title_bar_back_iv);
        activity_mobile_reg_customer_service_tv = (TextView) findViewById(R.id.activity_mobile_reg_customer_service_tv);
        activity_mobile_reg_send_code_tv = (TextView) findViewById(R.id.activity_mobile_reg_send_code_tv);
        activity_mobile_reg_agreement_tv = (TextView) findViewById(R.id.activity_mobile_reg_agreement_tv);
        activity_mobile_reg_submit_tv = (TextView) findViewById(R.id.activity_mobile_reg_submit_tv);
        // include_title_bar_back_iv 返回 添加点击事件
        include_title_bar_back_iv.setOnClickListener(this);
        // activity_mobile_reg_send_code_tv 获取验证码 添加点击事件
        activity_mobile_reg_send_code_tv.setOnClickListener(this);
        // activity_mobile_reg_submit_tv 提交 添加点击事件
        activity_mobile_reg_submit_tv.setOnClickListener(this);
        // activity_mobile_reg_agreement_tv 协议 添加点击事件
        activity_mobile_reg_agreement_tv.setOnClickListener(this);
        // activity_mobile_reg_agree_cb 状态改变事件
        activity_mobile_reg_agree_cb.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // While a view is not clickable it does not deliver taps to onClick, so this
                // listener alone decides whether submit responds; the drawable and text colour
                // only mirror that state.
                if (isChecked) {
                    activity_mobile_reg_submit_tv.setClickable(true);
                    activity_mobile_reg_submit_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
                    activity_mobile_reg_submit_tv.setTextColor(Color.WHITE);
                } else {
                    activity_mobile_reg_submit_tv.setClickable(false);
                    activity_mobile_reg_submit_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
                    activity_mobile_reg_submit_tv.setTextColor(Color.BLACK);
                }
            }
        });
        // activity_mobile_reg_phone_et 添加内容改变监听
        activity_mobile_reg_phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //（6）手机号码输入栏输入内容为空时，获取验证码按钮不可点击， 且字体颜色为黑色;
                //（7）手机号码输入栏输入内容不为空时，获取验证码按钮可点击， 且字体颜色为白色;
                if (s.toString().equals("")) {
                    // Only an exact empty string counts as empty, so a phone field holding just
                    // spaces still enables send. The dialog then shows the trimmed number, but the
                    // request sends the untrimmed text.
                    activity_mobile_reg_send_code_tv.setTextColor(Color.BLACK);
                    activity_mobile_reg_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
                    activity_mobile_reg_send_code_tv.setClickable(false);
                } else {
                    activity_mobile_reg_send_code_tv.setTextColor(Color.WHITE);
                    activity_mobile_reg_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
                    activity_mobile_reg_send_code_tv.setClickable(true);
                }
            }
        });
        // 创建倒计时
        countDownTimer = new MyCountDownTimer(120000, 1000);
        // setOnClickListener made both clickable. Send starts unclickable, as the phone field is
        // empty, and submit follows the agreement box, which starts unchecked.
        activity_mobile_reg_send_code_tv.setClickable(false);
        activity_mobile_reg_submit_tv.setClickable(activity_mobile_reg_agree_cb.isChecked());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks so onTick and onFinish no longer write to this screen's
        // views once it is destroyed; cancel also works when the timer was never started.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the four views that were given this listener in getId; taps on
        // any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_mobile_reg_send_code_tv:
                // 获取验证码按钮；
                showDialog();
                break;
            case R.id.activity_mobile_reg_agreement_tv:
                // 阅读协议按钮；
                // 启动 AgreementActivity
                Intent intent = new Intent(this, AgreementActivity.class);
                // AgreementActivity reads this extra under its KEY_AGREEMENT key, with the value 1.
                intent.putExtra(AgreementActivity.KEY_AGREEMENT, 1);
                startActivity(intent);
                break;
            // Checks run in a fixed order: empty fields first, then whether the two passwords
            // match. Only then is the request sent, with phone and code URL-encoded into the query
            // string and the password added as a body parameter inside getCheckCodePwd.
            case R.id.activity_mobile_reg_submit_tv:
                // “提交”；
                if (!hasEmpty()) {
                    // 检测提交的两次密码是否一致
                    if (activity_mobile_reg_password_et.getText().toString().equals(activity_mobile_reg_confirm_password_et.getText().toString())) {
                    // (16) 判断两次密码框内的内容是否一致：
                    // (17) 不一致时，提示信息“两次密码不一致，请重新输入”；
                    // (18) 一致时，提交应用服务器如下信息：手机号码，验证码，密码；
                        getCheckCodePwd("https://m.reg-api.example/slf1/api2.php/User/checkCodePwd?phone=" +
                                Uri.encode(activity_mobile_reg_phone_et.getText().toString())  +
                                "&code=" +
                                Uri.encode(activity_mobile_reg_sms_code_et.getText().toString()));
                    } else {
                        // 不一致时，提示信息“两次密码不一致，请重新输入”；
                        Utils.showShort(MobileRegActivity.this, "两次密码不一致，请重新输入 ");
                        // 清空两次密码框
                        activity_mobile_reg_confirm_password_et.setText("");
                        // Both password fields are cleared, not just the confirm field, so the
                        // user retypes the pair from scratch.
                        activity_mobile_reg_password_et.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Returns true and shows exactly one toast for the first empty field, checked in the order
     * phone, SMS code, password. For example, an empty code and an empty password produce only the
     * code message. The confirm field is not checked here; if it is empty while the password is
     * not, the match test in onClick fails instead.
     */
    private boolean hasEmpty() {
        boolean has = true;
        // 检测手机号码输入框，如果为空，提示信息“手机号不能为空”；
        // 检测验证码输入框，如果为空，提示信息“验证码不能为空”；
        // 检测密码输入框，如果为空，提示信息“密码不能为空”；
        if (activity_mobile_reg_phone_et.getText().toString().equals("")) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else if (activity_mobile_reg_sms_code_et.getText().toString().equals("")) {
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (activity_mobile_reg_password_et.getText().toString().equals("")) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // 当条件不满足时
            has = false;
        }
        return has;
    }

    //（11）显示提示框，提示信息：我们将发送短信验证码至: xx
    //（12）用户点击提示框‘取消’按钮，提示框关闭；
    //（13）用户点击提示框‘确定’按钮，提示框关闭，且发送验证码至手机号（手 机号：xx）；
    //（14）“获取验证码”按钮不可用，必须等倒计时结束才能够再次点击；
    //（15）倒计时结束后，本按钮才可再次使用；
    private void showDialog() {
        // The dialog only confirms the number. No request goes out until the positive button is
        // tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("我们将发送短信验证码至：");
        builder.setMessage(activity_mobile_reg_phone_et.getText().toString().trim());
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 当点击取消按钮时，隐藏对话框
                dialog.dismiss();
            }
        });
        // AlertDialog buttons dismiss the dialog after their listener runs, so this listener needs
        // no dismiss call of its own.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 当点击确定按钮时，发送短信验证码
                getUserRegCheck("https://m.reg-api.example/slf1/api2.php/User/userRegCheck?phone=" +
                        Uri.encode(activity_mobile_reg_phone_et.getText().toString()));
            }
        });
        builder.show();
    }

    /*
    (3)点击‘获取验证码’按钮，进入应用服务端，发送短信验证码（判断应用服务端返回的状态码）；
    (5)“获取验证码”按钮不可用，必须等倒计时结束才能够再次点击；倒计时结束后，本按钮应该再次可用；
     */
    private void getUserRegCheck(String url) {
        // The phone number travels only in the query string, encoded by Uri.encode so characters
        // such as a plus sign or spaces survive. The post carries no body parameters.
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "MobileRegActivity.getUserRegCheck.onSuccess"  + result);

                // The reply must be JSON matching UserRegCheck. Codes 1 to 3 all toast the
                // server's message and leave the send button usable. Any other code matches no
                // case, so nothing visible happens.
                UserRegCheck userRegCheck = new GsonBuilder().create().fromJson(result, UserRegCheck.class);
                switch (userRegCheck.getCode()) {
                    case 0:
                        // 发送短信验证码成功
                        //(6)	“获取验证码”按钮应变成“重新发送(120)”, 点击无效
                        activity_mobile_reg_send_code_tv.setText("重新发送(120)");
                        activity_mobile_reg_send_code_tv.setTextColor(Color.GRAY);
                        activity_mobile_reg_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
                        activity_mobile_reg_send_code_tv.setClickable(false);
                        // Locking the phone field means the number cannot change during the
                        // countdown, so afterTextChanged cannot fire and turn send white and
                        // clickable again before onFinish unlocks the field.
                        activity_mobile_reg_phone_et.setEnabled(false);
                        // Each tick after this point overwrites the fixed "(120)" label with the
                        // remaining whole seconds.
                        countDownTimer.start();
                        break;
                    case 1:
                        // Toast
                        Utils.showShort(MobileRegActivity.this, userRegCheck.getMsg());
                        break;
                    case 2:
                        // Toast
                        Utils.showShort(MobileRegActivity.this, userRegCheck.getMsg());
                        break;
                    case 3:
                        // Toast
                        Utils.showShort(MobileRegActivity.this, userRegCheck.getMsg());
                        break;
                }
            }

            // On a network failure the send button and fields keep whatever state they had
            // before the request, and the user is told.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(MobileRegActivity.this, "验证码发送失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void getCheckCodePwd(String url) {
        RequestParams params = new RequestParams(url);
        // Only the password goes in the request body. Phone and code are already in the query
        // string built by onClick.
        params.addBodyParameter("password", activity_mobile_reg_password_et.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "MobileRegActivity.getCheckCodePwd.onSuccess"  + result);
                UserRegCheck userRegCheck = new GsonBuilder().create().fromJson(result, UserRegCheck.class);
                // The server's message is shown for every code, success included, before the
                // switch acts on the code.
                Utils.showShort(MobileRegActivity.this, userRegCheck.getMsg());
                switch (userRegCheck.getCode()) {
                    case 0:
                        // 注册成功，返回上一界面
                        Intent intent = new Intent();
                        // The caller that started this screen for a result can read the registered
                        // phone under this key in onActivityResult.
                        intent.putExtra("KEY_USER_NAME",
                                activity_mobile_reg_phone_et.getText().toString());
                        // RESULT_OK is set only on code 0. Leaving through the back button sends
                        // no data back to the caller.
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Code 1 ends a running countdown, which unlocks the phone field, then clears
                    // phone, password and SMS code; the empty phone disables send again. The
                    // confirm field keeps its text, so it must be retyped to match.
                    case 1:
                        //要求重新输入手机号
                        countDownTimer.cancel();
                        // cancel alone does not run onFinish, so it is called directly to restore
                        // the button's label, colour and clickability and to unlock the phone
                        // field. The field must be unlocked before the phone can be cleared on the
                        // next line.
                        countDownTimer.onFinish();
                        activity_mobile_reg_phone_et.setText("");
                        activity_mobile_reg_password_et.setText("");
                        activity_mobile_reg_sms_code_et.setText("");
                        break;
                    case 2:
                        //要求重新输入密码
                        activity_mobile_reg_password_et.setText("");
                        break;
                    case 3:
                        //要求重新输入验证码
                        activity_mobile_reg_sms_code_et.setText("");
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(MobileRegActivity.this, "注册失败，请稍后重试");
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
     * The class is inner rather than static because its callbacks write directly to the outer
     * activity's send button and phone field.
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * This runs both when the 120 seconds run out and when getCheckCodePwd calls it on a code
         * 1 reply. It makes send clickable without checking the phone field, which is still filled
         * because the field stayed locked.
         */
        @Override
        public void onFinish() {
            //(15)倒计时结束后，本按钮才可再次使用；
            activity_mobile_reg_send_code_tv.setText("获取验证码");
            activity_mobile_reg_send_code_tv.setTextColor(Color.WHITE);
            activity_mobile_reg_send_code_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
            activity_mobile_reg_send_code_tv.setClickable(true);
            activity_mobile_reg_phone_et.setEnabled(true);
        }

        /**
         * Integer division drops the fraction of a second, so 119400 ms left shows "(119)". The
         * first tick usually fires just under 120000 ms, so "(120)" is replaced by "(119)" almost
         * at once.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //(6)	“获取验证码”按钮应变成“重新发送(120)”
            activity_mobile_reg_send_code_tv.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
}

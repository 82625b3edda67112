/*
 * Collects a phone number and password, keeps the login button enabled only while both fields hold
 * text, posts both to the login endpoint, and on a zero response code saves the user id, the typed
 * phone and the driver and sender flags to preferences before returning RESULT_OK with the user id
 * to the caller. Two text watchers share the hasName and hasPassword flags to drive canLogin and
 * cannotLogin. The registration and password recovery screens are started with request code 0, and
 * a successful result from either fills the phone field.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.LoginInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    @ViewInject(R.id.activity_login_user_name_ev)
    private EditText activity_login_user_name_ev;
    @ViewInject(R.id.activity_login_password_ev)
    private EditText activity_login_password_ev;
    @ViewInject(R.id.activity_login_tv)
    private TextView activity_login_tv;

    /**
     * Both flags start false, so canLogin can run only after each field has received at least one
     * character.
     */
    private boolean hasName = false;
    private boolean hasPassword = false;

    public static final int LoginOk = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("登录");
        initLogin();
    }

    private void initLogin() {
        activity_login_user_name_ev.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name field always disables the button whatever the password state. A
                // non-empty one enables it only if the password flag is already set: typing a
                // phone first leaves the button disabled until the password field gets a
                // character.
                if (s.toString().equals("")) {
                    hasName = false;
                    cannotLogin();
                } else {
                    hasName = true;
                    if (hasPassword) {
                        canLogin();
                    }
                }
            }
        });
        activity_login_password_ev.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name watcher with the roles of the two flags swapped.
                if (s.toString().equals("")) {
                    hasPassword = false;
                    cannotLogin();
                } else {
                    hasPassword = true;
                    if (hasName) {
                        canLogin();
                    }
                }
            }
        });
    }

    /**
     * Restyles the button and enables it. cannotLogin is its exact inverse, so the button's look
     * always matches whether it can be clicked.
     */
    private void canLogin() {
        activity_login_tv.setTextColor(Color.WHITE);
        activity_login_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
        activity_login_tv.setEnabled(true);
    }

    private void cannotLogin() {
        activity_login_tv.setTextColor(Color.BLACK);
        activity_login_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_cannot);
        activity_login_tv.setEnabled(false);
    }

    /**
     * xUtils binds clicks on all six views to this one handler, which dispatches on the view id.
     */
    @Event({R.id.activity_login_tv,
            R.id.activity_login_rapid_registration_tv,
            R.id.activity_login_find_password_tv,
            R.id.activity_login_weixin_tv,
            R.id.activity_login_qq_tv,
            R.id.include_title_bar_back_iv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_login_tv:
                login();
                break;
            case R.id.activity_login_weixin_tv:
                Toast.makeText(this, "微信登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_login_qq_tv:
                Toast.makeText(this, "QQ登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_login_rapid_registration_tv:
                // Both child screens share request code 0, so onActivityResult treats their
                // results alike.
                startActivityForResult(new Intent(this, MobileRegActivity.class), 0);
                break;
            case R.id.activity_login_find_password_tv:
                startActivityForResult(new Intent(this, ForgetPassActivity.class), 0);
                break;
        }
    }

    private void login() {
        String url = "https://m.app-service.example/api2.php/login/login";
        RequestParams requestParams = new RequestParams(url);
        // Reads the field text at the moment of the click. Any later edits do not change the
        // request already sent.
        requestParams.addBodyParameter("phone", activity_login_user_name_ev.getText().toString());
        requestParams.addBodyParameter("password", activity_login_password_ev.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new GsonBuilder().create();
                // The TypeToken keeps the generic argument, so getResult yields a LoginInfo rather
                // than a raw map.
                final ResponseObject<LoginInfo> obj = gson.fromJson(result, new TypeToken<ResponseObject<LoginInfo>>() {
                }.getType());
                LoginInfo info = obj.getResult();
                // The server message is shown for every code, so a rejected login still tells the
                // user why. Only code 0 goes on to store data and close the screen.
                Utils.showShort(LoginActivity.this, obj.getMsg());
                switch (obj.getCode()) {
                    case 0:
                        PreferenceUtils.putStringPreference(LoginActivity.this, "KEY_USER_ID", info.getNormal_id());
                        // Saves the phone exactly as typed, not a value returned by the server.
                        PreferenceUtils.putStringPreference(LoginActivity.this, "KEY_USER_NAME", activity_login_user_name_ev.getText().toString());
                        PreferenceUtils.putStringPreference(LoginActivity.this, "IS_DRIVER", info.getIs_driver());
                        PreferenceUtils.putStringPreference(LoginActivity.this, "IS_SENDER", info.getIs_sender());
                        Intent intent = new Intent();
                        intent.putExtra("KEY_USER_ID", info.getNormal_id());
                        // The caller receives the user id as the KEY_USER_ID extra along with
                        // RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK copies the returned KEY_USER_NAME into the phone
        // field. The password field keeps whatever it held.
        if (requestCode == 0 && RESULT_OK == resultCode) {
            activity_login_user_name_ev.setText(data.getStringExtra("KEY_USER_NAME"));
        }
    }
}

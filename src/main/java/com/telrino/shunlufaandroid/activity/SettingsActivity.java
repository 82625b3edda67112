/*
 * Handles four tap targets in one switch, and only logout sets a result. The logout row is shown
 * only when the Intent carries a non-empty user id.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置：关于、建议与反馈、退出登录。MyFragment以请求码12打开并传入KEY_USER_ID；
 * 退出登录清除用户id、用户名和快递员、司机两个身份标记，以RESULT_OK返回。
 */
@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_settings_logout_tv)
    private TextView activity_settings_logout_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("设置");
        // 未登录时没有可退出的账号
        String userId = getIntent().getStringExtra("KEY_USER_ID");
        if (userId == null || userId.equals("")) {
            activity_settings_logout_tv.setVisibility(View.GONE);
        }
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_settings_about_tv,
            R.id.activity_settings_feedback_tv, R.id.activity_settings_logout_tv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_settings_about_tv:
                startActivity(new Intent(this, AboutTelrinoActivity.class));
                break;
            case R.id.activity_settings_feedback_tv:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.activity_settings_logout_tv:
                // Values are overwritten with empty strings rather than removed, so readers using
                // an empty default see no difference.
                PreferenceUtils.putStringPreference(this, "KEY_USER_ID", "");
                PreferenceUtils.putStringPreference(this, "KEY_USER_NAME", "");
                PreferenceUtils.putStringPreference(this, "IS_DRIVER", "");
                PreferenceUtils.putStringPreference(this, "IS_SENDER", "");
                // Finishing any other way sets no result, which the caller receives as
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}

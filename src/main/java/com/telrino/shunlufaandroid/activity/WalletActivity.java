/*
 * One-shot display screen: it reads its text once in onCreate and never refreshes it.
 */
package com.telrino.shunlufaandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的钱包：显示MyFragment传来的余额文字（extra "MYCHANGE"）。
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_wallet_money_tv)
    private TextView activity_wallet_money_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("我的钱包");
        // The extra is shown as it arrives, with no formatting or currency sign added here.
        activity_wallet_money_tv.setText(getIntent().getStringExtra("MYCHANGE"));
    }

    @Event(R.id.include_title_bar_back_iv)
    private void btnClick(View v) {
        finish();
    }
}

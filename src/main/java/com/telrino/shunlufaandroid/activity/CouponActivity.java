/*
 * Shows the coupon screen's title and closes the screen from the back icon, with the layout, the
 * title view and the click binding all set through xUtils annotations instead of findViewById.
 */
package com.telrino.shunlufaandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected view is used right after super.onCreate, so injection must have run within
        // that call.
        include_title_bar_title_tv.setText("优惠券");
    }

    @Event(R.id.include_title_bar_back_iv)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
        }
    }
}

/*
 * Shows one of four agreement pages in a WebView, chosen by the int extra KEY_AGREEMENT: 1 for
 * registration, 2 for courier certification, 3 for driver certification and 4 for shipping. Each
 * code sets the matching title and loads that page from the server. Any other value, including the
 * -1 default when the extra is missing, leaves both the title and the WebView untouched, so
 * callers must pass one of the four codes.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity{
    /**
     * Extra name under which callers pass the agreement code, 1 to 4.
     */
    public static final String KEY_AGREEMENT = "AgreementActivity.KEY_AGREEMENT";
    @ViewInject(R.id.include_title_bar_title_tv) private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_agreement_wv) private WebView activity_agreement_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int flag = intent.getIntExtra(AgreementActivity.KEY_AGREEMENT, -1);
        switch (flag) {
            case 1:
                include_title_bar_title_tv.setText("用户注册协议");
                // loadUrl returns at once; the WebView fetches and renders the page
                // asynchronously, using whatever settings the layout gives it.
                activity_agreement_wv.loadUrl("https://m.delivery.example/app1/api2.php/agreement/regagree");
                break;
            case 2:
                include_title_bar_title_tv.setText("快递员认证协议");
                activity_agreement_wv.loadUrl("https://m.delivery.example/app1/api2.php/agreement/senderagree");
                break;
            case 3:
                include_title_bar_title_tv.setText("司机认证协议");
                activity_agreement_wv.loadUrl("https://m.delivery.example/app1/api2.php/agreement/driveragree");
                break;
            case 4:
                include_title_bar_title_tv.setText("发货协议");
                activity_agreement_wv.loadUrl("https://m.delivery.example/app1/api2.php/agreement/sendgoodsagree");
                break;
            default:
                break;
        }
    }

    /**
     * Bound only to the title bar's back icon; finishing returns to the screen that opened the
     * agreement.
     */
    @Event({R.id.include_title_bar_back_iv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}

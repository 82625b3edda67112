/*
 * Shows an order number and price taken from intent extras and sends a WeChat pay request through
 * the WeChat SDK. WeChat's answer arrives as an intent to this activity, and handleIntent routes
 * it to onResp. The caller gets RESULT_OK only from a successful pay response; leaving by the back
 * icon keeps the default RESULT_CANCELED.
 */
package com.telrino.shunlufaandroid.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.BaseActivity;
import com.telrino.shunlufaandroid.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付页：显示订单号和金额，通过微信支付。微信返回支付成功时以RESULT_OK结束。
 */
@ContentView(R.layout.activity_wx_pay)
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_wx_pay_order_num_tv)
    private TextView activity_wx_pay_order_num_tv;
    @ViewInject(R.id.activity_wx_pay_price_tv)
    private TextView activity_wx_pay_price_tv;

    private IWXAPI api;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("支付");
        Bundle extras = getIntent().getExtras();
        // A missing extra makes String.valueOf print null, so the screen shows the order label
        // followed by null. Any stored type, such as an int or a string, is turned into text.
        orderNum = extras == null ? null : String.valueOf(extras.get("KEY_ORDER_NUM"));
        activity_wx_pay_order_num_tv.setText("订单号：" + orderNum);
        activity_wx_pay_price_tv.setText("¥" + (extras == null ? "" : String.valueOf(extras.get("KEY_ORDER_PRICE"))));
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        // Passing the launching intent lets a WeChat response that started this activity reach
        // onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current when WeChat returns to an existing
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_wx_pay_pay_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_wx_pay_pay_tv:
                if (!api.isWXAppInstalled()) {
                    Utils.showShort(this, "未安装微信，无法支付");
                    break;
                }
                PayReq req = new PayReq();
                req.appId = getString(R.string.wx_app_id);
                // extData holds the order number.
                req.extData = orderNum;
                api.sendReq(req);
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付结果：errCode为0表示已支付，其余为失败或取消，订单保持未支付。
     */
    @Override
    public void onResp(BaseResp resp) {
        // Any other response type, even a successful one, falls to the else branch.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Utils.showShort(this, "支付成功");
            setResult(RESULT_OK);
            finish();
        } else {
            Utils.showShort(this, "支付未完成");
        }
    }
}

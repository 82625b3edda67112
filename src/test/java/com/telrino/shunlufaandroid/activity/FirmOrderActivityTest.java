/*
 * Tests the shop checkout on FirmOrderActivity for one item sent in the way the goods page sends
 * it. open builds the screen and waits until the total reads 35.80 before handing it over. The
 * first test checks that a user with no address cannot order. The second replaces the address with
 * one picked from the address list, places the order and checks the server's order list. It then
 * shows that the order counts as paid only once the WeChat response arrives and the result is
 * handed back.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.Address;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmOrderActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** One 百香果 at 25.80, as the goods page sends it. */
    private static FirmOrderActivity open() {
        // A single item priced 25.80 is wrapped in a list inside a Bundle, and the Bundle goes
        // into the intent under the same key.
        GoodsInfo goods = new GoodsInfo();
        goods.setGoods_id("2");
        goods.setGoods_name("百香果");
        goods.setPromote_price("25.80");
        goods.setCount("1");
        ArrayList<GoodsInfo> list = new ArrayList<>();
        list.add(goods);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FirmOrderActivity.GoodsInfoString, list);
        Intent intent = new Intent().putExtra(FirmOrderActivity.GoodsInfoString, bundle)
                .putExtra(FirmOrderActivity.OrderPirce, "25.80");
        FirmOrderActivity activity = Robolectric.buildActivity(FirmOrderActivity.class, intent).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.activity_firm_order_total_price_tv);
        // The total reads 35.80, ten more than the 25.80 order price sent in.
        Backend.await(() -> total.getText().toString().equals("合计：¥35.80"));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAddressTheOrderIsRefused() {
        Backend.login("2", "1", "0");
        FirmOrderActivity activity = open();
        // User 2 has no saved address, so the no-address block shows and ordering is refused.
        Backend.await(() -> activity.findViewById(R.id.activity_firm_order_no_addr_ll).isShown());
        activity.findViewById(R.id.activity_firm_order_place_order_tv).performClick();
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenAddressIsUsedAndTheOrderIsPaidOnlyWhenWeChatAnswers() throws Exception {
        Backend.login("1", "0", "0");
        FirmOrderActivity activity = open();
        // User 1's saved address is loaded first, so its name is awaited before it is replaced.
        Backend.await(() -> text(activity, R.id.activity_firm_order_addr_name_tv).equals("张三"));
        activity.findViewById(R.id.activity_firm_order_addr_rl).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddrListActivity.class.getName(), list.getComponent().getClassName());
        Address chosen = new Address();
        chosen.setName("李四");
        chosen.setPhone("13900000000");
        chosen.setCity_name("广西壮族自治区南宁市青秀区");
        chosen.setAddress("民族大道2号");
        chosen.setState("1");
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddrListActivity.FromAddrListActivity", chosen);
        // The chosen address comes back with result code 2, wrapped in a Bundle under the address
        // list's key, as the list screen would return it.
        shadowOf(activity).receiveResult(list, 2, new Intent().putExtra("AddrListActivity.FromAddrListActivity", bundle));
        assertEquals("李四", text(activity, R.id.activity_firm_order_addr_name_tv));
        assertEquals("民族大道2号", text(activity, R.id.activity_firm_order_addr_detail_tv));

        Thread.sleep(350); // xUtils drops a second click within 300 ms
        activity.findViewById(R.id.activity_firm_order_place_order_tv).performClick();
        Intent[] pay = new Intent[1];
        // A one-slot array lets the lambda keep the intent, since a lambda cannot assign a local
        // variable.
        Backend.await(() -> (pay[0] = shadowOf(activity).getNextStartedActivity()) != null);
        String orderNum = pay[0].getStringExtra("KEY_ORDER_NUM");
        assertEquals("35.80", pay[0].getStringExtra("KEY_ORDER_PRICE"));
        // The order the server now lists for user 1 carries the chosen address.
        assertTrue(Backend.stub("/app/api2.php/shoporder/orderlist?normalid=1").contains("李四"));

        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, pay[0]).setup().get();
        wx.findViewById(R.id.activity_wx_pay_pay_tv).performClick();
        assertFalse(wx.isFinishing()); // no WeChat here: the order stays unpaid
        assertTrue(Backend.stub("/stub/pay?order_num=" + orderNum).contains("已支付"));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An errCode of 0 is the WeChat SDK's success code; only then does the payment screen
        // finish with RESULT_OK.
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wx).getResultCode());
        // RESULT_OK handed back to the order screen makes it finish.
        shadowOf(activity).receiveResult(pay[0], Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}

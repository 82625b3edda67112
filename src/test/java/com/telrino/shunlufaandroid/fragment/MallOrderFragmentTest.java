/*
 * One Robolectric scenario across the mall-order tab and its detail screen, run in order. Logged
 * out, the prompt shows and leads to LoginActivity. After logging in and placing an order through
 * a stubbed request, the list shows two rows, and failed and refused refreshes leave both rows in
 * place. The pay buttons in the list and on the detail screen both pass the price "35.80", a goods
 * row opens GoodsDetailActivity for goods "2", and a confirmed long press deletes the second
 * order. Each step relies on the Backend state the steps before it left.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.Ui;
import com.telrino.shunlufaandroid.activity.GoodsDetailActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.activity.MallOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallOrderFragmentTest {

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MallOrderFragment()).commitNow();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void orderListDetailPayAndDelete() throws Exception {
        // The reset happens here because the class has no @Before; the first host is built before
        // any login.
        Backend.reset();
        FragmentActivity loggedOut = host();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.frag_mall_order_rl).getVisibility());
        loggedOut.findViewById(R.id.frag_mall_order_login_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        Backend.login("1", "0", "0");
        // The name, address and goods JSON are percent-encoded as UTF-8 so they fit in the query;
        // the goods list holds goods "2" with count 1.
        Backend.stub("/app/api2.php/shoporder/goodsorder?normalid=1&receivename=" + URLEncoder.encode("张三", "utf-8")
                + "&receivephone=13800000000&receiveaddress=" + URLEncoder.encode("朝阳路1号", "utf-8")
                + "&ordermoney=35.8&str=" + URLEncoder.encode("[{\"goods_id\":\"2\",\"count\":\"1\"}]", "utf-8"));
        FragmentActivity activity = host();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.frag_mall_order_list_rv);
        Backend.await(() -> rows.getChildCount() == 2);
        // a refresh that fails or is refused stops its spinner and keeps the list
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.frag_mall_order_list_srl);
        // Each pass waits for the spinner to stop before arming the next failure, so the two
        // failures are seen one at a time.
        for (String code : new String[]{null, "1"}) {
            Backend.fail("shoporder/orderlist", code);
            Ui.pullToRefresh(refresh);
            Backend.await(() -> !refresh.isRefreshing());
        }
        // Code "0" puts the list route back to normal before the later steps reload it.
        Backend.fail("shoporder/orderlist", "0");
        assertEquals(2, rows.getChildCount());
        assertEquals("待付款", text(rows.getChildAt(0), R.id.item_mall_order_list_order_state_tv));
        rows.getChildAt(0).findViewById(R.id.item_mall_order_list_btn_1_tv).performClick();
        // The amount sent with the order was 35.8, but the pay screen receives it with two
        // decimals.
        assertEquals("35.80", shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_ORDER_PRICE"));

        rows.getChildAt(0).performClick();
        Intent unpaid = shadowOf(activity).getNextStartedActivity();
        MallOrderDetailActivity detail = Robolectric.buildActivity(MallOrderDetailActivity.class, unpaid).setup().get();
        View page = detail.getWindow().getDecorView();
        Backend.await(() -> text(page, R.id.activity_order_detail_order_state_tv).equals("等待付款"));
        assertEquals("张三", text(page, R.id.activity_order_detail_addr_name_tv));
        Thread.sleep(350);
        detail.findViewById(R.id.activity_mall_order_detail_btn_2_tv).performClick();
        assertEquals("35.80", shadowOf(detail).getNextStartedActivity().getStringExtra("KEY_ORDER_PRICE"));
        RecyclerView goods = (RecyclerView) detail.findViewById(R.id.activity_order_detail_goods_list_rv);
        Backend.await(() -> goods.getChildCount() == 1);
        goods.getChildAt(0).performClick();
        // The goods id extra matches the goods_id in the ordered JSON.
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra(GoodsDetailActivity.GoodId));

        rows.getChildAt(1).performLongClick(); // the seeded order, received: may be deleted
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> rows.getChildCount() == 1);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Follows one delivery order through the courier flow under Robolectric. The sender's detail
 * screen is read first for the take and receive codes. A logged-in courier then grabs the only
 * open order, takes it with a photo and the take code, and signs it with the receive code.
 * courierAction() reopens the courier's first order each time, so the action button's text shows
 * the stage the order has reached. confirm() types a code into the latest dialog and waits for the
 * toast, which is how wrong and right codes are told apart.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.fragment.DeliveryOrderFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GrabDeliveryOrderActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The courier's order, opened from the courier's 物流 tab, with its action button tapped. */
    private static DeliveryDetailActivity courierAction(String action) throws InterruptedException {
        // The intent comes from the courier order list's test helper, so this opens whatever order
        // that tab lists first.
        DeliveryDetailActivity detail = Robolectric.buildActivity(DeliveryDetailActivity.class,
                DeliveryOrderFragmentTest.openFirstOrder()).setup().get();
        assertEquals(action, text(detail, R.id.activity_delivery_detail_ok_tv));
        Ui.click(detail, R.id.activity_delivery_detail_ok_tv);
        return detail;
    }

    private static void confirm(String code, String toast) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void courierGrabsTakesAndSignsAnOrder() throws Exception {
        // The sender's order detail shows the two codes the sender passes on.
        Bundle bundle = new Bundle();
        // Only the id and mark are set; the screen loads the rest, both codes included, from the
        // backend.
        DeliveryOrder sent = new DeliveryOrder();
        sent.setLog_id("1");
        sent.setMark("0");
        // The order goes into a Bundle, which is itself put in the intent under the same key.
        bundle.putSerializable(DeliveryDetailActivity.DeliveryOrder, sent);
        final DeliveryDetailActivity sender = Robolectric.buildActivity(DeliveryDetailActivity.class,
                new Intent().putExtra(DeliveryDetailActivity.DeliveryOrder, bundle)).setup().get();
        Backend.await(() -> !text(sender, R.id.activity_delivery_detail_take_code_tv).isEmpty());
        String takeCode = text(sender, R.id.activity_delivery_detail_take_code_tv);
        String receiveCode = text(sender, R.id.activity_delivery_detail_receive_code_tv);

        // Courier state 2 is the approved state, which can open the grab list.
        Backend.login("2", "2", "0");
        GrabDeliveryOrderActivity grab = Robolectric.buildActivity(GrabDeliveryOrderActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) grab.findViewById(R.id.activity_grab_delivery_order_rv);
        Backend.await(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.item_grab_delivery_order_grab_tv).performClick();
        // A grabbed order leaves the list, so the adapter empties.
        Backend.await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        // a refresh that fails stops its spinner and says so
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grab.findViewById(R.id.activity_grab_delivery_order_srl);
        Backend.fail("order/mateorder", null);
        Ui.pullToRefresh(refresh);
        Backend.await(() -> !refresh.isRefreshing());
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        DeliveryDetailActivity take = courierAction("验货");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming before a photo is taken is refused with a toast before any code is checked.
        assertEquals("未拍照，请先拍照", ShadowToast.getTextOfLatestToast());
        Ui.shoot(take, (ImageView) dialog.findViewById(R.id.dialog_take_goods_pic_iv));
        confirm("0000", "取货码错误");
        confirm(takeCode, "验货成功");
        // A right take code finishes the screen; the first order then reopens with 签收 as its
        // action.
        assertTrue(take.isFinishing());

        DeliveryDetailActivity sign = courierAction("签收");
        confirm("0000", "签收码错误");
        confirm(receiveCode, "签收成功");
        assertTrue(sign.isFinishing());
    }
}

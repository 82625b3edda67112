/*
 * Walks a carpool booking through its states on the orders tab against the Backend stub, with the
 * fragment hosted in a bare AppCompatActivity. setUp books 2 seats for user 1 on trip 1. open logs
 * in as the passenger or the driver, adds the fragment, and waits for the single order row to show
 * an expected status. answer lets the driver agree to or refuse the pending row. The tests then
 * have the passenger pay through WXEntryActivity with a stubbed success, delete a pending order,
 * or tap a paid row to get the other side's phone number.
 */
package com.telrino.shunlufaandroid.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarPoolingOrderFragmentTest {

    private AppCompatActivity host;
    private ListView lv;

    @Before
    public void setUp() {
        // The booking follows reset, so every test starts from exactly this one order.
        Backend.reset();
        // user 1 books 2 seats on the driver's (user 3) trip 1
        Backend.stub("/slf1/api2.php/Trip/userAskDriver?normal_id=1&poll_id=1&num=2");
    }

    /** The 拼车 tab of MainActivity for the logged-in user, hosted in a plain activity, with its orders loaded. */
    private void open(String userId, String status) {
        // User 3 is the only one logged in with "2" as the last argument; the middle argument is
        // "-1" for everyone.
        Backend.login(userId, "-1", userId.equals("3") ? "2" : "-1");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CarPoolingOrderFragment()).commitNow();
        lv = (ListView) host.findViewById(R.id.car_pool_lv);
        // A row view is bound straight from the adapter to read its status, without relying on the
        // list's own child views.
        Backend.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1
                && ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.by_car_item_tv6)).getText().toString().equals(status));
    }

    private void tap() {
        // Clicks position 0, passing a row view bound from the adapter as the ListView's
        // item-click listener expects.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the dialog button posts, so its effects are visible to the next check.
        ShadowLooper.idleMainLooper();
    }

    private void answer(int button, String status) {
        // The driver, user 3, answers while the row still reads 待确认.
        open("3", "待确认");
        tap();
        press(button);
        Backend.await(() -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.by_car_item_tv6)).getText().toString().equals(status));
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void driverAgreesToBooking() {
        answer(DialogInterface.BUTTON_POSITIVE, "同意");
        assertEquals("已同意预约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverDeclinesBooking() {
        answer(DialogInterface.BUTTON_NEGATIVE, "拒绝");
        assertEquals("已拒绝预约", ShadowToast.getTextOfLatestToast());
        // After a refusal, the passenger's row shows 预约失败.
        open("1", "预约失败");
    }

    @Test
    public void passengerPaysAgreedOrderThenBothSeePhones() {
        answer(DialogInterface.BUTTON_POSITIVE, "同意");
        // Once the driver agrees, the passenger's row reads 未支付 and tapping it offers payment.
        open("1", "未支付");
        tap();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the price as text with two decimals, here 100.00.
        assertEquals("100.00", pay.getStringExtra("KEY_ORDER_PRICE"));
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, pay).setup().get();
        // Asks the stub's pay path for this order number, so the order counts as paid once the
        // success response is handled.
        Backend.stub("/stub/pay?order_num=" + pay.getStringExtra("KEY_ORDER_NUM"));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // errCode 0 is the success code of a WeChat pay response; the pay screen finishes after
        // it.
        wx.onResp(resp);
        assertEquals(true, wx.isFinishing());

        // without the call permission, dialling opens the dialer; with it, the call starts
        open("1", "已支付");
        tap();
        // The passenger's paid row shows the other side's number, 13800000002, in a dialog.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals("13800000002"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DIAL, shadowOf(host).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open("3", "已支付");
        tap();
        // From the driver's side, the same row shows the passenger's number, 13800000000.
        Backend.await(() -> dialogMessage().equals("13800000000"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void passengerDeletesPendingOrder() {
        open("1", "正在预约");
        View row = lv.getAdapter().getView(0, null, lv);
        // The long-click listener is called directly with a bound row, since no real touch event
        // runs here.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> lv.getAdapter().getCount() == 0);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // With the list empty, the no-order view is shown.
        assertEquals(View.VISIBLE, host.findViewById(R.id.frag_order_car_pooling_have_no_order_rl).getVisibility());
    }
}

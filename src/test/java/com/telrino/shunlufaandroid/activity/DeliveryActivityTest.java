/*
 * Walks a parcel booking from DeliveryActivity through the address, pick-up time and goods screens
 * to PerfectLogOrderActivity and the WeChat payment screen. Robolectric does not run started
 * activities by itself, so follow builds each started screen from its intent, and back hands a
 * finished screen's result to the one that started it. Along the way it checks each refusal from
 * the next button, the price, the order the server lists for the user, and that a payment answer
 * closes all three screens. The second test feeds a last known GPS fix and a geocoder address and
 * checks that the sender address fills from them.
 */
package com.telrino.shunlufaandroid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Location permissions are granted up front, so screens that ask for location do not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the screen that `from` started last, which must be of class `cls`. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands the result of the finished screen `to` back to `from`. */
    private static void back(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        // Passing the intent the finished screen was started with lets Robolectric find the
        // matching request code, so the caller's onActivityResult receives the result code and
        // data.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Clicks as a user does: xUtils @Event drops a click within 300 ms of the one before. */
    private static void click(Activity a, int id, String toast) {
        Ui.click(a, id);
        // Idling runs the work the click queued, so any toast is already shown when it is
        // compared; a null toast skips the check.
        shadowOf(getMainLooper()).idle();
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Idling lets any work posted by the text change run before the next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bookParcelToPaymentScreenSendsWhatWasPicked() {
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        Backend.settle();
        // With nothing chosen, the next button first asks for the sender address.
        click(delivery, R.id.activity_delivery_next_tv, "请输入发件人地址");

        click(delivery, R.id.activity_delivery_send_addr_tv, null);
        DeliveryAddrActivity addr = follow(delivery, DeliveryAddrActivity.class);
        type(addr, R.id.activity_delivery_addr_et, "南宁东");
        RecyclerView rv = (RecyclerView) addr.findViewById(R.id.activity_delivery_addr_rv);
        // The suggestion list has no child views until it is measured and laid out, so it is given
        // a 720 by 1280 size before its first row is tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        rv.getChildAt(0).performClick();
        back(delivery, addr);
        click(delivery, R.id.activity_delivery_next_tv, "请输入收件人地址");

        click(delivery, R.id.activity_delivery_receive_addr_tv, null);
        addr = follow(delivery, DeliveryAddrActivity.class);
        // This address is typed and confirmed with the OK button instead of a suggestion, and the
        // stored order later holds the typed text as is.
        type(addr, R.id.activity_delivery_addr_et, "广西大学西门");
        click(addr, R.id.activity_delivery_addr_ok_tv, null);
        back(delivery, addr);
        // The goods info row is shown once both addresses are set.
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.activity_delivery_goods_info_ll).getVisibility());
        click(delivery, R.id.activity_delivery_next_tv, "请选择取货时间");

        click(delivery, R.id.activity_delivery_take_time_tv, null);
        // The time dialog is accepted with its defaults; the time it writes is kept and compared
        // with the stored order below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        String time = ((TextView) delivery.findViewById(R.id.activity_delivery_take_time_tv)).getText().toString();
        click(delivery, R.id.activity_delivery_next_tv, "请选择快件信息");

        click(delivery, R.id.activity_delivery_goods_info_tv, null);
        DeliveryGoodsInfoActivity goods = follow(delivery, DeliveryGoodsInfoActivity.class);
        ((RecyclerView) goods.findViewById(R.id.activity_delivery_goods_info_type_rv)).getChildAt(0).performClick();
        ((RadioGroup) goods.findViewById(R.id.activity_delivery_goods_info_weight_rg)).getChildAt(1).performClick();
        ((RadioGroup) goods.findViewById(R.id.activity_delivery_goods_info_value_rg)).getChildAt(0).performClick();
        // The first goods type, the second weight option and the first value option lead to the 16
        // yuan price shown next.
        click(goods, R.id.activity_delivery_goods_info_ok_tv, null);
        back(delivery, goods);
        assertEquals("配送费用 约16元", ((TextView) delivery.findViewById(R.id.activity_delivery_price_tv)).getText().toString());

        // With every field set, the next button starts PerfectLogOrderActivity instead of showing
        // a toast.
        click(delivery, R.id.activity_delivery_next_tv, null);
        PerfectLogOrderActivity perfect = follow(delivery, PerfectLogOrderActivity.class);
        // ordering needs the sender's agreement, unticked at first
        assertFalse(perfect.findViewById(R.id.activity_perfect_log_order_creat_order_tv).isClickable());
        perfect.findViewById(R.id.activity_perfect_log_order_agree_cb).performClick();
        assertTrue(perfect.findViewById(R.id.activity_perfect_log_order_creat_order_tv).isClickable());
        // Each create tap names the next empty field, in the order sender name, sender phone,
        // receiver name, receiver phone.
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, "请输入发件人姓名");
        type(perfect, R.id.activity_perfect_log_order_send_name_et, "张三");
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, "请输入发件人电话");
        type(perfect, R.id.activity_perfect_log_order_send_phone_et, "13800000000");
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, "请输入收件人姓名");
        type(perfect, R.id.activity_perfect_log_order_receive_name_et, "李四");
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, "请输入收件人电话");
        type(perfect, R.id.activity_perfect_log_order_receive_phone_et, "13900000000");
        Backend.login("", "", "");

        // logged out (as SettingsActivity leaves it): the login detour; then a refusal by the server (unknown user); then the order
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, "您未登录，请先登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
        // User 99 passes the local login check but gets a refusal toast from the server.
        Backend.login("99", "1", "0");
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, null);
        Backend.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Backend.login("1", "1", "0");
        click(perfect, R.id.activity_perfect_log_order_creat_order_tv, null);
        // Peeking leaves the intent in the queue for follow to take.
        Backend.await(() -> shadowOf(perfect).peekNextStartedActivity() != null);
        WXEntryActivity pay = follow(perfect, WXEntryActivity.class);

        // The order number handed to the payment screen must match the first order the server
        // lists for user 1.
        String orderNum = pay.getIntent().getStringExtra("KEY_ORDER_NUM");
        assertEquals("16", pay.getIntent().getStringExtra("KEY_ORDER_PRICE"));
        // TypeToken keeps the generic list type, so Gson builds DeliveryOrder objects.
        ResponseObject<List<DeliveryOrder>> list = new Gson().fromJson(Backend.stub("/app/api2.php/logistics/orderlist?normalid=1"),
                new TypeToken<ResponseObject<List<DeliveryOrder>>>() {}.getType());
        DeliveryOrder order = list.getResult().get(0);
        assertEquals(orderNum, order.getLog_num());
        assertEquals(time, order.getTake_time());
        assertEquals("广西壮族自治区南宁市青秀区 南宁东站", order.getSend_cityname());
        assertEquals("广西大学西门", order.getReceive_cityname());
        assertEquals("张三/文件", order.getSend_name() + "/" + order.getGoods_type());

        // paid: the payment screen, the order screen and the booking form all close
        Backend.stub("/stub/pay?order_num=" + orderNum);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An errCode of 0 is the WeChat SDK's success code.
        pay.onResp(resp);
        // Results go back from the payment screen to the order screen, then from the order screen
        // to the booking form, which must then be finishing.
        back(perfect, pay);
        back(delivery, perfect);
        assertTrue(delivery.isFinishing());
    }

    @Test
    public void oneLocationFixFillsTheSendAddress() {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.817);
        fix.setLongitude(108.366);
        // The fix is stamped with the current time and set as the GPS provider's last known
        // location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address street = new Address(Locale.CHINA);
        street.setThoroughfare("民族大道");
        // The geocoder returns a single address, and its thoroughfare is the text expected in the
        // send address field.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(street));

        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        // Idling lets the location result and the geocoding run before the field is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("民族大道", ((TextView) delivery.findViewById(R.id.activity_delivery_send_addr_tv)).getText().toString());
    }
}

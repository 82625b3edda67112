/*
 * Robolectric test of the courier sign-up form for logged-in user 1. It picks a city, builds a
 * two-area delivery list in DeliveryAreaActivity, adds three photos and contact details, accepts
 * the terms and submits. It then reads the server's stored sign-up record through a stub GET to
 * check that the submitted area string matches what the form showed.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BecomeCourierActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        Backend.login("1", "0", "0");
    }

    @Test
    public void courierSignsUpWithThreePhotosAndTwoAreas() throws Exception {
        DeliveryAreaActivityTest.fillCities();
        BecomeCourierActivity a = Robolectric.buildActivity(BecomeCourierActivity.class).setup().get();
        Ui.click(a, R.id.activity_become_courier_choose_pro_city_tv);
        BecomeDriverActivityTest.pick(0, 0, 1);
        // another province whose city dialog is dismissed leaves no city chosen
        Ui.click(a, R.id.activity_become_courier_choose_pro_city_tv);
        BecomeDriverActivityTest.pick(1);
        ShadowDialog.getLatestDialog().dismiss();
        Ui.click(a, R.id.activity_become_courier_submit_tv);
        // The earlier city no longer counts once a new province was picked without a city, so
        // submit is refused with the city prompt.
        assertEquals("请选择您所在城市！", ShadowToast.getTextOfLatestToast());
        Ui.click(a, R.id.activity_become_courier_choose_pro_city_tv);
        BecomeDriverActivityTest.pick(0, 0, 1);

        Ui.click(a, R.id.activity_become_courier_delivery_area_tv);
        Intent request = shadowOf(a).getNextStartedActivity();
        DeliveryAreaActivity area = Robolectric.buildActivity(DeliveryAreaActivity.class, request).setup().get();
        DeliveryAreaActivityTest.choose(area, false, "广西壮族自治区", "南宁市", "城区");
        DeliveryAreaActivityTest.choose(area, false, "广西壮族自治区", "省内");
        DeliveryAreaActivityTest.choose(area, false, "广西壮族自治区", "南宁市", "城区");
        // Choosing 南宁市 > 城区 a second time is rejected with a toast, leaving two areas.
        assertEquals("已选择此配送区域，请选择其他配送区域", ShadowToast.getTextOfLatestToast());
        Ui.click(area, R.id.activity_delivery_area_ok_tv);
        // The area screen's result is delivered by hand with the same request intent that started
        // it.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        // The first area shows by its city and the whole-province choice by its province, joined
        // with a comma.
        assertEquals("南宁市,广西壮族自治区", ((TextView) a.findViewById(R.id.activity_become_courier_delivery_area_tv)).getText().toString());

        Ui.shoot(a, R.id.activity_become_courier_photo_01_iv);
        Ui.shoot(a, R.id.activity_become_courier_photo_02_iv);
        Ui.shoot(a, R.id.activity_become_courier_photo_03_iv);
        ((TextView) a.findViewById(R.id.activity_become_courier_real_name_et)).setText("赵六");
        ((TextView) a.findViewById(R.id.activity_become_courier_id_num_et)).setText("450102199501010033");
        ((TextView) a.findViewById(R.id.activity_become_courier_contact_name_et)).setText("赵七");
        ((TextView) a.findViewById(R.id.activity_become_courier_contact_phone_num_et)).setText("13900000033");
        // Submit stays unclickable until the agreement checkbox is ticked.
        assertFalse(a.findViewById(R.id.activity_become_courier_submit_tv).isClickable());
        a.findViewById(R.id.activity_become_courier_agree_cb).performClick();
        assertTrue(a.findViewById(R.id.activity_become_courier_submit_tv).isClickable());
        Ui.click(a, R.id.activity_become_courier_submit_tv);
        Backend.await(() -> "您的信息已提交，请耐心等待~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        // normalid=1 selects user 1's record; its stored areaname must equal the text the form
        // displayed.
        assertTrue(Backend.stub("/api2.php/register/sendermsg?normalid=1").contains("\"areaname\":\"南宁市,广西壮族自治区\""));
    }
}

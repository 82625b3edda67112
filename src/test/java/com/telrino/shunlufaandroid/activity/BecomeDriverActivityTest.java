/*
 * Drives the driver sign-up form through each refusal in turn, checking that the toast names the
 * next missing field, until a complete submission closes the screen. setUp resets Backend and logs
 * in before building the activity, so each test starts from the same session with a fresh screen.
 * The helpers click, type, pick and date fill the form: pick answers the chained city list dialogs
 * by index, and date sets a DatePickerDialog and accepts it. The last check scans every captured
 * log line for the ID number typed into the form.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BecomeDriverActivityTest {
    /**
     * Rebuilt by setUp before each test, after the login, so the screen is created with the
     * session already in place.
     */
    private BecomeDriverActivity a;

    @Before
    public void setUp() {
        Backend.reset();
        Backend.login("1", "0", "0");
        a = Robolectric.buildActivity(BecomeDriverActivity.class).setup().get();
    }

    private void click(int id) throws InterruptedException {
        Ui.click(a, id);
    }

    private void type(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Taps submit and expects a refusal, so the latest toast must be the validation message for
     * the first field still missing.
     */
    private void submitRefused(String toast) throws InterruptedException {
        click(R.id.activity_become_driver_submit_tv);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The three city dialogs, and a date dialog for each date field. */
    static void pick(int... items) {
        // Each index is clicked in whichever AlertDialog is showing at that moment; pick(0, 0, 1)
        // takes the first province, its first city and that city's second county.
        for (int item : items) {
            // The next level's dialog may open only after the previous click has been handled, so
            // each click waits for a showing AlertDialog first.
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        }
    }

    /**
     * DatePickerDialog months are zero-based, so date(id, 2020, 2, 5) shows as "2020-3-5", as
     * checked right after the first call.
     */
    private void date(int id, int year, int month, int day) throws InterruptedException {
        click(id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the positive button, so the field's text
        // is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void driverSignsUpWithFourPhotos() throws Exception {
        // With nothing filled in, the city is the first field refused.
        submitRefused("请选择您所在城市！");
        click(R.id.activity_become_driver_choose_pro_city_tv);
        pick(0, 0, 1);
        assertEquals("广西壮族自治区 南宁市 兴宁区", ((TextView) a.findViewById(R.id.activity_become_driver_choose_pro_city_tv)).getText().toString());
        // a new province ending at a city without counties leaves no location, not a mix
        click(R.id.activity_become_driver_choose_pro_city_tv);
        // Index 2 is a city with no county level, so no third dialog is answered here.
        pick(0, 2);
        submitRefused("请选择您所在城市！");
        click(R.id.activity_become_driver_choose_pro_city_tv);
        pick(0, 0, 1);
        type(R.id.activity_become_driver_real_name_et, "王师傅");
        type(R.id.activity_become_driver_id_num_et, "450102198001010022");
        // Name and ID number alone still leave the car registration date missing.
        submitRefused("车辆注册时间不能为空！");
        date(R.id.activity_become_driver_car_register_tv, 2020, 2, 5);
        assertEquals("2020-3-5", ((TextView) a.findViewById(R.id.activity_become_driver_car_register_tv)).getText().toString());
        date(R.id.activity_become_driver_first_date_tv, 2010, 6, 1);
        type(R.id.activity_become_driver_carid_tv, "桂A12345");
        type(R.id.activity_become_driver_car_have_tv, "王师傅");
        type(R.id.activity_become_driver_cartype_tv, "小轿车");
        submitRefused("请上传手持身份证照片！");
        // All four photo views are shot before the next submit; the refusal before this asks for
        // the hand-held ID photo, which is the first of them.
        int[] photos = {R.id.activity_become_driver_photo_01_iv, R.id.activity_become_driver_photo_02_iv,
                R.id.activity_become_driver_photo_03_iv, R.id.activity_become_driver_photo_04_iv};
        for (int id : photos) {
            Ui.shoot(a, id);
        }
        submitRefused("紧急联系人不能为空！");
        type(R.id.activity_become_driver_contact_name_et, "王太太");
        type(R.id.activity_become_driver_contact_phone_num_et, "13900000022");
        // Submit stays unclickable until the agreement box is ticked, and ticking it makes it
        // clickable.
        assertFalse(a.findViewById(R.id.activity_become_driver_submit_tv).isClickable());
        a.findViewById(R.id.activity_become_driver_agree_cb).performClick();
        assertTrue(a.findViewById(R.id.activity_become_driver_submit_tv).isClickable());
        click(R.id.activity_become_driver_submit_tv);
        // The success toast appears only after the request returns, so the test waits for it
        // before checking that the screen is finishing.
        Backend.await(() -> "您的信息已提交，请耐心等待~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        // the ID number is in no log line
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("450102198001010022")));
    }
}

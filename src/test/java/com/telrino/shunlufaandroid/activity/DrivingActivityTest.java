/*
 * Tests that a trip a driver publishes on DrivingActivity shows up in ByCarActivity's list. The
 * static row and rows helpers read that list and are also used by ByCarConfirmActivityTest. The
 * test fills the form through the date and time dialogs, submits it, follows the started list
 * screen, and checks the new row's texts and its vehicle icon.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrivingActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** The texts of the trip list's row at position (position 0 is the pull header). */
    static String row(ByCarActivity list, int position) {
        // getView with no recycled view builds a fresh row from the adapter's data, even if the
        // row is not laid out.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.by_car_lv)).getRefreshableView();
        ViewGroup row = (ViewGroup) lv.getAdapter().getView(position, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.by_car_item_tv1, R.id.by_car_item_tv2, R.id.by_car_item_tv3, R.id.by_car_item_tv4, R.id.by_car_item_tv5, R.id.by_car_item_tv6}) {
            // The six texts are joined by single spaces, with none before the first.
            sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }

    static int rows(ByCarActivity list) {
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.by_car_lv)).getRefreshableView();
        // Before the first load the adapter is null and zero rows are reported; otherwise the pull
        // header is left out of the count.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 1;
    }

    @Test
    public void driverPublishesTripAndItShowsInTripList() {
        Backend.login("3", "-1", "2");
        DrivingActivity a = Robolectric.buildActivity(DrivingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_driving_start_et)).setText("桂林市");
        ((EditText) a.findViewById(R.id.activity_driving_end_et)).setText("梧");
        // Tapping the time field opens a date dialog, and accepting it opens a time dialog once
        // the main looper has run.
        a.findViewById(R.id.activity_driving_time_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the row later shows 2030-01-02.
        date.updateDate(2030, 0, 2);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.activity_driving_seat_et)).setText("3");
        ((EditText) a.findViewById(R.id.activity_driving_price_et)).setText("80");
        // Bus and then car are tapped; the later choice is the one kept, so the row shows the car
        // icon.
        a.findViewById(R.id.activity_driving_bus_rb).performClick();
        a.findViewById(R.id.activity_driving_car_rb).performClick();
        a.findViewById(R.id.activity_driving_submit_tv).performClick();
        Backend.await(a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ByCarActivity.class.getName(), next.getComponent().getClassName());
        ByCarActivity list = Robolectric.buildActivity(ByCarActivity.class, next).setup().get();
        // The new trip is the third, after the two already listed.
        Backend.await(() -> rows(list) == 3);
        // The start point 桂林市 is shortened to 桂林... in the row, while the one-character
        // destination 梧 is shown in full.
        assertEquals("出发地：桂林... 目的地：梧 2030-01-02 08:30 剩余3座 ¥ 80 未发车", row(list, 3));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.by_car_lv)).getRefreshableView();
        ImageView icon = (ImageView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.by_car_item_iv);
        assertEquals(R.drawable.icon_car, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

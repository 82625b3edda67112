/*
 * Tests seat booking from the passenger side: a trip is picked in ByCarActivity's list, booked on
 * ByCarConfirmActivity and confirmed in its dialog. The first test follows a booking through to
 * the reduced free-seat count, then reloads the list while the server refuses and taps a row. The
 * second starts the confirm screen from a hand-built intent and walks through invalid counts, a
 * logged-out tap and a refusal for too few seats. The rows are read with DrivingActivityTest's row
 * and rows helpers, whose counts leave out the pull header.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ByCarConfirmActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Types the passenger count and taps the booking button; a valid count while logged in opens a
     * confirmation AlertDialog.
     */
    private static void book(ByCarConfirmActivity a, String count) {
        ((EditText) a.findViewById(R.id.by_car_confirm_total_persion)).setText(count);
        a.findViewById(R.id.by_car_confirm_btn).performClick();
    }

    /**
     * Presses the positive button of the latest dialog, which must be the confirmation opened by
     * book.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passengerBooksSeatsAndFreeSeatsDrop() {
        Backend.login("1", "-1", "-1");
        ActivityController<ByCarActivity> c = Robolectric.buildActivity(ByCarActivity.class).setup();
        ByCarActivity list = c.get();
        // Two trips are expected, not counting the header row.
        Backend.await(() -> DrivingActivityTest.rows(list) == 2);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.by_car_lv)).getRefreshableView();
        // Position 1 is the first trip, since position 0 is the pull header; the row view is built
        // through the adapter and passed in as the clicked view.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        ByCarConfirmActivity a = Robolectric.buildActivity(ByCarConfirmActivity.class, next).setup().get();
        assertEquals("柳州", ((android.widget.TextView) a.findViewById(R.id.by_car_confirm_arrive_tv)).getText().toString());
        book(a, "3");
        confirm();
        Backend.await(a::isFinishing);
        assertEquals("预约成功，司机确认后我们会短信通知您。", ShadowToast.getTextOfLatestToast());
        // Running the list through pause, stop, start and resume makes it reload, so the row can
        // show the seat count left after the three-seat booking.
        c.pause().stop().start().resume();
        Backend.await(() -> DrivingActivityTest.row(list, 1).contains("剩余1座"));

        // a reload the server refuses keeps the rows shown, and a tap opens the trip of its row
        Backend.fail("trip/gettriplist", "1");
        c.pause().stop().start().resume();
        Backend.settle();
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        // The trip extra is URI-encoded, so it is decoded before its tail is compared; the row at
        // position 2 still carries its trip after the refused reload.
        assertTrue(Uri.decode(shadowOf(list).getNextStartedActivity().getStringExtra("KEY_BYCAR_TO_BYCARCONFIRM")).endsWith(",南宁,武鸣,2,30"));
    }

    @Test
    public void bookingWithoutCountLoginOrFreeSeatsIsRefused() {
        // The trip is passed as one comma-separated string, here ending in 1 and 4.
        Intent in = new Intent().putExtra("KEY_BYCAR_TO_BYCARCONFIRM", "2030-01-01 08:00,南宁,柳州,1,4");
        ByCarConfirmActivity a = Robolectric.buildActivity(ByCarConfirmActivity.class, in).setup().get();
        // An empty count, zero, and 99999999999 (more than an int's 2147483647) all get the same
        // toast, and no dialog opens.
        for (String count : new String[]{"", "0", "99999999999"}) {
            book(a, count);
            assertEquals("请先输入乘车人数", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A valid count while logged out gets a toast and starts LoginActivity instead of asking
        // for confirmation.
        book(a, "2");
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Backend.login("1", "-1", "-1");
        // After logging in, five seats are asked for; the confirmed request ends in the refusal
        // toast, and the screen stays open.
        book(a, "5");
        confirm();
        Backend.settle();
        assertEquals("座位不够了。。。", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}

/*
 * Robolectric tests of the logistics-order tab, run against the Backend test helper, which setUp
 * resets before every test. hostTab puts a new DeliveryOrderFragment into a bare FragmentActivity.
 * openFirstOrder builds on hostTab: it waits for the list to fill, taps the first row and returns
 * the intent that tap started; its only caller here logs in first with Backend.login. One test
 * follows that intent into DeliveryDetailActivity and reads its fields, while the other stays
 * logged out and checks the login prompt.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.DeliveryDetailActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.activity.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrderFragmentTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** The 物流 tab in a plain activity (MainActivity's part), with the logged-in user's orders. */
    private static FragmentActivity hostTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be looked up as soon as
        // hostTab returns; a plain commit would only be queued.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeliveryOrderFragment()).commitNow();
        return host;
    }

    /** Taps the tab's first order (as the logged-in user) and returns the detail screen's intent. */
    public static Intent openFirstOrder() {
        FragmentActivity host = hostTab();
        final RecyclerView rv = (RecyclerView) host.findViewById(R.id.frag_delivery_order_list_rv);
        // Rows arrive asynchronously, so without this wait getChildAt(0) could be null and the
        // click would throw.
        Backend.await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it; this call takes that
        // intent off the shadow's queue.
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersOrderAndOpensItsDetail() {
        Backend.login("1", "0", "0");
        Intent intent = openFirstOrder();
        assertEquals(DeliveryDetailActivity.class.getName(), intent.getComponent().getClassName());
        final DeliveryDetailActivity detail = Robolectric.buildActivity(DeliveryDetailActivity.class, intent).setup().get();
        final View root = detail.getWindow().getDecorView();
        // The detail screen fills in after its own request, so the order number and take code are
        // read only once the state text shows.
        Backend.await(() -> text(root, R.id.activity_delivery_detail_state_tv).equals("待抢单"));
        assertEquals("订单号：WL202401010000001", text(root, R.id.activity_delivery_detail_order_num_tv));
        assertEquals("1234", text(root, R.id.activity_delivery_detail_take_code_tv));
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() throws InterruptedException {
        FragmentActivity host = hostTab();
        assertEquals(View.VISIBLE, host.findViewById(R.id.frag_delivery_order_rl).getVisibility());
        Ui.click(host, R.id.frag_delivery_order_login_tv);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}

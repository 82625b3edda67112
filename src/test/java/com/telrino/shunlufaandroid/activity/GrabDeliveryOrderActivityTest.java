package com.telrino.shunlufaandroid.activity;

import android.support.v7.widget.RecyclerView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GrabDeliveryOrderActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        Backend.login("2", "2", "0");
    }

    @Test
    public void courierGrabsAMatchingOrder() {
        GrabDeliveryOrderActivity grab = Robolectric.buildActivity(GrabDeliveryOrderActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) grab.findViewById(R.id.activity_grab_delivery_order_rv);
        Backend.await(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.item_grab_delivery_order_grab_tv).performClick();
        Backend.await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
    }
}

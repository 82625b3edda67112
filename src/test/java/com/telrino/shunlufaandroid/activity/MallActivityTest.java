/*
 * Checks the mall home under Robolectric: its four goods grids and the ad banner fill from the
 * stub, a tapped goods opens its detail, and the more link opens the list for its section. The
 * goods list is then built from the captured intent and checked for its title, its rows and a
 * failed refresh.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void homeShowsSectionsAndBannerAndMoreOpensTheList() {
        MallActivity activity = Robolectric.buildActivity(MallActivity.class).setup().get();
        int[] grids = {R.id.activity_mall_recommend_rv, R.id.activity_mall_online_mall_rv,
                R.id.activity_mall_one_viliage_rv, R.id.activity_mall_private_custom_rv};
        RecyclerView online = (RecyclerView) activity.findViewById(R.id.activity_mall_online_mall_rv);
        // The online grid gets its adapter only after the home call returns; the other grids are
        // read after this wait.
        Backend.await(() -> online.getAdapter() != null);
        for (int id : grids) {
            // Each of the four sections holds 3 goods from the stub.
            assertEquals(3, ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount());
        }
        CycleViewPager banner = (CycleViewPager) activity.getFragmentManager()
                .findFragmentById(R.id.activity_mall_fragment_cycle_viewpager_content);
        // The banner's pager is the first child of the fragment's root view.
        ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
        Backend.await(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount()); // two ads wrapped as [last, a, b, first]
        // Page 1 is the first real ad, just past the wrapped copy of the last one.
        assertEquals(1, pager.getCurrentItem());

        Backend.await(() -> online.getChildCount() > 0);
        online.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The second online goods has id 5.
        assertEquals("5", detail.getStringExtra(GoodsDetailActivity.GoodId));

        activity.findViewById(R.id.activity_mall_online_mall_more_tv).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        // More on the online section opens the list with category 2, titled 在线商城.
        assertEquals(2, list.getIntExtra(GoodsListActivity.CategoryID, -1));
        GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
        assertEquals("在线商城", ((TextView) goodsList.findViewById(R.id.activity_goods_list_tv)).getText().toString());
        RecyclerView rows = (RecyclerView) goodsList.findViewById(R.id.goods_list_rv);
        Backend.await(() -> rows.getChildCount() == 3);
        assertEquals("保温杯", ((TextView) rows.getChildAt(0).findViewById(R.id.item_goods_list_name_tv)).getText().toString());

        // a refresh that fails stops its spinner and says so
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) goodsList.findViewById(R.id.goods_list_srl);
        // Only the list call fails, so the pull must stop the spinner and show the failure toast.
        Backend.fail("home/storelist", null);
        Ui.pullToRefresh(refresh);
        Backend.await(() -> !refresh.isRefreshing());
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks search over goods cached in OrderDB. The hot list fills from the cache, a partial name
 * finds one item and opens its detail page, and an unknown name shows the not-found toast. The
 * cache is filled directly through saveFood before the screen is built, so the search results do
 * not depend on goods loaded from the server.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.GoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Builds a goods entry with only an id and a name, the two fields the assertions look at.
     */
    private static GoodsInfo goods(String id, String name) {
        GoodsInfo g = new GoodsInfo();
        g.setGoods_id(id);
        g.setGoods_name(name);
        return g;
    }

    @Test
    public void searchFindsCachedGoodsAndOpensThem() throws Exception {
        Backend.reset();
        List<GoodsInfo> cached = new ArrayList<>();
        cached.add(goods("1", "沙田柚"));
        cached.add(goods("2", "百香果"));
        cached.add(goods("8", "武鸣沃柑"));
        OrderDB.getInstance(RuntimeEnvironment.getApplication()).saveFood(cached);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.activity_search_rv);
        Backend.await(() -> rv.getChildCount() > 0); // hot goods: the first cached names (OrderDB outlives a test)

        ((EditText) activity.findViewById(R.id.activity_search_et)).setText("柑");
        activity.findViewById(R.id.activity_search_tv).performClick();
        // Of the three cached names only 武鸣沃柑 contains 柑, so exactly one row must remain.
        Backend.await(() -> rv.getChildCount() == 1);
        assertEquals("武鸣沃柑", ((TextView) rv.getChildAt(0).findViewById(R.id.item_hot_search_string_tv)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The row opens the detail page with the goods id, here "8", under
        // GoodsDetailActivity.GoodId.
        assertEquals("8", detail.getStringExtra(GoodsDetailActivity.GoodId));

        Thread.sleep(350); // xUtils drops a second click within 300 ms
        ((EditText) activity.findViewById(R.id.activity_search_et)).setText("苹果");
        activity.findViewById(R.id.activity_search_tv).performClick();
        // 苹果 matches none of the cached names, so the answer is a toast rather than rows.
        Backend.await(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
    }
}

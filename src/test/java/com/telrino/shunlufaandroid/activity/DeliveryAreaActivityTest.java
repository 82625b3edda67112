/*
 * Tests how a courier edits delivery areas on DeliveryAreaActivity. fillCities stores the region
 * tree in OrderDB, so the choose-city dialog has levels to list. choose opens that dialog and taps
 * one name per level, and row finds a laid-out list row by its text. The test first checks that a
 * failed load of the saved areas closes the screen. It then adds areas up to the limit, deletes
 * one and saves, and checks the areas the server holds afterwards.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.Location;
import com.telrino.shunlufaandroid.entity.ResponseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAreaActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** Caches the region tree as the app's first run does (WelcomeActivity: area, then saveProvince). */
    static void fillCities() {
        // The response is parsed with a TypeToken so that Gson builds a ResponseObject of
        // Location.
        ResponseObject<Location> area = new Gson().fromJson(Backend.stub("/v1/api2.php/area"),
                new TypeToken<ResponseObject<Location>>() {
                }.getType());
        // Only the province list from the result is saved.
        OrderDB.getInstance(RuntimeEnvironment.getApplication()).saveProvince(area.getResult().getPro());
    }

    /** 添加: taps the names level by level in the region dialog, then its 确定 when asked to. */
    static void choose(DeliveryAreaActivity area, boolean ok, String... names) throws InterruptedException {
        Ui.click(area, R.id.activity_delivery_area_add_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.dialog_choose_city_rv);
        ((TabLayout) dialog.findViewById(R.id.dialog_choose_city_title_tl)).getTabAt(0).select();
        for (final String name : names) {
            // Each level's rows come in after the previous tap, so every name is awaited before it
            // is tapped.
            Backend.await(() -> row(rv, name) != null);
            row(rv, name).performClick();
        }
        if (ok) {
            dialog.findViewById(R.id.dialog_choose_city_ok_tv).performClick();
        }
    }

    static View row(RecyclerView rv, String text) {
        // Only the list's attached children are searched, so a name scrolled out of view gives
        // null just as a missing one does.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.item_string_tv);
            if (tv.getText().toString().equals(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void editModeUpdatesTheCouriersAreas() throws InterruptedException {
        Backend.login("2", "2", "0");
        fillCities();
        // saved areas that fail to load can't be overwritten: the screen tells and closes
        Backend.fail("register/sendermsg", null);
        // Saved areas fail to load here, so the screen shows a toast and finishes before anything
        // can be edited.
        DeliveryAreaActivity failed = Robolectric.buildActivity(DeliveryAreaActivity.class).setup().get();
        Backend.await(failed::isFinishing);
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        Backend.fail("register/sendermsg", "0");

        DeliveryAreaActivity area = Robolectric.buildActivity(DeliveryAreaActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) area.findViewById(R.id.activity_delivery_area_rv);
        // The saved areas include 南宁市 and 兴宁区, shown before anything is added.
        Backend.await(() -> row(rv, "南宁市") != null);
        // Tapping 省内 adds the province itself, without pressing OK.
        choose(area, false, "广西壮族自治区", "省内");
        choose(area, true, "广西壮族自治区", "柳州市");
        choose(area, true, "广东省", "广州市");
        // Two saved areas plus three added make five, so a sixth add is refused with the limit
        // toast.
        Ui.click(area, R.id.activity_delivery_area_add_tv);
        assertEquals("每人组多仅能选择5个配送点", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> row(rv, "广州市") != null);
        // Deleting 兴宁区 leaves four areas, which are the ones the server must then hold, in the
        // order checked below.
        row(rv, "兴宁区").findViewById(R.id.item_string_delete_iv).performClick();
        Ui.click(area, R.id.activity_delivery_area_ok_tv);
        Backend.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(area.isFinishing());
        assertTrue(Backend.stub("/slf1/api2.php/register/sendermsg?normalid=2").contains("\"areaname\":\"南宁市,广西壮族自治区,柳州市,广州市\""));
    }
}

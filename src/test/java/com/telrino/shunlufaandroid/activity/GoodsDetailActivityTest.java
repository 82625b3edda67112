/*
 * Checks the goods detail screen under Robolectric: the loaded name, price, stock and spec prompt,
 * the spec sheet behind add-to-cart and buy-now, and the count the screen sends to the cart
 * endpoint. Each test starts from a reset backend. open() waits for the description text, which
 * fills in only after the detail call returns. serverCart() reads the cart straight from the stub
 * so a test can compare what the screen sent with what the server holds, and the cart test reuses
 * it. Buy-now is followed onto the confirmation screen, which is built from the captured intent.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsCart;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Fetches user 1's shop cart from the stub and parses it with Gson. The anonymous TypeToken
     * subclass keeps the generic ResponseObject<GoodsCart> type, which a plain class literal would
     * lose.
     */
    static List<GoodsInfo> serverCart() {
        ResponseObject<GoodsCart> r = new Gson().fromJson(Backend.stub("/app/api2.php/shoporder/shopcar?normalid=1"),
                new TypeToken<ResponseObject<GoodsCart>>() {
                }.getType());
        return r.getResult().getGoods_list();
    }

    /**
     * Builds and fully starts the screen for one goods id, then blocks until the description is
     * non-empty so callers see a loaded page. It returns the controller so a test can drive later
     * lifecycle steps.
     */
    private static ActivityController<GoodsDetailActivity> open(String goodsId) {
        Intent intent = new Intent().putExtra(GoodsDetailActivity.GoodId, goodsId);
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        TextView name = (TextView) controller.get().findViewById(R.id.good_description_tv);
        Backend.await(() -> name.getText().length() > 0);
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps value i of the first spec row in the open spec sheet. */
    private static Dialog chooseSpec(int i) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.pop_goods_spec_goods_spec_rv);
        // The spec list can still be empty when the sheet appears, and getChildAt(0) would then
        // give null.
        Backend.await(() -> rows.getChildCount() > 0);
        ((ViewGroup) rows.getChildAt(0).findViewById(R.id.item_spec_name_flow_layout)).getChildAt(i).performClick();
        return sheet;
    }

    @Test
    public void pageShowsNameStockAndSpecs() {
        GoodsDetailActivity activity = open("1").get();
        assertEquals("沙田柚", text(activity.getWindow().getDecorView(), R.id.good_description_tv));
        assertEquals("¥29.90", text(activity.getWindow().getDecorView(), R.id.good_price_tv));
        assertEquals("库存：120件", text(activity.getWindow().getDecorView(), R.id.good_repertory_tv));
        // No spec is chosen yet, so the line shows the prompt.
        assertEquals("请选择 规格", text(activity.getWindow().getDecorView(), R.id.good_spec_tv));
        // The 评论 tab drops the goods page's view; coming back loads the goods again.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.goods_detail_vp);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        // Waits until the reloaded page has set the spec prompt again before comparing it.
        Backend.await(() -> text(activity.getWindow().getDecorView(), R.id.good_spec_tv).startsWith("请选择"));
        assertEquals("请选择 规格", text(activity.getWindow().getDecorView(), R.id.good_spec_tv));
    }

    @Test
    public void addToCartNeedsLoginAndSpecThenSendsTheNewCount() throws Exception {
        GoodsDetailActivity loggedOut = open("1").get();
        // Logged out, add-to-cart only routes to the login screen.
        loggedOut.findViewById(R.id.goods_detail_join_cart_iv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        Backend.login("1", "0", "0");
        ActivityController<GoodsDetailActivity> controller = open("1");
        GoodsDetailActivity activity = controller.get();
        Thread.sleep(350); // xUtils drops a second click within 300 ms
        activity.findViewById(R.id.goods_detail_join_cart_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.pop_goods_spec_add_cart_tv).performClick();
        // Adding before any spec value is picked is refused with this toast.
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        // Index 1 of the first spec row is the 4个装 value; the server stores the style with a
        // leading space, as the assertion below shows.
        chooseSpec(1);
        assertEquals("已选择 4个装", text(sheet.getWindow().getDecorView(), R.id.pop_goods_spec_choosed_spec_tv));
        sheet.findViewById(R.id.pop_goods_spec_add_cart_tv).performClick();
        TextView badge = (TextView) activity.findViewById(R.id.goods_detail_shopping_cart_num_tv);
        Backend.await(() -> badge.getText().toString().equals("1"));
        assertEquals(" 4个装", serverCart().get(0).getStyle());

        // the goods leaves the cart while another stays: the next add starts again from 1
        Backend.stub("/app/api2.php/shoporder/delshopcar?normalid=1&goodsid=1");
        Backend.stub("/app/api2.php/shoporder/addshopcar?normalid=1&goodsid=2&count=2");
        // The stop/restart cycle makes the screen reload the cart that the two stubs above
        // changed: goods 1 is gone and goods 2 is at count 2, so the badge reads 2.
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> badge.getText().toString().equals("2"));
        Thread.sleep(350);
        activity.findViewById(R.id.goods_detail_join_cart_iv).performClick();
        Backend.await(() -> badge.getText().toString().equals("3"));
        // Goods 1 comes back as the second cart entry with count 1, not the old 1 + 1, and the
        // badge goes from 2 to 3.
        assertEquals("1", serverCart().get(1).getCount());

        // a failed add leaves the count the server has, so the next add sends 2, not 3
        Backend.fail("shoporder/addshopcar", null);
        Thread.sleep(350);
        activity.findViewById(R.id.goods_detail_join_cart_iv).performClick();
        Backend.await(() -> "加入购物车失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        Backend.settle();
        Backend.fail("shoporder/addshopcar", "0");
        activity.findViewById(R.id.goods_detail_join_cart_iv).performClick();
        // With the server still at count 1, the screen sends 2: the badge goes from 3 to 4 and the
        // server count is 2.
        Backend.await(() -> badge.getText().toString().equals("4"));
        assertEquals("2", serverCart().get(1).getCount());
    }

    @Test
    public void specAndBuyDoNothingWhileTheGoodsIsNotLoaded() throws Exception {
        // The detail call is made to fail, so the goods never loads; the error toast is awaited
        // before tapping.
        Backend.fail("home/details", "1");
        GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailActivity.GoodId, "1")).setup().get();
        Backend.await(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        Ui.click(activity, R.id.good_spec_tv);
        Ui.click(activity, R.id.goods_detail_go_to_buy_tv);
        // Neither the spec line nor buy opens a sheet while no goods is loaded.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyNowGoesToTheConfirmationWithAddressAndFreight() {
        Backend.login("1", "0", "0");
        GoodsDetailActivity activity = open("1").get();
        activity.findViewById(R.id.goods_detail_go_to_buy_tv).performClick();
        // Spec value 0 is the 2个装 value, which the confirmation shows as the style.
        Dialog sheet = chooseSpec(0);
        EditText count = (EditText) sheet.findViewById(R.id.pop_goods_spec_count_et);
        // an emptied count steps to 1 either way
        count.setText("");
        sheet.findViewById(R.id.pop_goods_spec_move_tv).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("");
        sheet.findViewById(R.id.pop_goods_spec_add_tv).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("3");
        sheet.findViewById(R.id.pop_goods_spec_go_to_buy_tv).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        // 3 × 29.90 = 89.70, passed on as the order price.
        assertEquals("89.70", order.getStringExtra(FirmOrderActivity.OrderPirce));

        FirmOrderActivity confirm = Robolectric.buildActivity(FirmOrderActivity.class, order).setup().get();
        View root = confirm.getWindow().getDecorView();
        // The confirmation fills its labels after its own calls, so the wait keeps the test from
        // reading empty text.
        Backend.await(() -> text(root, R.id.activity_firm_order_total_price_tv).length() > 0);
        assertEquals("数量：× 3", text(root, R.id.activity_firm_order_goods_count_tv));
        assertEquals("规格： 2个装", text(root, R.id.activity_firm_order_goods_style_tv));
        assertEquals("+ ¥10", text(root, R.id.activity_firm_order_carriage_tv));
        // 89.70 plus the 10 freight shown above gives 99.70.
        assertEquals("合计：¥99.70", text(root, R.id.activity_firm_order_total_price_tv));
        Backend.await(() -> text(root, R.id.activity_firm_order_addr_name_tv).equals("张三"));
        // The address shown carries its default marker.
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_firm_order_addr_default_tv).getVisibility());
    }
}

/*
 * Exercises the main shell under Robolectric: the bottom bar and the order tabs, the double back
 * press, the home tiles that route by login and role state, and the my page with its links and
 * logout. open() builds the shell from an optional intent and keeps both the controller and the
 * activity, so a test can drive lifecycle steps later or reopen with a routed intent.
 * Backend.login switches the logged-in user between taps without rebuilding the screen. Judging by
 * the outcomes, its second argument is the courier state and its third the driver state.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.fragment.CarPoolingOrderFragment;
import com.telrino.shunlufaandroid.fragment.DeliveryOrderFragment;
import com.telrino.shunlufaandroid.fragment.HomeFragment;
import com.telrino.shunlufaandroid.fragment.MallOrderFragment;
import com.telrino.shunlufaandroid.fragment.MessageFragment;
import com.telrino.shunlufaandroid.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Backend.reset();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /** The page the shell shows: the one fragment it made the primary item. */
    private Class<?> shown() {
        // Relies on the page on screen being the only fragment with its menu visible; returns null
        // if no fragment has it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isMenuVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    private void bottom(int id) {
        ((RadioGroup) main.findViewById(R.id.bottom_bar)).check(id);
    }

    private String startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void bottomBarAndTopTabsShowTheirPagesAndBackTwiceLeaves() {
        open(null);
        assertEquals(HomeFragment.class, shown());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.delivery_tabs);
        // Radio 1 is the orders page, the one that shows the top tabs.
        bottom(R.id.bottom_bar_radio1);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(DeliveryOrderFragment.class, shown());
        tabs.getTabAt(1).select();
        assertEquals(CarPoolingOrderFragment.class, shown());
        tabs.getTabAt(2).select();
        assertEquals(MallOrderFragment.class, shown());
        bottom(R.id.bottom_bar_radio2);
        assertEquals(MessageFragment.class, shown());
        assertEquals(View.GONE, tabs.getVisibility());
        bottom(R.id.bottom_bar_radio1);
        // Coming back to orders keeps the tab last chosen (index 2) instead of returning to the
        // first.
        assertEquals(MallOrderFragment.class, shown());
        bottom(R.id.bottom_bar_radio3);
        assertEquals(MyFragment.class, shown());

        // The first back press only warns; a second press right after finishes the shell.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次按返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTilesRouteByLoginAndByCourierAndDriverStates() throws Exception {
        open(null);
        Ui.click(main, R.id.frag_home_send_goods_tv);
        assertEquals(DeliveryActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_home_take_bus_tv);
        assertEquals(ByCarActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_home_mall_tv);
        assertEquals(MallActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_home_private_custom_tv);
        // The private-custom tile opens the goods list with category 4.
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra(GoodsListActivity.CategoryID, -1));
        Ui.click(main, R.id.sv);
        assertEquals(SearchActivity.class.getName(), startedBy(main));

        // Logged out, the delivery tile warns and routes to login.
        Ui.click(main, R.id.frag_home_delivery_goods_tv);
        assertEquals("您还未登录，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedBy(main));

        // Courier state 1 and driver state 3 give the in-review and failed messages; states 2 and
        // 2 open the grab list and the driving screen.
        Backend.login("2", "1", "3");
        Ui.click(main, R.id.frag_home_delivery_goods_tv);
        assertEquals("您的信息正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        Ui.click(main, R.id.frag_home_release_schedule_tv);
        assertEquals("您的认证失败，请重新认证", ShadowToast.getTextOfLatestToast());
        Backend.login("2", "2", "2");
        Ui.click(main, R.id.frag_home_delivery_goods_tv);
        assertEquals(GrabDeliveryOrderActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_home_release_schedule_tv);
        assertEquals(DrivingActivity.class.getName(), startedBy(main));

        // no driver yet: the my page, where one applies to be a driver
        Backend.login("1", "0", "0");
        Ui.click(main, R.id.frag_home_release_schedule_tv);
        assertEquals("您还不是司机，请先通过认证", ShadowToast.getTextOfLatestToast());
        Intent toMyPage = shadowOf(main).getNextStartedActivity();
        // Opening the shell with the routed intent must land on the my page.
        open(toMyPage);
        assertEquals(MyFragment.class, shown());
    }

    @Test
    public void myPageShowsUserInfoAndStatesAndItsLinksOpenTheirScreens() throws Exception {
        Backend.login("1", "0", "0");
        open(null);
        bottom(R.id.bottom_bar_radio3);
        // User info arrives after the page's own call; the wait on the name means the other labels
        // are filled by then.
        Backend.await(() -> text(R.id.frag_my_login_tv).equals("测试用户"));
        assertEquals("100.00", text(R.id.frag_my_money_tv));
        assertEquals("20", text(R.id.frag_my_integral_tv));
        assertEquals("申请成为快递员", text(R.id.frag_my_is_courier_tv));
        assertEquals("申请成为司机", text(R.id.frag_my_is_driver_tv));

        Ui.click(main, R.id.frag_my_head_iv);
        assertEquals(PersonalActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_my_money_ll);
        // The balance tile passes the shown balance on as the MYCHANGE extra.
        assertEquals("100.00", shadowOf(main).getNextStartedActivity().getStringExtra("MYCHANGE"));
        Ui.click(main, R.id.frag_my_coupon_ll);
        assertEquals(CouponActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_my_is_courier_tv);
        assertEquals(BecomeCourierActivity.class.getName(), startedBy(main));
        Ui.click(main, R.id.frag_my_is_driver_tv);
        assertEquals(BecomeDriverActivity.class.getName(), startedBy(main));

        // settings logs out; back on the my page nothing of the last user is left
        Ui.click(main, R.id.frag_my_setting_tv);
        // Settings is started for a result, with the current user id.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("1", settingsIntent.getStringExtra("KEY_USER_ID"));
        // Main is paused and stopped here, so it comes back through restart as it would after
        // another screen.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        Ui.click(settings, R.id.activity_settings_logout_tv);
        // Robolectric does not deliver results by itself, so the settings result is fed back by
        // hand.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        controller.restart().start().resume();
        // After logout, each label falls back to its value for no user.
        assertEquals("登录/注册", text(R.id.frag_my_login_tv));
        assertEquals("0.00", text(R.id.frag_my_money_tv));
        assertEquals("0", text(R.id.frag_my_integral_tv));
        assertEquals("申请成为司机", text(R.id.frag_my_is_driver_tv));

        // an approved courier gets to the delivery areas
        Backend.login("2", "2", "0");
        // Leaving the my page and entering it again makes it read the new login.
        bottom(R.id.bottom_bar_radio0);
        bottom(R.id.bottom_bar_radio3);
        Backend.await(() -> text(R.id.frag_my_is_courier_tv).equals("恭喜您已经成为快递员，查看/修改配送区域"));
        Ui.click(main, R.id.frag_my_is_courier_tv);
        assertEquals(DeliveryAreaActivity.class.getName(), startedBy(main));
    }
}

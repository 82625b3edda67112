/*
 * Checks the settings screen and the pages beside it for logged-in user 2 against the Backend
 * stub. setUp stores the user name and passes the user id in the start intent. open taps a
 * settings row, checks which page was started, and builds that page from the same intent. The
 * tests cover logging out, feedback, the about, wallet and coupon pages, and every agreement kind
 * with the page its web view loads.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the pages reached from it or beside it: about, feedback, agreements, wallet, coupons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void setUp() {
        Backend.reset();
        Backend.login("2", "2", "0");
        // Stores a user name before the screen starts, so logging out has a KEY_USER_NAME value to
        // clear.
        PreferenceUtils.putStringPreference(RuntimeEnvironment.getApplication(), "KEY_USER_NAME", "13800000001");
        // The user id also reaches the screen as an extra under KEY_USER_ID.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("KEY_USER_ID", "2")).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(int id, Class<T> screen) {
        // Ui.click spaces taps more than 300 ms apart so the row's xUtils click is not dropped.
        Ui.click(settings.findViewById(id));
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void logOutClearsTheStoredUser() {
        Ui.click(settings.findViewById(R.id.activity_settings_logout_tv));
        // Logout finishes the screen and reports RESULT_OK to whatever opened it.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        for (String key : new String[]{"KEY_USER_ID", "KEY_USER_NAME", "IS_SENDER", "IS_DRIVER"}) {
            // Each user key must read back as the empty default, whether it was removed or
            // blanked.
            assertEquals("", PreferenceUtils.getStringPreference(settings, key, ""));
        }
    }

    @Test
    public void feedbackRefusesEmptyTextThenSends() {
        FeedbackActivity feedback = open(R.id.activity_settings_feedback_tv, FeedbackActivity.class);
        Ui.click(feedback.findViewById(R.id.activity_feedback_submit_tv));
        assertEquals("请先输入建议和反馈。", ShadowToast.getTextOfLatestToast());
        // Empty text must neither send anything nor close the page.
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.activity_feedback_et)).setText("希望增加夜间配送");
        Ui.click(feedback.findViewById(R.id.activity_feedback_submit_tv));
        // Sending goes through the stub, so the test waits for the page to finish before reading
        // the toast.
        Backend.await(feedback::isFinishing);
        assertEquals("反馈信息已提交，谢谢您的支持！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutWalletAndCouponPages() {
        assertEquals("快捷送 1.0", text(open(R.id.activity_settings_about_tv, AboutTelrinoActivity.class), R.id.activity_about_telrino_version_tv));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent().putExtra("MYCHANGE", "100.00")).setup().get();
        // The balance passed in MYCHANGE is shown exactly as given, two decimals included.
        assertEquals("100.00", text(wallet, R.id.activity_wallet_money_tv));
        assertEquals("优惠券", text(Robolectric.buildActivity(CouponActivity.class).setup().get(), R.id.include_title_bar_title_tv));
    }

    @Test
    public void agreementPageForEachKind() {
        String[] titles = {"用户注册协议", "快递员认证协议", "司机认证协议", "发货协议"};
        // Kinds run from 1 to 4 and map to titles[kind - 1], so kind 2 expects 快递员认证协议.
        for (int kind = 1; kind <= 4; kind++) {
            AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class,
                    new Intent().putExtra(AgreementActivity.KEY_AGREEMENT, kind)).setup().get();
            assertEquals(titles[kind - 1], text(page, R.id.include_title_bar_title_tv));
            String url = shadowOf((WebView) page.findViewById(R.id.activity_agreement_wv)).getLastLoadedUrl();
            // Cuts the loaded URL from /app1/ on so the stub serves the same page; its content
            // must carry the title too.
            assertTrue(Backend.stub(url.substring(url.indexOf("/app1/"))).contains(titles[kind - 1]));
        }
    }
}

/*
 * Drives the registration and password-reset screens end to end from the login screen under
 * Robolectric, with Backend standing in for the server and its texted codes. open taps a login
 * link and checks which screen was started for a result. It builds that screen from the same
 * intent, types the phone, confirms the send dialog, and waits for the resend countdown; each test
 * then reads the texted code back through Backend.stub. finishBackToLogin waits for the screen to
 * finish and hands its result to the login screen by hand, then checks both the prefilled phone
 * and a real login with the new password.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password reset, each opened from the login screen, which gets the phone back. */
@RunWith(RobolectricTestRunner.class)
public class MobileRegActivityTest {

    /**
     * The login screen built fresh in setUp; open starts every flow from it and finishBackToLogin
     * delivers the child screen's result to it.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        Backend.reset();
        // setup() runs the create, start and resume steps, so the login links can be clicked as
        // soon as a test begins.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Taps the login screen's link, types the phone, asks for the code, confirms, and returns the code the server texted. */
    private <T extends Activity> T open(int link, Class<T> screen, int phoneId, int sendId, String phone) {
        login.findViewById(link).performClick();
        // Takes the request the link made; a plain start instead of a start for a result leaves
        // this null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Building the screen from the started intent keeps any extras the login screen put on it.
        T a = Robolectric.buildActivity(screen, started.intent).setup().get();
        assertFalse(a.findViewById(sendId).isClickable()); // no number yet
        set(a, phoneId, phone);
        Ui.click(a.findViewById(sendId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send label turning into the resend countdown shows the code request went through, so
        // the code can be read back from the stub.
        Backend.await(() -> text(a, sendId).startsWith("重新发送("));
        return a;
    }

    private void finishBackToLogin(Activity a, String phone, String password) {
        Backend.await(a::isFinishing);
        // Robolectric does not hand a finished screen's result back by itself, so the code and
        // data that screen set are fed to the login screen's result handler here.
        shadowOf(login).receiveResult(new Intent(a, a.getClass()), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(phone, text(login, R.id.activity_login_user_name_ev));
        // Logs in against the stub with the password just chosen, so a successful reply proves the
        // server stored it.
        assertTrue(Backend.stub("/api2.php/login/login?phone=" + phone + "&password=" + password).contains("登录成功"));
    }

    @Test
    public void registerWithTextedCode() {
        String phone = "13900000009";
        MobileRegActivity reg = open(R.id.activity_login_rapid_registration_tv, MobileRegActivity.class,
                R.id.activity_mobile_reg_phone_et, R.id.activity_mobile_reg_send_code_tv, phone);
        set(reg, R.id.activity_mobile_reg_sms_code_et, Backend.stub("/stub/sms?phone=" + phone));
        set(reg, R.id.activity_mobile_reg_password_et, "abc123");
        set(reg, R.id.activity_mobile_reg_confirm_password_et, "abc124");
        reg.findViewById(R.id.activity_mobile_reg_submit_tv).performClick();
        assertEquals("两次密码不一致，请重新输入 ", ShadowToast.getTextOfLatestToast());
        // Joining both field texts and comparing with the empty string checks that the mismatch
        // cleared both password fields at once.
        assertEquals("", text(reg, R.id.activity_mobile_reg_password_et) + text(reg, R.id.activity_mobile_reg_confirm_password_et));

        // submitting needs the agreement, unticked at first
        assertFalse(reg.findViewById(R.id.activity_mobile_reg_submit_tv).isClickable());
        reg.findViewById(R.id.activity_mobile_reg_agree_cb).performClick();
        assertTrue(reg.findViewById(R.id.activity_mobile_reg_submit_tv).isClickable());

        // a number refused during the countdown is cleared and may be typed again, not sent
        set(reg, R.id.activity_mobile_reg_password_et, "abc123");
        set(reg, R.id.activity_mobile_reg_confirm_password_et, "abc123");
        // Makes the stubbed code check refuse the next submit; the "0" call further down turns the
        // refusal off again before the retry.
        Backend.fail("user/checkcodepwd", "1");
        reg.findViewById(R.id.activity_mobile_reg_submit_tv).performClick();
        Backend.await(() -> text(reg, R.id.activity_mobile_reg_phone_et).isEmpty());
        // The cleared phone field stays editable, while the send button stays unclickable because
        // there is no number in it.
        assertTrue(reg.findViewById(R.id.activity_mobile_reg_phone_et).isEnabled());
        assertFalse(reg.findViewById(R.id.activity_mobile_reg_send_code_tv).isClickable());
        Backend.fail("user/checkcodepwd", "0");

        set(reg, R.id.activity_mobile_reg_phone_et, phone);
        set(reg, R.id.activity_mobile_reg_sms_code_et, Backend.stub("/stub/sms?phone=" + phone));
        set(reg, R.id.activity_mobile_reg_password_et, "abc123");
        // The confirm field is not typed again; this submit relies on it still holding abc123 from
        // before the refusal.
        reg.findViewById(R.id.activity_mobile_reg_submit_tv).performClick();
        finishBackToLogin(reg, phone, "abc123");
    }

    @Test
    public void resetPasswordWithTextedCode() {
        String phone = "13800000000";
        // Password reset reuses open with the forget-password screen's own ids; this test types no
        // confirm password and ticks no agreement before submitting.
        ForgetPassActivity reset = open(R.id.activity_login_find_password_tv, ForgetPassActivity.class,
                R.id.activity_forget_pass_phone_et, R.id.activity_forget_pass_send_code_tv, phone);
        set(reset, R.id.activity_forget_pass_sms_code_et, Backend.stub("/stub/sms?phone=" + phone));
        set(reset, R.id.activity_forget_pass_password_et, "new888");
        // Ui.click spaces this tap from the previous one so xUtils's 300 ms click throttle does
        // not drop it.
        Ui.click(reset.findViewById(R.id.activity_forget_pass_submit_tv));
        finishBackToLogin(reset, phone, "new888");
    }
}

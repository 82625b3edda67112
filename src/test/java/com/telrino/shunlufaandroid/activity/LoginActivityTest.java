/*
 * Checks the login screen under Robolectric. The button is enabled only while both fields hold
 * text. A right password stores the user id, name and role flags in preferences and finishes with
 * RESULT_OK. A wrong one keeps the screen open and stores nothing. Each test builds a fresh screen
 * against a reset backend.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private TextView button;

    @Before
    public void setUp() {
        Backend.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        button = (TextView) activity.findViewById(R.id.activity_login_tv);
    }

    private void type(String phone, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_user_name_ev)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_login_password_ev)).setText(password);
    }

    @Test
    public void rightPasswordStoresUserAndRoles() {
        type("13800000002", "123456");
        button.performClick();
        // The login answer comes back asynchronously, so finishing is the sign that the response
        // was handled.
        Backend.await(activity::isFinishing);
        // The stub maps this phone to user 3, with driver flag 2 and sender flag 0.
        assertEquals("3", PreferenceUtils.getStringPreference(activity, "KEY_USER_ID", ""));
        assertEquals("13800000002", PreferenceUtils.getStringPreference(activity, "KEY_USER_NAME", ""));
        assertEquals("2", PreferenceUtils.getStringPreference(activity, "IS_DRIVER", ""));
        assertEquals("0", PreferenceUtils.getStringPreference(activity, "IS_SENDER", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPasswordStaysWithMessageAndClearingAFieldDisablesLogin() {
        assertFalse(button.isEnabled());
        type("13800000000", "654321");
        assertTrue(button.isEnabled());
        button.performClick();
        Backend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The empty default comes back, so no id was written.
        assertEquals("", PreferenceUtils.getStringPreference(activity, "KEY_USER_ID", ""));

        ((EditText) activity.findViewById(R.id.activity_login_password_ev)).setText("");
        assertFalse(button.isEnabled());
    }
}

/*
 * Checks the profile screen for a logged-in user against the Backend stub: renaming through a
 * dialog and replacing the avatar through the camera and crop apps. setUp logs in user 1 and waits
 * until the stubbed nickname is shown before any test runs. The upload test plays both outside
 * apps through answer, which writes a real JPEG where each intent asks. It then checks the
 * preview, the stored profile, and that a result with an unknown request code starts nothing.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private PersonalActivity activity;
    private TextView nickname;

    @Before
    public void setUp() {
        Backend.reset();
        Backend.login("1", "0", "0");
        activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        nickname = (TextView) activity.findViewById(R.id.activity_personal_nickname_tv);
        // The nickname arrives after the screen is built, so tests start only once the stub's name
        // is on screen.
        Backend.await(() -> nickname.getText().toString().equals("测试用户"));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first EditText under v; the dialog's field is found through its
     * window's decor view rather than by id, and null comes back when none exists.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The instanceof test in the loop condition ends the loop at once for plain views, so a
        // leaf is never cast to ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void changeNickname() {
        Ui.click(activity.findViewById(R.id.activity_personal_nickname_ll));
        editText(dialog().getWindow().getDecorView()).setText("新昵称");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> nickname.getText().toString().equals("新昵称"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Reading the profile back from the stub shows the new name was saved on the server side,
        // not only shown on screen.
        assertTrue(Backend.stub("/api2.php/login/userinfor?normalid=1").contains("新昵称"));
    }

    /** Plays the camera app, then the crop app: each writes its picture where the intent asked, then answers RESULT_OK. */
    private void answer(ShadowActivity.IntentForResult started) throws Exception {
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output extra is opened as a plain file path, so it must be a file Uri the test
        // process can write to.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // No data intent comes back, so the picture exists only in the file named by EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void uploadAvatarFromCamera() throws Exception {
        Ui.click(activity.findViewById(R.id.activity_personal_header_ll));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the camera start request is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        answer(camera);
        // The crop request is made in answer to the camera result, so it can only be read after
        // the camera has been answered.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        answer(crop);

        Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(((ImageView) activity.findViewById(R.id.activity_personal_header_riv)).getDrawable());
        // The stored profile must now point at an uploaded file under upload/head/.
        assertTrue(Backend.stub("/api2.php/login/userinfor?normalid=1").contains("upload/head/"));
        // a result for a request the camera helper did not make is left alone
        activity.onActivityResult(4, Activity.RESULT_OK, null);
        // Null means neither a camera nor a crop request followed request code 4.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

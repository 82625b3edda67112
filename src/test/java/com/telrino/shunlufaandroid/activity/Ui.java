package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrino.shunlufaandroid.Backend;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for screens: taps that xUtils lets through, camera results, views without ids. */
public final class Ui {

    private Ui() {
    }

    /**
     * Taps a view the way a user does: xUtils drops an @Event click that comes within 300 ms of the
     * last one (in any test), so it waits before the tap and after it.
     */
    public static void click(View view) {
        try {
            // 310 ms clears the 300 ms window. Sleeping before covers an earlier tap; sleeping
            // after covers the next click made some other way.
            Thread.sleep(310);
            view.performClick();
            Thread.sleep(310);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure, so a tap is never silently skipped.
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the photo view, plays back both apps, and waits for the preview to show the photo. */
    public static void shoot(Activity activity, final ImageView view) throws Exception {
        // Compared by reference: the wait ends once the view holds any drawable other than this
        // one.
        final Drawable placeholder = view.getDrawable();
        click(view);
        take(activity);
        Backend.await(() -> view.getDrawable() != placeholder);
    }

    public static void shoot(Activity activity, int id) throws Exception {
        shoot(activity, (ImageView) activity.findViewById(id));
    }

    /** Plays back the camera app, then the crop app, as Android delivers them: each writes a JPEG to its
     * EXTRA_OUTPUT and answers RESULT_OK with no data. */
    private static void take(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Exactly two requests, camera then crop. With fewer, getNextStartedActivityForResult
        // returns null and reading .intent throws.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadow.getNextStartedActivityForResult().intent;
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
            }
            // Null data, as with EXTRA_OUTPUT the picture is passed through the file.
            shadow.receiveResult(intent, Activity.RESULT_OK, null);
        }
    }

    /** Pulls a SwipeRefreshLayout down as a user does: its spinner shows and its listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // The listener has no public getter, so the private field is read. setRefreshing(true)
            // never calls onRefresh itself, so the listener is called by hand.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test here instead of skipping the refresh.
            throw new AssertionError(e);
        }
    }

    /** The first view of the given class in a view tree, e.g. a dialog's EditText that has no id. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order depth-first; root itself counts. Returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

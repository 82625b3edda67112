package com.telrino.shunlufaandroid;

import android.os.Looper;

import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server in a known state, its stub-only paths, and waiting for the app's requests. */
public final class Backend {

    /**
     * Static helpers only.
     */
    private Backend() {
    }

    /**
     * Starts the stand-in server once and reloads its seed data, then waits 310 ms: xUtils drops an
     * @Event click within 300 ms of the last one (a static time, so also one of an earlier test).
     */
    public static void reset() {
        // Starting happens once per process. Reset runs before every test, so each test begins
        // from the seed data.
        StubServer.ensureStarted();
        StubServer.reset();
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the login as LoginActivity does for seeded user id (1 user, 2 courier, 3 driver). */
    public static void login(String userId, String isSender, String isDriver) {
        PreferenceUtils.putStringPreference(RuntimeEnvironment.getApplication(), "KEY_USER_ID", userId);
        PreferenceUtils.putStringPreference(RuntimeEnvironment.getApplication(), "IS_SENDER", isSender);
        PreferenceUtils.putStringPreference(RuntimeEnvironment.getApplication(), "IS_DRIVER", isDriver);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void await(Callable<Boolean> condition) {
        // Hard cap of 15 s, so a request that never answers fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Runs callbacks posted to the main thread, where the app's request results
                // arrive.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Checked after the condition, so a condition met on the last pass still counts.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message is not wrapped. Exceptions thrown by the
            // condition become AssertionErrors.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests answer for a while, for checks that nothing changed. */
    public static void settle() {
        // Always waits the full 1.5 s. Unlike await, there is nothing to stop on early.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a route (e.g. "trip/gettriplist") fail until the next reset: code null answers HTTP 500 (a failed
     * network request in the app), another code answers that code, and "0" makes it work again. */
    public static void fail(String route, String code) {
        // A null code leaves out the code parameter, so the route answers HTTP 500.
        stub("/stub/fail?route=" + route + (code == null ? "" : "&code=" + code));
    }

    /** A stub-only path of the stand-in server, e.g. "/stub/sms?phone=..." or "/stub/pay?order_num=...". */
    public static String stub(String pathAndQuery) {
        try (InputStream in = new URL("https://m.example" + pathAndQuery).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read() returns -1 at the end of the stream, then decodes the whole body
            // as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Checks where the splash screen leads under different installed and server versions, with the
 * Backend stub as server. setUp empties the City and Mall tables through reflection, because
 * OrderDB keeps one database for the whole process. start sets the installed versionCode and
 * builds the splash. It advances the main looper in half-second steps until the splash finishes or
 * shows a dialog, then returns the next started screen, or null when a dialog stopped it. The
 * tests follow the guide, a refused version check, back pressed during the splash, and the
 * optional and forced update dialogs.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.Village;
import com.telrino.shunlufaandroid.service.DownloadAppService;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity welcome;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // OrderDB is a process singleton: start each test from empty cache tables
        Field db = OrderDB.class.getDeclaredField("db");
        db.setAccessible(true);
        SQLiteDatabase sqlite = (SQLiteDatabase) db.get(OrderDB.getInstance(RuntimeEnvironment.getApplication()));
        // A null where clause deletes every row of the table.
        sqlite.delete("City", null, null);
        sqlite.delete("Mall", null, null);
    }

    /** Installs the app as the given version, then starts it from the launcher and lets the splash wait out. */
    private Intent start(int installedVersion) {
        // Editing the package info in place makes the app's own package report installedVersion
        // without a reinstall.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = installedVersion;
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.await(() -> {
            // Each poll moves the fake clock 500 ms, so the splash's delayed steps run without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return welcome.isFinishing() || ShadowDialog.getLatestDialog() != null;
        });
        // Null when the splash stopped at a dialog instead of moving on.
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartCachesRegionsAndKeywordsThenGuideLeadsToMain() throws Exception {
        // A first start of version 1 leads to the guide screen.
        Intent next = start(1);
        assertEquals(WhatNewActivity.class.getName(), next.getComponent().getClassName());
        OrderDB db = OrderDB.getInstance(RuntimeEnvironment.getApplication());
        // The caches fill in the background; "-1" asks for the top level of regions, so both lists
        // being non-empty means provinces and hot goods were stored.
        Backend.await(() -> !db.loadCity("-1").isEmpty() && !db.loadHotGoods().isEmpty());
        List<Village> provinces = db.loadCity("-1");
        // The first province having children shows that levels below the top were cached too.
        assertFalse(db.loadCity(provinces.get(0).getId()).isEmpty());

        WhatNewActivity guide = Robolectric.buildActivity(WhatNewActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.activity_what_new_vp);
        // Jumps straight to the last guide page, where the enter button is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Ui.click(guide, R.id.activity_what_new_enter_tv);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // a later start of the same version goes straight to the main screen
        Intent again = start(1);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void refusedVersionCheckStillLeadsOnAndLeavingDuringTheSplashEndsIt() {
        // With the version check refused, the splash must still go on to the main screen.
        Backend.fail("index/androidversion", "1");
        assertEquals(MainActivity.class.getName(), start(1).getComponent().getClassName());

        // back pressed while the splash waits: no guide or main screen follows
        Backend.fail("index/androidversion", "0");
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Backend.settle();
        // Back is pressed and the activity torn down before the splash's delay runs out.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Four seconds of fake time let any delayed work still posted run; a started screen
        // afterwards would mean the back press was ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersUpdateAndForcedOneLeavesNoWayRound() {
        // Seeds the stored versionCode preference with 0 before the first start of this test.
        PreferenceUtils.putIntPreference(RuntimeEnvironment.getApplication(), "versionCode", 0);
        // the server's version is 1 with last_version 0: an install of version 0 may skip the update
        assertNull(start(0));
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button posts so the start of the main screen is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // below last_version the update is forced: upgrading downloads it, the other way out quits
        ShadowDialog.reset();
        // ShadowDialog.reset dropped the earlier dialog, so start waits for this run's own dialog
        // instead of stopping at once.
        assertNull(start(-1));
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the label is checked here: the forced dialog's negative button must not read 取消.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().equals("取消"));
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Upgrading must have started DownloadAppService among the services the splash started.
        assertTrue(shadowOf(welcome).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(DownloadAppService.class.getName())));
        assertTrue(welcome.isFinishing());
        // After the download starts, the splash closes without opening any other screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}

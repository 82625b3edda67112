/*
 * Robolectric tests that run AddrListActivity against the test server reset by Backend, logged in
 * as user 1. Before each test, the region tree from the server's area route is saved into OrderDB,
 * and after each test its City table is emptied. Each test opens the list, waits for the
 * asynchronous load to reach an expected row count, and acts on rows laid out by hand. Adding or
 * editing goes through a real AddAddrActivity whose result is fed back to the list.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.Location;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Address management as PersonalActivity opens it; seed user 1 has one default address (张三). */
@RunWith(RobolectricTestRunner.class)
public class AddrListActivityTest {

    private AddrListActivity list;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.login("1", "0", "0");
        // the region tree WelcomeActivity caches on a first run
        String area = new JSONObject(Backend.stub("/api2.php/area")).getJSONObject("result").toString();
        OrderDB.getInstance(RuntimeEnvironment.getApplication()).saveProvince(new Gson().fromJson(area, Location.class).getPro());
    }

    @After
    public void tearDown() throws Exception {
        // OrderDB is a process singleton: its region table is emptied again for the tests that follow
        Field db = OrderDB.class.getDeclaredField("db");
        // getDeclaredField finds the field whatever its access, and setAccessible allows reading
        // it if it is not public. Deleting with a null selection removes every City row.
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(OrderDB.getInstance(RuntimeEnvironment.getApplication()))).delete("City", null, null);
    }

    private void open(int rows) {
        Intent intent = new Intent().putExtra(AddrListActivity.FromUserInfoActivity, 0);
        list = Robolectric.buildActivity(AddrListActivity.class, intent).setup().get();
        rv = (RecyclerView) list.findViewById(R.id.activity_addr_list_rv);
        // The list fills after its server request answers on another thread, so the test polls
        // until the adapter exists and shows exactly rows items; open(1), for example, waits for
        // the single seeded address.
        Backend.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
    }

    private static View row(RecyclerView r, int position) {
        // Robolectric does not lay views out by itself, so an exact 720 by 2000 pass is forced
        // before asking for a view holder. A row beyond that height has no holder, and
        // findViewHolderForAdapterPosition returns null.
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 2000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    /** Fills the started AddAddrActivity, saves, and hands its result back to the list, which reloads. */
    private AddAddrActivity addAddr(String name) {
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Both the add button and a row's edit button start AddAddrActivity for a result with code
        // 1. Building the activity from that same intent carries over whatever extras the list
        // set.
        assertEquals(1, started.requestCode);
        AddAddrActivity add = Robolectric.buildActivity(AddAddrActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.activity_new_addr_name_et)).setText(name);
        return add;
    }

    private void save(AddAddrActivity add, int rows) {
        Ui.click(add.findViewById(R.id.activity_new_addr_save_tv));
        Backend.await(add::isFinishing);
        // Activities built separately get no results from each other, so the save's result code
        // and data are handed to the list by hand before waiting for the reload.
        shadowOf(list).receiveResult(new Intent(list, AddAddrActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Backend.await(() -> rv.getAdapter().getItemCount() == rows);
    }

    @Test
    public void addWithRegionPicker() {
        open(1);
        Ui.click(list.findViewById(R.id.activity_addr_list_new_addr_tv));
        AddAddrActivity add = addAddr("李四");
        ((EditText) add.findViewById(R.id.activity_new_addr_phone_et)).setText("13900000001");
        Ui.click(add.findViewById(R.id.activity_new_addr_pro_city_et));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView regions = (RecyclerView) dialog.findViewById(R.id.dialog_choose_city_rv);
        // 广西壮族自治区 > 南宁市 > 城区, which has no towns: the dialog closes by itself
        while (dialog.isShowing()) {
            row(regions, 0).performClick();
            // Idling the main looper shows each click's next level before the loop clicks row 0
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) add.findViewById(R.id.activity_new_addr_detail_addr_et)).setText("民族大道100号");
        save(add, 2);
        assertEquals("李四", text(1, R.id.item_address_info_name_tv));
        // The region field shows the province, city and district names joined with nothing between
        // them.
        assertEquals("广西壮族自治区南宁市城区", text(1, R.id.item_address_info_pro_tv));
        assertEquals("民族大道100号", text(1, R.id.item_address_info_addr_detail_tv));
    }

    @Test
    public void editKeepsRegionAndDetailApart() {
        open(1);
        row(rv, 0).findViewById(R.id.item_address_info_editor_tv).performClick();
        AddAddrActivity edit = addAddr("张三丰");
        assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.activity_new_addr_title_tv)).getText().toString());
        // an update the server refuses keeps the form open, with its message
        Backend.fail("area/updateaddr", "1");
        Ui.click(edit.findViewById(R.id.activity_new_addr_save_tv));
        // Code 1 from the fail route makes the server answer that code for updateaddr; the form
        // stays open and only the toast changes.
        Backend.await(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        Backend.fail("area/updateaddr", "0");
        save(edit, 1);
        Backend.await(() -> text(0, R.id.item_address_info_name_tv).equals("张三丰"));
        // Region and street detail stay as seeded, each in its own field, after only the name was
        // edited.
        assertEquals("广西壮族自治区南宁市兴宁区", text(0, R.id.item_address_info_pro_tv));
        assertEquals("朝阳路1号", text(0, R.id.item_address_info_addr_detail_tv));
    }

    @Test
    public void setAnotherAddressAsDefault() throws Exception {
        // A second address for user 1 is created straight through the server before the list
        // opens, so open(2) sees it; URLEncoder percent-encodes the Chinese values in UTF-8.
        Backend.stub("/api2.php/area/addaddress?normalid=1&state=1&phone=13900000002&name=" + URLEncoder.encode("王五", "utf-8")
                + "&cityname=" + URLEncoder.encode("广西壮族自治区南宁市武鸣区", "utf-8") + "&address=1");
        open(2);
        CheckBox box = (CheckBox) row(rv, 1).findViewById(R.id.item_address_info_is_default_cb);
        assertFalse(box.isChecked());
        box.performClick();
        Backend.await(() -> text(0, R.id.item_address_info_name_tv).equals("王五"));
        // After the change, the default row, now first, has a disabled checkbox, while the other
        // row can still be chosen.
        assertFalse(row(rv, 0).findViewById(R.id.item_address_info_is_default_cb).isEnabled());
        assertEquals(true, ((CheckBox) row(rv, 1).findViewById(R.id.item_address_info_is_default_cb)).isEnabled());
    }

    @Test
    public void deleteAfterConfirming() {
        open(1);
        row(rv, 0).findViewById(R.id.item_address_info_delete_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> rv.getAdapter().getItemCount() == 0);
        // Deleting leaves the activity's result at the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }
}

/*
 * Drives the cart screen end to end under Robolectric against the stubbed backend. Two goods are
 * put in the server cart, then selection, the check-all box, the plus button, the count dialog and
 * long-press deletion are each judged by the total line they produce. Every asynchronous step is
 * awaited on the visible total instead of being asserted at once. The checkout intent captured
 * midway is opened last on the confirmation screen, which must still show the goods and price it
 * was given.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrino.shunlufaandroid.Backend;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsCartActivityTest {

    @Test
    public void selectCountDeleteAndCheckOut() {
        Backend.reset();
        Backend.login("1", "0", "0");
        // Calls the add endpoint directly, so the cart holds goods 1 ×2 and goods 3 ×1 before the
        // screen loads. With goods 1 at 29.90 and goods 3 at 19.90, the total is 2×29.90 + 19.90 =
        // 79.70.
        Backend.stub("/app/api2.php/shoporder/addshopcar?normalid=1&goodsid=1&count=2");
        Backend.stub("/app/api2.php/shoporder/addshopcar?normalid=1&goodsid=3&count=1");
        GoodsCartActivity activity = Robolectric.buildActivity(GoodsCartActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.activity_goods_cart_goods_list_rv);
        TextView total = (TextView) activity.findViewById(R.id.activity_goods_cart_goods_price_tv);
        Backend.await(() -> total.getText().toString().equals("合计：¥79.70"));

        rows.getChildAt(0).findViewById(R.id.item_goods_cart_choose_cb).performClick(); // unselect 沙田柚
        Backend.await(() -> total.getText().toString().equals("合计：¥19.90"));
        ((CheckBox) activity.findViewById(R.id.activity_goods_cart_check_all_cb)).setChecked(true);
        Backend.await(() -> total.getText().toString().equals("合计：¥79.70"));

        // Plus on the second row takes goods 3 to 2: 59.80 + 39.80 = 99.60.
        rows.getChildAt(1).findViewById(R.id.item_goods_cart_add_tv).performClick();
        Backend.await(() -> total.getText().toString().equals("合计：¥99.60"));
        rows.getChildAt(0).findViewById(R.id.item_goods_cart_count_tv).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText count = (EditText) dialog.findViewById(R.id.dialog_modify_num_count_et);
        // an emptied count: OK waits for a number, minus and plus step to 1
        count.setText("");
        dialog.findViewById(R.id.dialog_modify_num_ok_tv).performClick();
        // OK with an empty count is refused and the dialog is left open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.findViewById(R.id.dialog_modify_num_move_tv).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("");
        dialog.findViewById(R.id.dialog_modify_num_add_tv).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("5");
        dialog.findViewById(R.id.dialog_modify_num_ok_tv).performClick();
        // 5 × 29.90 + 39.80 = 189.30; the server cart must also hold count 5 for the first goods.
        Backend.await(() -> total.getText().toString().equals("合计：¥189.30"));
        List<GoodsInfo> cart = GoodsDetailActivityTest.serverCart();
        assertEquals("5", cart.get(0).getCount());

        rows.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the first row leaves goods 3 ×2 at 39.80, and the wait covers both the row
        // count and the total.
        Backend.await(() -> rows.getChildCount() == 1 && total.getText().toString().equals("合计：¥39.80"));

        // Checkout is taken before the last delete, so the intent still carries 39.80 even though
        // the cart is emptied right after.
        activity.findViewById(R.id.activity_goods_cart_goto_buy_tv).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("39.80", order.getStringExtra(FirmOrderActivity.OrderPirce));
        rows.getChildAt(0).performLongClick(); // the last one: the total goes back to 0
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> total.getText().toString().equals("合计：¥0.00"));
        FirmOrderActivity confirm = Robolectric.buildActivity(FirmOrderActivity.class, order).setup().get();
        TextView sum = (TextView) confirm.findViewById(R.id.activity_firm_order_total_price_tv);
        TextView name = (TextView) confirm.findViewById(R.id.activity_firm_order_addr_name_tv);
        // The confirmation works from the intent, not the now empty cart: 39.80 plus the 10
        // freight gives 49.80, and the address name comes from the confirmation screen's own call.
        Backend.await(() -> sum.getText().toString().equals("合计：¥49.80") && name.getText().toString().equals("张三"));
        assertEquals("芒果干", ((TextView) confirm.findViewById(R.id.activity_firm_order_goods_name_tv)).getText().toString());
    }
}

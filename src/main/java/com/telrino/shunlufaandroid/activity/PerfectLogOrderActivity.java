/*
 * Collects sender and receiver names and phones for a logistics order. The addresses, goods
 * details, freight and insurance arrive as extras from the launching screen. init reads those
 * extras and shows freight plus insurance as the price, and btnClick routes taps. isEmpty
 * validates the form and URL-encodes the values into shared fields, which createOrder then joins
 * into the request URL, so createOrder must run only after isEmpty returns false. On success, the
 * returned order number and total go to WXEntryActivity. Contact picks come back through
 * onActivityResult into getPhone.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_perfect_log_order)
public class PerfectLogOrderActivity extends BaseActivity {

    @ViewInject(R.id.activity_perfect_log_order_coupon_ll)
    private View activity_perfect_log_order_coupon_ll;
    @ViewInject(R.id.activity_perfect_log_order_agree_cb)
    private CheckBox activity_perfect_log_order_agree_cb;
    @ViewInject(R.id.activity_perfect_log_order_send_contact_iv)
    private ImageView activity_perfect_log_order_send_contact_iv;
    @ViewInject(R.id.activity_perfect_log_order_receive_contact_iv)
    private ImageView activity_perfect_log_order_receive_contact_iv;
    @ViewInject(R.id.activity_perfect_log_order_creat_order_tv)
    private TextView activity_perfect_log_order_creat_order_tv;
    @ViewInject(R.id.activity_perfect_log_order_send_name_et)
    private EditText activity_perfect_log_order_send_name_et;
    @ViewInject(R.id.activity_perfect_log_order_send_phone_et)
    private EditText activity_perfect_log_order_send_phone_et;
    @ViewInject(R.id.activity_perfect_log_order_receive_name_et)
    private EditText activity_perfect_log_order_receive_name_et;
    @ViewInject(R.id.activity_perfect_log_order_receive_phone_et)
    private EditText activity_perfect_log_order_receive_phone_et;
    @ViewInject(R.id.activity_perfect_log_order_note_et)
    private EditText activity_perfect_log_order_note_et;
    @ViewInject(R.id.activity_perfect_log_order_price_tv)
    private TextView activity_perfect_log_order_price_tv;
    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    /**
     * One picker intent serves both contact buttons; only the request code passed with it (0
     * sender, 2 receiver) tells onActivityResult which fields to fill.
     */
    private Intent pickIntent;

    /**
     * Set in isEmpty from preferences; "-1" or empty means no logged-in user, otherwise it is sent
     * as send_id.
     */
    private String normalid="";
    private String sendCityName = "";//发货地址-城市
    private String sendAddr = "";
    private String receiveCityName = "";//收货地址-城市
    private String receiveAddr = "";
    private String takeTime = "";
    private String goodsType = "";
    /**
     * goodsweight, freight, goodsValue and insure keep the raw extras from init and go into the
     * URL unencoded; freight and insure must be decimal strings because they are parsed as
     * BigDecimal.
     */
    private String goodsweight = "";
    private String freight = "";
    private String goodsValue = "";
    private String insure = "";
    /**
     * These five hold URL-encoded form values written by isEmpty and read by createOrder.
     */
    private String sendName = "";
    private String sendPhone = "";
    private String receiveName = "";
    private String receivePhone = "";
    private String note = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        include_title_bar_title_tv.setText("完善订单");

        //启动系统联系人
        pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);

        // The checkbox gates ordering: checked makes the button clickable and orange, unchecked
        // makes it unclickable and gray with black text.
        activity_perfect_log_order_agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    activity_perfect_log_order_creat_order_tv.setClickable(true);
                    activity_perfect_log_order_creat_order_tv.setBackgroundResource(R.color.orange_btn_color);
                    activity_perfect_log_order_creat_order_tv.setTextColor(Color.WHITE);
                }else {
                    activity_perfect_log_order_creat_order_tv.setClickable(false);
                    activity_perfect_log_order_creat_order_tv.setBackgroundResource(R.color.div_gray);
                    activity_perfect_log_order_creat_order_tv.setTextColor(Color.BLACK);
                }
            }
        });
        // The injected click listener has made it clickable; the box starts unchecked.
        activity_perfect_log_order_creat_order_tv.setClickable(activity_perfect_log_order_agree_cb.isChecked());

        init();
    }

    /**
     * xUtils routes clicks on all six listed ids to this method through the annotation.
     */
    @Event({R.id.include_title_bar_back_iv, R.id.activity_perfect_log_order_send_contact_iv, R.id.activity_perfect_log_order_receive_contact_iv, R.id.activity_perfect_log_order_coupon_ll, R.id.activity_perfect_log_order_creat_order_tv, R.id.activity_perfect_log_order_agreement_tv})
    private void btnClick(View v){
        Intent intent;
        switch (v.getId()){
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            //发货人通讯录
            case R.id.activity_perfect_log_order_send_contact_iv:
                // Request code 0 marks the sender pick; onActivityResult fills the sender name and
                // phone fields.
                startActivityForResult(pickIntent,0);
                break;
            //收货人通讯录
            case R.id.activity_perfect_log_order_receive_contact_iv:
                // Request code 2 marks the receiver pick.
                startActivityForResult(pickIntent,2);
                break;
            case R.id.activity_perfect_log_order_agreement_tv:
                intent = new Intent(this,AgreementActivity.class);
                // The value 4 passed under KEY_AGREEMENT is read by AgreementActivity.
                intent.putExtra(AgreementActivity.KEY_AGREEMENT,4);
                startActivity(intent);
                break;
            case R.id.activity_perfect_log_order_creat_order_tv:
                // isEmpty returns false only after every required field is present and a user id
                // is found, and it has already encoded the values createOrder reads.
                if (!isEmpty()){
                    createOrder();

                }
                break;
        }
    }



    private void init(){
        Intent intent = getIntent();

        // Absent extras come back null; a null freight or insure makes the BigDecimal parse below
        // throw.
        sendCityName = intent.getStringExtra(DeliveryActivity.SendCityName);
        sendAddr = intent.getStringExtra(DeliveryActivity.SendAddr);
        receiveCityName = intent.getStringExtra(DeliveryActivity.ReceiveCityName);
        receiveAddr = intent.getStringExtra(DeliveryActivity.ReceiveAddr);
        takeTime = intent.getStringExtra(DeliveryActivity.TakeTime);
        goodsType = intent.getStringExtra("com.telrino.shunlufaandroid.activity.GoodsType");
        goodsweight = intent.getStringExtra("com.telrino.shunlufaandroid.activity.Goodsweight");
        freight = intent.getStringExtra("com.telrino.shunlufaandroid.activity.Freight");
        goodsValue = intent.getStringExtra("com.telrino.shunlufaandroid.activity.GoodsValue");
        insure = intent.getStringExtra("com.telrino.shunlufaandroid.activity.Insure");

        // BigDecimal addition keeps exact decimal digits and the larger scale, e.g. freight "12.5"
        // plus insure "2.00" shows "14.50元".
        activity_perfect_log_order_price_tv.setText(new BigDecimal(freight).add(new BigDecimal(insure)) + "元");
    }

    private boolean isEmpty(){
        // Starts true and becomes false only on the fully valid path. An exception from any encode
        // call, such as a null extra, is swallowed and leaves it true, so no order is sent.
        boolean isEmpty = true;
        try {
            // Encoding before the emptiness check is harmless because an empty string encodes to
            // ""; a name of only spaces encodes to "+" and passes.
            sendName = URLEncoder.encode(activity_perfect_log_order_send_name_et.getText().toString(), "utf-8");
            if(sendName.equals("")){
                Toast.makeText(this, "请输入发件人姓名", Toast.LENGTH_SHORT).show();
            }else {
                sendPhone = URLEncoder.encode(activity_perfect_log_order_send_phone_et.getText().toString(), "utf-8");
                if (sendPhone.equals("")){
                    Toast.makeText(this, "请输入发件人电话", Toast.LENGTH_SHORT).show();
                }else {
                    receiveName = URLEncoder.encode(activity_perfect_log_order_receive_name_et.getText().toString(), "utf-8");
                    if (receiveName.equals("")){
                        Toast.makeText(this, "请输入收件人姓名", Toast.LENGTH_SHORT).show();
                    }else {
                        receivePhone = URLEncoder.encode(activity_perfect_log_order_receive_phone_et.getText().toString(), "utf-8");
                        if (receivePhone.equals("")){
                            Toast.makeText(this, "请输入收件人电话", Toast.LENGTH_SHORT).show();
                        }else {
                            // The note is optional, so it is encoded but never checked.
                            note = URLEncoder.encode(activity_perfect_log_order_note_et.getText().toString(), "utf-8");

                            // These re-read the raw extras and overwrite the values init stored
                            // with URL-encoded ones, so the address and goods-type fields carry
                            // encoded text from here on.
                            sendCityName = URLEncoder.encode(getIntent().getStringExtra(DeliveryActivity.SendCityName), "utf-8");
                            sendAddr = URLEncoder.encode(getIntent().getStringExtra(DeliveryActivity.SendAddr), "utf-8");
                            receiveCityName = URLEncoder.encode(getIntent().getStringExtra(DeliveryActivity.ReceiveCityName), "utf-8");
                            receiveAddr = URLEncoder.encode(getIntent().getStringExtra(DeliveryActivity.ReceiveAddr), "utf-8");
                            goodsType = URLEncoder.encode(getIntent().getStringExtra("com.telrino.shunlufaandroid.activity.GoodsType"), "utf-8");

                            // The "-1" default signals that no user id has been stored yet.
                            normalid = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "-1");
                            if(normalid.equals("-1") || normalid.equals("")){
                                Utils.showShort(this, "您未登录，请先登录");
                                // Login uses request code 0, the same as the sender picker, so its
                                // RESULT_OK result goes through that branch. This tap sends no
                                // order; the user must tap again.
                                startActivityForResult(new Intent(this, LoginActivity.class), 0);
                            }else{
                                isEmpty = false;
                            }
                        }
                    }
                }
            }

        }catch (Exception e){}
        return isEmpty;
    }

    private void createOrder(){
        // All parameters travel in the query string, already encoded by isEmpty; the POST carries
        // no body parameters.
        String url = "https://m.app-service.example/slf1/api2.php/Logistics/logorder"+
                "?send_name="+sendName+
                "&send_phone="+sendPhone+
                "&send_cityname="+sendCityName+
                "&send_address="+sendAddr+
                "&receive_name="+receiveName+
                "&receive_phone="+receivePhone+
                "&receive_cityname="+receiveCityName+
                "&receive_address="+receiveAddr+
                "&goods_weight="+goodsweight+
                "&freight="+freight+
                "&goods_value="+goodsValue+
                "&insure=" +insure +
                "&goods_type="+goodsType+
                "&take_time="+takeTime+
                "&note="+note+
                "&send_id="+normalid;

        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http","PerfectLogOrderActivity.createOrder.onSuccess: "+result);
                Gson gson = new GsonBuilder().create();
                // A code of 0 means the order was created, and result holds the order number
                // passed on for payment.
                ResponseObject<String> obj = gson.fromJson(result,new TypeToken<ResponseObject<String>>() {}.getType());
                if(obj.getCode() == 0){
                    Intent intent = new Intent(PerfectLogOrderActivity.this, WXEntryActivity.class);
                    intent.putExtra("KEY_ORDER_NUM", obj.getResult());
                    // Recomputes the same freight-plus-insurance total shown in init, as a plain
                    // decimal string without the unit.
                    intent.putExtra("KEY_ORDER_PRICE", new BigDecimal(freight).add(new BigDecimal(insure)).toString());
                    // Request code 1 lets onActivityResult close this screen with RESULT_OK once
                    // WXEntryActivity returns RESULT_OK.
                    startActivityForResult(intent,1);
                }else {
                    Toast.makeText(PerfectLogOrderActivity.this,obj.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures only show a retry toast; the form keeps its contents.
                Utils.showShort(PerfectLogOrderActivity.this, "下单失败，请稍后重试");
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * 从通讯录获取联系人手机号信息
     *
     * @param contactData uri
     */
    private void getPhone(Uri contactData,EditText name_tv,EditText phone_tv) {

        String contactName = "";
        String contactNumber = "";

        // managedQuery ties the cursor to this activity's lifecycle, which is why only the phones
        // cursor is closed here.
        Cursor cursor = this.managedQuery(contactData, null, null, null, null);

        // An empty cursor leaves both values "", so the target fields are cleared.
        if (cursor.moveToFirst()) {

            contactName = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            String hasPhone = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is "1" when the contact has a number; mapping it to "true" lets
            // parseBoolean below decide.
            hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";

            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            if (Boolean.parseBoolean(hasPhone)) {
                // Phone rows are matched by CONTACT_ID to the _ID of the picked contact.
                Cursor phones = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + contactId,
                                null,
                                null);
                // Each row overwrites contactNumber, so a contact with several numbers ends with
                // the last one returned.
                while (phones.moveToNext()) {
                    contactNumber = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Spaces are stripped, e.g. "12 34 56" becomes "123456"; other separators
                    // stay.
                    contactNumber = contactNumber.replaceAll(" ", "");
                }

                phones.close();
            }

        }

        // Both fields are overwritten even when nothing was found.
        name_tv.setText(contactName);
        phone_tv.setText(contactNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the fields keep their previous text.
        if (resultCode == RESULT_OK){

            switch (requestCode) {
                //发货人
                case 0:
                    if (data != null) {
                        final Uri contactData = data.getData();

                        if (contactData != null) {
                            getPhone(contactData,activity_perfect_log_order_send_name_et,activity_perfect_log_order_send_phone_et);
                        }
                    }
                    break;
                //收货人
                case 2:
                    if (data != null) {
                        final Uri contactData = data.getData();

                        if (contactData != null) {
                            getPhone(contactData,activity_perfect_log_order_receive_name_et,activity_perfect_log_order_receive_phone_et);
                        }
                    }
                    break;
                // Last case, so it needs no break; it passes success back to the caller and closes
                // this screen.
                case 1:
                    setResult(RESULT_OK);
                    finish();

            }
        }

    }
}

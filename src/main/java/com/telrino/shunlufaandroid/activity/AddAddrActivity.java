/*
 * Shows a form for creating or editing an address: name, phone, a region chosen from a cascading
 * picker, a detail address and a default switch. onCreate builds the region dialog first. When an
 * Address arrives in the launching intent under AddressKey, onCreate switches to edit mode by
 * changing the title and prefilling the fields. Saving validates through isEmpty, then posts the
 * form as URL query parameters to either the add or the update endpoint; on a success code the
 * Address goes back to the caller under AddrListActivity.FromAddrListActivity and the screen
 * finishes. The region dialog walks up to five levels read from OrderDB.loadCity, one tab per
 * level, with each level's chosen index kept in the *Select fields, and a contact picker can fill
 * the name and phone.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.CityStringAdapter;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.Address;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.Village;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_addr)
public class AddAddrActivity extends BaseActivity {

    /**
     * Used both as the intent extra name of the Bundle and as the key of the Address inside that
     * Bundle; a caller must use it for both, or onCreate stays in add mode.
     */
    public static final String AddressKey = "com.maf.easybuymobile.ui.AddAddrActivity.Address";

    @ViewInject(R.id.activity_new_addr_title_tv)
    private TextView activity_new_addr_title_tv;
    @ViewInject(R.id.activity_new_addr_name_et)
    private EditText activity_new_addr_name_et;
    @ViewInject(R.id.activity_new_addr_phone_et)
    private EditText activity_new_addr_phone_et;
    @ViewInject(R.id.activity_new_addr_pro_city_et)
    private TextView activity_new_addr_pro_city_et;
    @ViewInject(R.id.activity_new_addr_detail_addr_et)
    private EditText activity_new_addr_detail_addr_et;
    @ViewInject(R.id.activity_new_addr_default_sc)
    private SwitchCompat activity_new_addr_default_sc;
    @ViewInject(R.id.activity_new_addr_save_tv)
    private TextView activity_new_addr_save_tv;

    /**
     * Region picker dialog, built once in initCityDialog and reused on every tap of the region
     * field, so tabs and choices persist between openings.
     */
    private AlertDialog dialog;

    /**
     * Last parsed server reply; only its code and message are read.
     */
    private ResponseObject<String> obj;

    private TabLayout dialog_choose_city_title_tl;
    private RecyclerView dialog_choose_city_rv;
    /**
     * Single adapter for every level; the code hands it showList and one selected position for the
     * level on screen.
     */
    private CityStringAdapter viliageAdapter;
    /**
     * One list per region level, in tab order 0 to 4, holds the choices of that level once one is
     * picked there; showList is the list the adapter was built with, and its contents are replaced
     * in place to show the current level.
     */
    private List<Village> proList, cityList, countyList, townList, villageList, tempList, showList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Index chosen in each level's list, or -1 when nothing is chosen there; picking at one level
     * resets every deeper one to -1, and the OK button skips levels at -1.
     */
    private int proSelect = -1;
    private int citySelect = -1;
    private int countySelect = -1;
    private int townSelect = -1;
    private int villageSelect = -1;

    private boolean hasName = false, hasCellNum = false, hasLocation = false, hasDetailAddr = false;

    private OrderDB db;
    private Address address;
    private Intent intent;
    /**
     * Holds the URL-encoded name sent to the server, not the raw field text.
     */
    private String name;
    private String tel;
    /**
     * Server id of the address being edited; set only in edit mode and sent as addressid by
     * editAddr.
     */
    private String addrid;
    /**
     * Either "0" or "1"; the same value is sent as state and stored in the returned Address.
     */
    private String isDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be ready before initCityDialog, which loads the top region level from
        // it.
        db = OrderDB.getInstance(AddAddrActivity.this);
        initCityDialog();
        // A blank Address serves add mode; in edit mode it is replaced by the passed one, which
        // editAddr later updates in place so its id and any fields not on the form are kept.
        address = new Address();
        intent = getIntent();
        Bundle bundle = intent.getBundleExtra(AddressKey);
        if (bundle != null) {
            // The title text doubles as the mode flag: btnClick compares it with this same string
            // to pick editAddr or saveAddr, so both literals must change together.
            activity_new_addr_title_tv.setText("编辑地址");
            address = (Address) bundle.get(AddressKey);
            addrid = address.getAddress_id();
            activity_new_addr_name_et.setText(address.getName());
            activity_new_addr_phone_et.setText(address.getPhone());
            activity_new_addr_pro_city_et.setText(address.getCity_name());
            activity_new_addr_detail_addr_et.setText(address.getAddress());
            // The switch is on only for state "0"; a null state throws here.
            activity_new_addr_default_sc.setChecked(address.getState().equals("0"));
        }
    }

    /**
     * xUtils binds clicks on each listed view id to this method; the detail address field is
     * listed but its case does nothing.
     */
    @Event({R.id.activity_new_addr_back_iv, R.id.activity_new_addr_save_tv, R.id.activity_new_addr_choose_contact_tv, R.id.activity_new_addr_pro_city_et, R.id.activity_new_addr_detail_addr_et})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.activity_new_addr_back_iv:
                finish();
                break;
            case R.id.activity_new_addr_save_tv:
                if (activity_new_addr_title_tv.getText().toString().equals("编辑地址")) {
                    editAddr();
                } else {
                    saveAddr();
                }
                break;
            case R.id.activity_new_addr_choose_contact_tv:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_PICK);
                i.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 0 is the only one onActivityResult handles; the picked contact's
                // URI comes back as the result intent's data.
                startActivityForResult(i, 0);
                break;
            case R.id.activity_new_addr_pro_city_et:
                dialog.show();
                break;
            case R.id.activity_new_addr_detail_addr_et:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-null URI reaches getPhone; a cancelled pick leaves the
        // fields untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        Uri contactData = data.getData();
                        if (contactData != null) {
                            getPhone(contactData);
                        }
                    }
            }
        }
    }

    /**
     * Reads the picked contact's display name and, if it has a phone, its numbers, then overwrites
     * both form fields. If the contact cursor has no row both fields are cleared to empty strings;
     * if the contact has no phone, the name is filled and the phone field cleared.
     */
    private void getPhone(Uri contactData) {
        String name = "";
        String phoneNumber = "";
        // managedQuery leaves this cursor to the activity, while the phones cursor below is closed
        // explicitly.
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER is "1" when the contact has a number; mapping it to "true" or
            // "false" lets parseBoolean test it.
            hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
            if (Boolean.parseBoolean(hasPhone)) {
                // Phone rows are selected by CONTACT_ID, with the id written into the selection
                // string.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                        null, null);
                // Each pass overwrites phoneNumber, so with several numbers the last row returned
                // wins; rows "123 456" then "789 012" leave "789012".
                while (phones.moveToNext()) {
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumber = phoneNumber.replaceAll(" ", "");  //去空格
                }
                phones.close();
            }
        }
        activity_new_addr_name_et.setText(name);
        activity_new_addr_phone_et.setText(phoneNumber);
    }

    /**
     * Sends the edited address to the update endpoint, keyed by addrid and the user id from
     * preferences. Nothing is sent when isEmpty finds a missing field. The reply arrives in the
     * callback below; only its onSuccess path acts.
     */
    private void editAddr() {
        if (!isEmpty()) {
            try {
                // The encoded name goes into the URL; the Address below takes the raw field text
                // instead.
                name = URLEncoder.encode(activity_new_addr_name_et.getText().toString(), "utf-8");
                tel = activity_new_addr_phone_et.getText().toString();
                // "0" marks the default address
                isDefault = activity_new_addr_default_sc.isChecked() ? "0" : "1";
                // All fields go in the URL query. cityname is the region text and address the
                // detail address, each encoded on its own.
                RequestParams requestParams = new RequestParams("https://api.parcel-service.example/app1/api2.php/area/updateaddr" + "?addressid=" + addrid + "&normalid=" + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "") + "&name=" + name + "&phone=" + tel + "&cityname=" + URLEncoder.encode(activity_new_addr_pro_city_et.getText().toString(), "utf-8") + "&address=" + URLEncoder.encode(activity_new_addr_detail_addr_et.getText().toString(), "utf-8") + "&state=" + isDefault);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("x.http()", "AddAddrActivity.editAddr.onSuccess: " + result);
                        obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<Address>>() {
                        }.getType());
                        // Code 0 is success: the result intent carries the Address in a Bundle
                        // under FromAddrListActivity, used both as extra name and inner key, and
                        // the screen closes with RESULT_OK.
                        if (obj.getCode() == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Updating the object from onCreate keeps its address id in what is
                            // returned.
                            address.setName(activity_new_addr_name_et.getText().toString());
                            address.setPhone(tel);
                            address.setCity_name(activity_new_addr_pro_city_et.getText().toString());
                            address.setAddress(activity_new_addr_detail_addr_et.getText().toString());
                            address.setState(isDefault);
                            bundle.putSerializable(AddrListActivity.FromAddrListActivity, address);
                            intent.putExtra(AddrListActivity.FromAddrListActivity, bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // Not saved: the server's message is shown and the form stays open.
                            Toast.makeText(AddAddrActivity.this, obj.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new address through the add endpoint. Like editAddr it first checks isEmpty; on
     * code 0 it returns an Address built from the raw form text, and on code 1 it shows the
     * server's message.
     */
    private void saveAddr() {
        if (!isEmpty()) {
            try {
                name = URLEncoder.encode(activity_new_addr_name_et.getText().toString(), "utf-8");
                tel = activity_new_addr_phone_et.getText().toString();
                isDefault = activity_new_addr_default_sc.isChecked() ? "0" : "1";
                // Same URL layout as the update request but with no addressid; the user id is the
                // KEY_USER_ID preference, or an empty string if unset.
                RequestParams requestParams = new RequestParams("https://api.parcel-service.example/app1/api2.php/area/addaddress" + "?normalid=" + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "") + "&name=" + name + "&phone=" + tel + "&cityname=" + URLEncoder.encode(activity_new_addr_pro_city_et.getText().toString(), "utf-8") + "&address=" + URLEncoder.encode(activity_new_addr_detail_addr_et.getText().toString(), "utf-8") + "&state=" + isDefault);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("x.http()", "AddAddrActivity.saveAddr.onSuccess: " + result);
                        obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<String>>() {
                        }.getType());
                        // Only codes 0 and 1 are handled; any other code leaves the form open with
                        // no message.
                        switch (obj.getCode()) {
                            case 0:
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // A fresh Address replaces the one from onCreate, so the returned
                                // object has no address id set here.
                                address = new Address();
                                address.setName(activity_new_addr_name_et.getText().toString());
                                address.setPhone(activity_new_addr_phone_et.getText().toString());
                                address.setCity_name(activity_new_addr_pro_city_et.getText().toString());
                                address.setAddress(activity_new_addr_detail_addr_et.getText().toString());
                                address.setState(isDefault);
                                bundle.putSerializable(AddrListActivity.FromAddrListActivity, address);
                                intent.putExtra(AddrListActivity.FromAddrListActivity, bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                break;
                            case 1:
                                Toast.makeText(AddAddrActivity.this, obj.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when a required field is missing, toasting only the first gap in order: name,
     * phone, address. The address check fails only when the region text and the detail text are
     * both empty, so either one alone passes. Example: name filled, phone empty gives the phone
     * message and true; name and phone filled plus only a detail address gives false.
     */
    private boolean isEmpty() {
        boolean flag = true;
        if (activity_new_addr_name_et.getText().toString().equals("")) {
            Utils.showShort(AddAddrActivity.this, "姓名不能为空");
        } else if (activity_new_addr_phone_et.getText().toString().equals("")) {
            Utils.showShort(AddAddrActivity.this, "手机号不能为空");
        } else if (activity_new_addr_pro_city_et.getText().toString().equals("") && activity_new_addr_detail_addr_et.getText().toString().equals("")) {
            Utils.showShort(AddAddrActivity.this, "地址不能为空");
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Builds the region picker: a bottom dialog with a TabLayout holding one tab per level reached
     * and a RecyclerView listing the current level's choices. An item click stores that level's
     * list, loads the children from OrderDB and opens the next tab, or writes the region text and
     * closes when there are none.
     */
    private void initCityDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
        // The Dialog_Fullscreen style together with the layout call below make the sheet span the
        // screen width with height wrapping its content.
        dialog = new AlertDialog.Builder(this, R.style.Dialog_Fullscreen).setView(dialogView).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim_style);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView dialog_choose_city_cancel_tv = ((TextView) dialogView.findViewById(R.id.dialog_choose_city_cancel_tv));
        TextView dialog_choose_city_ok_tv = ((TextView) dialogView.findViewById(R.id.dialog_choose_city_ok_tv));
        dialog_choose_city_title_tl = (TabLayout) dialogView.findViewById(R.id.dialog_choose_city_title_tl);
        dialog_choose_city_rv = (RecyclerView) dialogView.findViewById(R.id.dialog_choose_city_rv);

        dialog_choose_city_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog_choose_city_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the names of every chosen level with no separator, skipping levels at -1,
                // so the user can stop at any depth; province and city chosen with county at -1
                // gives the province name followed by the city name.
                String choose = "";
                if (proSelect != -1) {
                    choose += proList.get(proSelect).getName();
                }
                if (citySelect != -1) {
                    choose += cityList.get(citySelect).getName();
                }
                if (countySelect != -1) {
                    choose += countyList.get(countySelect).getName();
                }
                if (townSelect != -1) {
                    choose += townList.get(townSelect).getName();
                }
                if (villageSelect != -1) {
                    choose += villageList.get(villageSelect).getName();
                }
                activity_new_addr_pro_city_et.setText(choose);
                dialog.dismiss();
            }
        });

        // The first tab is added before the listener is attached, so its automatic selection does
        // not run onTabSelected, whose case 0 would read proList and showList before they exist.
        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"));
        dialog_choose_city_title_tl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position equals region level. Returning to an earlier tab shows that level's
                // saved list and highlights its saved choice; contents are copied into showList
                // instead of reassigning the field, keeping the object given to the adapter.
                switch (tab.getPosition()) {
                    case 0:
                        showList.clear();
                        showList.addAll(proList);
                        viliageAdapter.setSelectedPosition(proSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        showList.clear();
                        showList.addAll(cityList);
                        viliageAdapter.setSelectedPosition(citySelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        showList.clear();
                        showList.addAll(countyList);
                        viliageAdapter.setSelectedPosition(countySelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        showList.clear();
                        showList.addAll(townList);
                        viliageAdapter.setSelectedPosition(townSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        showList.clear();
                        showList.addAll(villageList);
                        viliageAdapter.setSelectedPosition(villageSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        // Parent id "-1" yields the top level; this list object is refilled in place as tabs
        // change.
        showList = db.loadCity("-1");
        viliageAdapter = new CityStringAdapter(AddAddrActivity.this, showList);
        dialog_choose_city_rv.setLayoutManager(linearLayoutManager);
        dialog_choose_city_rv.setAdapter(viliageAdapter);
        viliageAdapter.setOnItemClickLitener(new CityStringAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight moves at once; the switch below records the choice against the
                // level of the selected tab.
                viliageAdapter.setSelectedPosition(position);
                viliageAdapter.notifyDataSetChanged();
                switch (dialog_choose_city_title_tl.getSelectedTabPosition()) {
                    case 0:
                        // proList is copied from showList here because the top level is stored
                        // nowhere else; each level's list is saved the same way when a choice is
                        // made in it.
                        proSelect = position;
                        dialog_choose_city_title_tl.getTabAt(0).setText(showList.get(position).getName());
                        if (proList == null) {
                            proList = new ArrayList<Village>();
                        } else {
                            proList.clear();
                        }
                        proList.addAll(showList);
                        // Choosing at this level drops every deeper tab and resets the deeper
                        // choices, so the OK button never joins names from an earlier path.
                        while (dialog_choose_city_title_tl.getTabCount() > 1) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }
                        citySelect = -1;
                        countySelect = -1;
                        townSelect = -1;
                        villageSelect = -1;
                        if (cityList == null) {
                            cityList = new ArrayList<Village>();
                        } else {
                            cityList.clear();
                        }
                        // Children are read by the chosen item's id. With none, the province alone
                        // becomes the region text and the dialog closes without a new tab.
                        cityList.addAll(db.loadCity(showList.get(position).getId()));
                        if (cityList.size() == 0) {
                            activity_new_addr_pro_city_et.setText(proList.get(proSelect).getName());
                            dialog.dismiss();
                            break;
                        }
                        // cityList must be filled before this line, because adding the tab with
                        // selection on fires onTabSelected, which copies cityList into showList.
                        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        break;
                    case 1:
                        // Same steps as the first level, one level deeper: tabs past index 1 go,
                        // and county and lower choices reset.
                        citySelect = position;
                        dialog_choose_city_title_tl.getTabAt(1).setText(showList.get(position).getName());
                        if (cityList == null) {
                            cityList = new ArrayList<Village>();
                        } else {
                            cityList.clear();
                        }
                        cityList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 2) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }
                        countySelect = -1;
                        townSelect = -1;
                        villageSelect = -1;
                        if (countyList == null) {
                            countyList = new ArrayList<Village>();
                        } else {
                            countyList.clear();
                        }
                        countyList.addAll(db.loadCity(showList.get(position).getId()));
                        if (countyList.size() == 0) {
                            // With no counties, the region text is the province name followed by
                            // the city name, taken from the stored lists.
                            activity_new_addr_pro_city_et.setText(proList.get(proSelect).getName() + cityList.get(citySelect).getName());
                            dialog.dismiss();
                            break;
                        }
                        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        break;
                    case 2:
                        countySelect = position;
                        dialog_choose_city_title_tl.getTabAt(2).setText(showList.get(position).getName());
                        if (countyList == null) {
                            countyList = new ArrayList<Village>();
                        } else {
                            countyList.clear();
                        }
                        countyList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 3) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }
                        townSelect = -1;
                        villageSelect = -1;
                        if (townList == null) {
                            townList = new ArrayList<Village>();
                        } else {
                            townList.clear();
                        }
                        townList.addAll(db.loadCity(showList.get(position).getId()));
                        if (townList.size() == 0) {
                            // position equals countySelect at this point, so this reads the county
                            // just chosen.
                            activity_new_addr_pro_city_et.setText(proList.get(proSelect).getName() + cityList.get(citySelect).getName() + countyList.get(position).getName());
                            dialog.dismiss();
                            break;
                        }
                        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        break;
                    case 3:
                        townSelect = position;
                        dialog_choose_city_title_tl.getTabAt(3).setText(showList.get(position).getName());
                        if (townList == null) {
                            townList = new ArrayList<Village>();
                        } else {
                            townList.clear();
                        }
                        townList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 4) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }
                        villageSelect = -1;
                        if (villageList == null) {
                            villageList = new ArrayList<Village>();
                        } else {
                            villageList.clear();
                        }
                        // Towns with children open a fifth tab; otherwise the four names become
                        // the region text.
                        villageList.addAll(db.loadCity(showList.get(position).getId()));
                        if (villageList.size() == 0) {
                            activity_new_addr_pro_city_et.setText(proList.get(proSelect).getName() + cityList.get(citySelect).getName() + countyList.get(countySelect).getName() + townList.get(townSelect).getName());
                            dialog.dismiss();
                            break;
                        }
                        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        break;
                    case 4:
                        // The fifth level loads no children: choosing here always writes all five
                        // names and closes the dialog.
                        villageSelect = position;
                        dialog_choose_city_title_tl.getTabAt(4).setText(showList.get(position).getName());
                        if (villageList == null) {
                            villageList = new ArrayList<Village>();
                        } else {
                            villageList.clear();
                        }
                        villageList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 5) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }
                        activity_new_addr_pro_city_et.setText(proList.get(proSelect).getName() + cityList.get(citySelect).getName() + countyList.get(countySelect).getName() + townList.get(townSelect).getName() + villageList.get(villageSelect).getName());
                        dialog.dismiss();
                        break;
                }
            }
        });
    }
}

/*
 * Lists the signed-in user's saved addresses from the server and lets the user add, edit, delete
 * or toggle the default flag of each one. The user id stored in preferences under KEY_USER_ID is
 * sent with the list and update requests. After any successful change the whole list is fetched
 * again through initAddrList. The first non-null result builds the adapter, and later results
 * refill the same list object in place. The FromUserInfoActivity extra picks the mode: without it
 * the screen acts as a picker that returns a chosen or newly saved address to its caller,
 * otherwise it only manages addresses and refreshes after edits.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.AddressListAdapter;
import com.telrino.shunlufaandroid.entity.Address;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_addr_list)
public class AddrListActivity extends BaseActivity implements ListItemClickHelp {
    /**
     * Used both as the extra name and as the Bundle entry name when a tapped address is returned
     * to the caller.
     */
    public static final String FromAddrListActivity = "AddrListActivity.FromAddrListActivity";
    /**
     * Read as an int extra in onCreate; a caller that passes any value other than -1 switches the
     * screen out of picker mode.
     */
    public static final String FromUserInfoActivity = "AddrListActivity.FromUserInfoActivity";
    @ViewInject(R.id.include_title_bar_title_tv) private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_addr_list_rv) private RecyclerView activity_addr_list_rv;
    /**
     * Written only by editAddr, as the address whose default state is being sent.
     */
    private Address address;

    /**
     * After the first load the adapter holds this same object, so later loads must clear and
     * refill it rather than replace it.
     */
    private List<Address> addressList;

    private AddressListAdapter addressListAdapter;
    private int fromWhere;              // 从哪里进入该页面
    private boolean hasInit = false;    // addressListAdapter 是否已经实例化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("地址管理");
        // -1 means the extra was absent or was -1, which puts the screen in picker mode.
        fromWhere = getIntent().getIntExtra(FromUserInfoActivity, -1);

        initAddrList();
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_addr_list_new_addr_tv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_addr_list_new_addr_tv: {
                Intent intent = new Intent(this, AddAddrActivity.class);
                // Request code 0 in picker mode makes onActivityResult pass the saved address
                // straight back to this screen's caller; code 1 only reloads the list.
                if(fromWhere == -1) startActivityForResult(intent, 0);
                else startActivityForResult(intent, 1);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View item, View widget, int position, int which) {
        switch (which) {
            case R.id.item_address_info_editor_tv: {
                Intent intent = new Intent(this, AddAddrActivity.class);
                Bundle bundle = new Bundle();
                // The address is wrapped in a Bundle stored under AddressKey, the same name as the
                // extra, so the receiver has to read the Bundle first and then the Serializable
                // inside it.
                bundle.putSerializable(AddAddrActivity.AddressKey, addressList.get(position));
                intent.putExtra(AddAddrActivity.AddressKey,bundle);
                if(fromWhere == -1) startActivityForResult(intent, 0);
                else startActivityForResult(intent, 1);
            }
                break;
            case R.id.item_address_info_delete_tv:
                // The id is turned into a String by concatenation, and the address is deleted only
                // after the user confirms in the dialog.
                showDialog(addressList.get(position).getAddress_id() + "");
                break;
            case R.id.item_address_info_is_default_cb:
                CheckBox checkBox = (CheckBox)item;
                // Passes the box's state after the tap; editAddr maps it to the state value sent
                // to the server.
                editAddr(position, checkBox.isChecked());
                break;
            default:
                break;
        }
    }



    /**
     * Sends every field of the address at position again along with the new state, building the
     * query string by hand: name, city and address are URL-encoded as UTF-8, while the ids and the
     * phone go as they are.
     */
    private void editAddr(int position, boolean isChecked) {
        address = addressList.get(position);
        try {
            String staDefault = "";
            // Example: a box that is now checked sends state=0, and one that is now unchecked
            // sends state=1.
            if(!isChecked) staDefault = "1";
            else staDefault = "0";
            RequestParams requestParams =
                    new RequestParams("https://m.delivery.example/app1/api2.php/area/updateaddr?addressid="
                        + address.getAddress_id() + "&normalid="
                        + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "")
                        + "&name=" + URLEncoder.encode(address.getName(), "utf-8")
                        + "&phone=" + address.getPhone()
                        + "&cityname=" + URLEncoder.encode(address.getCity_name(), "utf-8")
                        + "&address=" + URLEncoder.encode(address.getAddress(), "utf-8")
                        + "&state=" + staDefault);
            // Runs asynchronously. Code 0 reloads the list so the checkbox shows what the server
            // stored; any other code shows the server's msg.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("x.http()", "AddrListActivity.editAddr.onSuccess: " + result);
                    Gson gson = new GsonBuilder().create();
                    ResponseObject<Address> obj =
                            gson.fromJson(result,
                                    new TypeToken<ResponseObject<Address>>(){}.getType());

                    if (obj.getCode() == 0) {
                        initAddrList();
                    } else {
                        Toast.makeText(AddrListActivity.this, obj.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }catch (Exception e) {

        }

    }

    // 获取地址列表
    private void initAddrList() {
        // Fetches all addresses for the stored user id; the response is read as a ResponseObject
        // whose result is a list of Address.
        RequestParams requestParams =
                new RequestParams("https://m.delivery.example/app1/api2.php/area/areas?normalid="
                        + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", ""));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "AddrListActivity.initAddrList.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                ResponseObject<List<Address>> obj =
                        gson.fromJson(result,
                                new TypeToken<ResponseObject<List<Address>>>(){}.getType());
                List<Address> addressListTemp = obj.getResult();
                // A null result means there is nothing to show. If the adapter exists, its list is
                // emptied; otherwise nothing is built yet, so a later non-null response still
                // takes the first-load branch.
                if(addressListTemp == null) {
                    // 列表和适配器尚未创建时无需清空
                    if(hasInit) {
                        AddrListActivity.this.addressList.clear();
                        AddrListActivity.this.addressListAdapter.notifyDataSetChanged();
                    }
                }else if(hasInit == true) {
                    // clear and addAll keep the object the adapter holds, so notifyDataSetChanged
                    // redraws from the new contents.
                    AddrListActivity.this.addressList.clear();
                    AddrListActivity.this.addressList.addAll(addressListTemp);
                    AddrListActivity.this.addressListAdapter.notifyDataSetChanged();
                }else if(hasInit == false){
                    // The response's own list becomes addressList and is handed to the adapter, so
                    // from here on both refer to one object.
                    addressList = addressListTemp;
                    LinearLayoutManager linearLayoutManager =
                            new LinearLayoutManager(
                                    AddrListActivity.this,
                                    LinearLayoutManager.VERTICAL,
                                    false);
                    addressListAdapter =
                            new AddressListAdapter(
                                    AddrListActivity.this,
                                    addressList,
                                    AddrListActivity.this);
                    activity_addr_list_rv.setLayoutManager(linearLayoutManager);
                    activity_addr_list_rv.setAdapter(addressListAdapter);

                    // Row taps act only in picker mode: the tapped address is returned under
                    // FromAddrListActivity with result code 2 and the screen closes. In management
                    // mode a tap does nothing.
                    addressListAdapter.setOnItemClickListener(new AddressListAdapter.OnItemClickLitener(){

                        @Override
                        public void onItemClick(View view, int position) {
                            if(fromWhere == -1) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(FromAddrListActivity, addressList.get(position));
                                intent.putExtra(FromAddrListActivity, bundle);
                                setResult(2, intent);
                                finish();
                            }
                        }
                    });
                    // Set last, so later responses refill the list instead of building a new
                    // adapter and listener.
                    hasInit = true;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 删除地址信息
    private void deleteAddress(String addrId) {
        // Deletes by address id alone. A success code triggers a full reload instead of removing
        // the row locally, so addressList positions match the server's list again.
        RequestParams requestParams =
                new RequestParams("https://m.delivery.example/app1/api2.php/area/deladdress?addressid="
                        + addrId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "AddrListActivity.deleteAddress.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                // The raw ResponseObject type is enough here because only code and msg are read.
                ResponseObject obj =
                        gson.fromJson(result,
                                new TypeToken<ResponseObject>(){}.getType());

                if (obj.getCode() == 0) {
                    initAddrList();
                } else {
                    Toast.makeText(AddrListActivity.this, obj.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    // 删除对话框
    private void showDialog(final String str) {
        // str is the address id. Deletion starts only from the positive button; the negative one
        // just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除此联系人信息？");
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener()//添加否按钮
        {
            @Override
            public void onClick(DialogInterface dialog, int which)//响应事件
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                deleteAddress(str);
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK from the add/edit screen are ignored, and the list stays as
        // it is.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // Management mode: reload to show the saved change.
                case 1:
                    initAddrList();
                    break;
                // Picker mode: the add/edit screen's Intent is forwarded unchanged to this
                // screen's caller, which closes the screen. Callers therefore see two result
                // codes: 2 for a tapped row and RESULT_OK for a newly saved address.
                case 0:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}

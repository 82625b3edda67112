/*
 * Shows the signed-in user's car-pooling orders in a pull-to-refresh list and lets the user act on
 * each order through dialogs. onStart reads the stored user id and either shows a login prompt or
 * loads the order list. getUserList posts the list request and fills one shared tripLists instance
 * that the adapter was built on. Taps and long presses choose a dialog from the row's identity and
 * its status string (sjzt or ckzt). Confirming a dialog posts a request, and a successful answer
 * (or any answer, for deletion) calls getUserList again so the list shows the change.
 */
package com.telrino.shunlufaandroid.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.adapter.CarPoolOrderAdapter;
import com.telrino.shunlufaandroid.entity.LoginInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.TripList;
import com.telrino.shunlufaandroid.utils.CONST;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarPoolingOrderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown when a successful load returns no orders and hidden when one returns rows; nothing
     * else toggles it.
     */
    private View frag_order_car_pooling_have_no_order_rl;
    /**
     * Visible only while no user id is stored; onStart switches it on every start.
     */
    private View frag_order_car_pooling_rl;
    private TextView frag_order_car_pooling_login_tv;
    private SwipeRefreshLayout frag_order_car_pooling_srl;
    private ListView car_pool_lv;

    /**
     * Read from preferences in each onStart; an empty value means signed out. Every request URL
     * embeds it, as normal_id or as normalid.
     */
    private String userId = "";
    /**
     * Set only by a pull-to-refresh, so that the end of a list load, whatever its outcome, stops
     * the spinner; a load started any other way leaves the spinner alone.
     */
    private boolean isRefresh = false;

    /**
     * Created on the first successful load together with tripLists, so the two are null together
     * and non-null together.
     */
    private CarPoolOrderAdapter carPoolOrderAdapter;
    /**
     * The list instance handed to the adapter. Later loads refill this same instance rather than
     * replacing it.
     */
    private ArrayList<TripList> tripLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login link is wired here, but item taps are registered only once the first list load
        // succeeds.
        View view = inflater.inflate(R.layout.frag_order_car_pooling, container, false);
        frag_order_car_pooling_have_no_order_rl = view.findViewById(R.id.frag_order_car_pooling_have_no_order_rl);
        frag_order_car_pooling_rl = view.findViewById(R.id.frag_order_car_pooling_rl);
        frag_order_car_pooling_login_tv = (TextView) view.findViewById(R.id.frag_order_car_pooling_login_tv);
        frag_order_car_pooling_login_tv.setOnClickListener(this);
        frag_order_car_pooling_srl = (SwipeRefreshLayout) view.findViewById(R.id.frag_order_car_pooling_srl);
        car_pool_lv = (ListView) view.findViewById(R.id.car_pool_lv);

        // 设置颜色
        frag_order_car_pooling_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);
        // 设置监听器
        frag_order_car_pooling_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as swipe-started, so its onFinished stops the spinner.
                isRefresh = true;
                getUserList("https://api.carpool.example/slf1/api2.php/Trip/getOrderList?normal_id=" + userId);
            }
        });

        car_pool_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent
                    , View view, final int position, long id) {
                // Only identity 0 rows with a ckzt of 1, 2 or 3 offer deletion; for example, ckzt
                // "4" does nothing here. Returning true consumes every long press, including ones
                // that open no dialog.
                if (tripLists.get(position).getIdentity() == 0) {
                    switch (Integer.parseInt(tripLists.get(position).getCkzt())) {
                        case 1:
                            deletePassengerDialog(position);
                            break;
                        case 2:
                            deletePassengerDialog(position);
                            break;
                        case 3:
                            deletePassengerDialog(position);
                            break;
                    }
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so signing in from LoginActivity and coming back switches this
        // screen from the prompt to the list.
        userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
        // Signed out: show the login layer, block pull-to-refresh and empty any rows kept from a
        // previous session.
        if (userId.equals("")) {
            frag_order_car_pooling_rl.setVisibility(View.VISIBLE);
            frag_order_car_pooling_srl.setEnabled(false);
            // tripLists is null before the first successful load, and the adapter exists only when
            // it is non-null, so this guard covers both.
            if (tripLists != null && tripLists.size() != 0) {
                tripLists.clear();
                carPoolOrderAdapter.notifyDataSetChanged();
            }
        } else {
            frag_order_car_pooling_rl.setVisibility(View.GONE);
            frag_order_car_pooling_srl.setEnabled(true);
            // A fresh load on every start; a pending refresh flag from an earlier swipe is cleared
            // by whichever load ends first.
            getUserList("https://api.carpool.example/slf1/api2.php/Trip/getOrderList?normal_id=" + userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_order_car_pooling_login_tv:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Identity 1 rows act on sjzt: 1 asks whether to accept the booking, and 5 or 6 fetch the
        // passenger's number (flag false). Other rows act on ckzt: 4 offers payment, and 5 or 6
        // fetch the driver's number (flag true). Any other value does nothing.
        if (tripLists.get(position).getIdentity() == 1) {
            switch (Integer.parseInt(tripLists.get(position).getSjzt())) {
                case 1:
                    agreePassageDialog(position);
                    break;
                case 5:
                    getPhone(position, false);//传乘客手机号
                    break;
                case 6:
                    getPhone(position, false);
                    break;
            }
        } else {
            // 为乘客
            switch (Integer.parseInt(tripLists.get(position).getCkzt())) {
                case 4:
                    payOrderDialog(position);
                    break;
                case 5:
                    getPhone(position, true);
                    break;
                case 6:
                    getPhone(position, true);
                    break;
            }
        }
    }

    /**
     * 通知用户同意是否同意预约行程
     */
    private void agreePassageDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("处理订单：");
        builder.setMessage("是否同意用户的预约");
        builder.setPositiveButton("同意"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is read when the button is pressed, not when the dialog opened,
                        // so it reflects the list at that moment. The positive button sends
                        // agree=1 and the negative one agree=0.
                        getAskTrip("https://api.carpool.example/slf1/api2.php/Trip/askTrip?normal_id=" +
                                userId + "&poll_id=" + tripLists.get(position).getPoll_id() +
                                "&order_num=" + tripLists.get(position).getOrder_num() +
                                "&agree=1");
                    }
                });

        builder.setNegativeButton("不同意"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAskTrip("https://api.carpool.example/slf1/api2.php/Trip/askTrip?normal_id=" +
                                userId + "&poll_id=" + tripLists.get(position).getPoll_id() +
                                "&order_num=" + tripLists.get(position).getOrder_num() +
                                "&agree=0");
                    }
                });

        // Closes the dialog without sending any answer.
        builder.setNeutralButton("取消"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * 询问用户是否支付行程
     */
    private void payOrderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("处理订单：");
        builder.setMessage("是否去支付订单");
        builder.setPositiveButton("支付"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the order number and total to WXEntryActivity. Returning from it
                        // runs onStart again, which reloads the list.
                        Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                        intent.putExtra("KEY_ORDER_NUM", tripLists.get(position).getOrder_num());
                        intent.putExtra("KEY_ORDER_PRICE", tripLists.get(position).getTotal());
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton("取消"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void showRequestPermissionAlertWindow() {
        // Asks for CALL_PHONE through the CheckPermission helper. Both listener callbacks are
        // empty, so the outcome only matters when getPhoneDialog checks the permission at dial
        // time.
        CheckPermission.from(getActivity())
                .setPermissions(Manifest.permission.CALL_PHONE)
                .setRationaleConfirmText("已拒绝拨打电话权限，不能便捷的拨打电话，" +
                        "您可以进入“应用管理中心”修改“顺路发”权限。")
                .setDeniedMsg("已拒绝定位权限，不能便捷的拨打电话，" +
                        "您可以进入“应用管理中心”修改“顺路发”权限。")
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void permissionGranted() {
                    }

                    @Override
                    public void permissionDenied() {
                    }
                })
                .check();
    }

    /**
     * flag true means the number belongs to the driver; it only changes the title. ACTION_CALL
     * dials directly when CALL_PHONE is granted; otherwise the dialer opens with the number.
     */
    private void getPhoneDialog(final String phoneNum, final boolean flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(flag ? "拨打司机电话？" : "拨打乘客电话？");
        builder.setMessage(phoneNum);
        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Fetches the other party's phone number for the row, then offers to dial it.
     */
    private void getPhone(final int position, final boolean flag/*true为司机*/) {
        // The permission prompt and the details request start together; neither waits for the
        // other.
        showRequestPermissionAlertWindow();
        // viewDetails is keyed by the row's order_num and identity, and the string result of the
        // reply is used as the phone number.
        RequestParams params = new RequestParams("https://api.carpool.example/slf1/api2.php/Trip/"
                + "viewDetails?normal_id=" + userId
                + "&order_num=" + tripLists.get(position).getOrder_num()
                + "&identity=" + tripLists.get(position).getIdentity());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getPhone.onSuccess: " + result);
                ResponseObject<String> obj = new GsonBuilder().create().fromJson(result
                        , new TypeToken<ResponseObject<String>>() {
                        }.getType());
                // Only code 0 opens the dial dialog. Any other code, or a network error, is only
                // logged, so the tap shows nothing.
                if (obj.getCode() == 0) {
                    getPhoneDialog(obj.getResult(), flag);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getPhone.onError: " + ex.getMessage());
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
     * Posts the accept or decline answer built by agreePassageDialog.
     */
    private void getAskTrip(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getAskTrip.onSuccess" + result);

                // The reply is parsed as ResponseObject<LoginInfo>, but only its code and message
                // are used.
                ResponseObject<LoginInfo> obj = new GsonBuilder().create().fromJson(result
                        , new TypeToken<ResponseObject<LoginInfo>>() {
                        }.getType());
                // A successful answer reloads the list so the row shows its new status. The server
                // message is toasted whatever the code.
                if (obj.getCode() == 0) {
                    getUserList("https://api.carpool.example/slf1/api2.php/Trip/getOrderList?normal_id=" + userId);
                }
                Utils.showShort(getActivity(), obj.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getAskTrip.onError" + ex.getMessage());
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
     * 根据可见状态显示或隐藏视图
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Guarded because this can be called while no view exists, before onCreateView or after
        // the view is destroyed.
        if (getView() != null) {
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The only place that fills tripLists, the adapter and the no-order layer from server data. It
     * is called by onStart, a swipe, an accept or decline answer, and deletion.
     */
    private void getUserList(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getUserList.onSuccess" + result);

                ResponseObject<ArrayList<TripList>> tripListResponseObject =
                        new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<ArrayList<TripList>>>() {
                        }.getType());
                // A non-zero code leaves the list and the empty view unchanged.
                if (tripListResponseObject.getCode() == 0) {

                    // A null result and an empty result both count as no orders.
                    if (tripListResponseObject.getResult() == null || tripListResponseObject.getResult().size() == 0) {
                        // 没数据时，显示无订单的Layout

                        frag_order_car_pooling_have_no_order_rl.setVisibility(View.VISIBLE);
                    } else {
                        frag_order_car_pooling_have_no_order_rl.setVisibility(View.GONE);
                    }
                    // First successful load: adopt the result list, or a new empty one when it is
                    // null, as tripLists. Then build the adapter on it and register item taps,
                    // which happens only once.
                    if (carPoolOrderAdapter == null) {
                        tripLists = tripListResponseObject.getResult() == null ?
                                new ArrayList<TripList>() : tripListResponseObject.getResult();
                        carPoolOrderAdapter = new CarPoolOrderAdapter(tripLists, getActivity());
                        car_pool_lv.setAdapter(carPoolOrderAdapter);
                        car_pool_lv.setOnItemClickListener(CarPoolingOrderFragment.this);
                    } else {
                        // Later loads clear and refill the instance the adapter was built on, then
                        // notify it to redraw.
                        tripLists.clear();
                        if (tripListResponseObject.getResult() != null) {
                            tripLists.addAll(tripListResponseObject.getResult());
                        }
                        carPoolOrderAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getUserList.onError" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (isRefresh) {
                    frag_order_car_pooling_srl.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
    }

    /**
     * 删除乘客身份下的订单
     */
    private void deletePassengerDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("处理订单：");
        builder.setMessage("是否删除订单");
        builder.setPositiveButton("删除"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is addressed by the row's passenger_id and the user id, sent as
                        // normalid rather than normal_id. The endpoint path comes from
                        // CONST.DELPASSENGER.
                        DeletePassenger("https://api.carpool.example/slf1/api2.php/" +
                                CONST.DELPASSENGER + "?passengerid=" + tripLists.get(position).getPassenger_id() +
                                "&normalid=" + userId);
                    }
                });

        builder.setNegativeButton("取消"
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Posts the deletion built by deletePassengerDialog.
     */
    private void DeletePassenger(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResponseObject<LoginInfo> object = new GsonBuilder().create()
                        .fromJson(result, new TypeToken<ResponseObject<LoginInfo>>() {
                        }.getType());
                // The reply message is toasted and the list reloaded whatever code comes back; a
                // network error is only logged.
                Utils.showShort(getActivity(), object.getMsg());

                getUserList("https://api.carpool.example/slf1/api2.php/Trip/getOrderList?normal_id=" + userId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "CarPoolingOrderFragment.getUserList.onError" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

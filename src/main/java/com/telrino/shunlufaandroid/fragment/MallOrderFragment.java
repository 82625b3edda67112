/*
 * Lists the logged-in user's shop orders in a RecyclerView with swipe-to-refresh. onStart reads
 * the stored user id. With no id it shows the login panel, disables swipe and empties any list;
 * otherwise it reloads the orders. The first successful load builds the adapter around
 * mallOrderList and its click handlers, and later loads refill that same list in place. The pay
 * button opens WXEntryActivity with the order number and price, a tap opens order details, and a
 * long press on some states offers deletion, which posts a delete and then reloads.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.activity.MallOrderDetailActivity;
import com.telrino.shunlufaandroid.adapter.MallOrderAdapter;
import com.telrino.shunlufaandroid.entity.LoginInfo;
import com.telrino.shunlufaandroid.entity.MallOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.CONST;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_mall_order)
public class MallOrderFragment extends BaseFragment implements ListItemClickHelp {
    /**
     * Stays null until the first successful load. After that the adapter holds this same object,
     * so it is changed with clear and addAll and never reassigned.
     */
    private List<MallOrder> mallOrderList;
    @ViewInject(R.id.frag_mall_order_rl)
    private View frag_mall_order_rl;
    @ViewInject(R.id.frag_mall_order_list_rv)
    private RecyclerView frag_mall_order_list_rv;
    @ViewInject(R.id.frag_mall_order_list_srl)
    private SwipeRefreshLayout frag_mall_order_list_srl;
    @ViewInject(R.id.frag_mall_order_have_no_order_rl)
    private View frag_mall_order_have_no_order_rl;

    /**
     * A null adapter marks the first successful load, which is when the list, adapter, layout
     * manager and listeners are set up.
     */
    private MallOrderAdapter mallOrderAdapter;
    private String userId = "";
    private LinearLayoutManager linearLayoutManager;

    /**
     * Set only by a swipe, so onFinished stops the spinner only for refreshes the user started.
     */
    private boolean isRefresh = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is created once here and attached to the RecyclerView only on the
        // first successful load.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        frag_mall_order_list_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);
        frag_mall_order_list_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request starts, so onFinished knows to stop the
                // spinner.
                isRefresh = true;
                initOrderGoodsList();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The id is read again on every start, so a login or logout done in another screen takes
        // effect when the user returns here.
        userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
        if (userId.equals("")) {
            frag_mall_order_rl.setVisibility(View.VISIBLE);
            frag_mall_order_list_srl.setEnabled(false);
            // There is nothing to clear while the list is null or empty. A non-empty list means
            // the adapter was already created with it.
            if (mallOrderList == null || mallOrderList.size() == 0) {
            } else {
                mallOrderList.clear();
                mallOrderAdapter.notifyDataSetChanged();
            }
        } else {
            // A logged-in user gets the list hidden behind the panel shown again and a fresh load
            // on every start.
            frag_mall_order_rl.setVisibility(View.GONE);
            frag_mall_order_list_srl.setEnabled(true);
            initOrderGoodsList();
        }
    }

    @Event(R.id.frag_mall_order_login_tv)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.frag_mall_order_login_tv: //账号登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View item, View widget, int position, int which) {
        switch (which) {
            case R.id.item_mall_order_list_btn_1_tv:
                Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                intent.putExtra("KEY_ORDER_NUM", mallOrderList.get(position).getShop_num());
                intent.putExtra("KEY_ORDER_PRICE", mallOrderList.get(position).getOrder_money());
                startActivity(intent);
                break;
        }

    }

    private void initOrderGoodsList() {
        // The user id goes into the query string as it is, and an empty id is never sent because
        // onStart only calls this once an id is present.
        RequestParams enity = new RequestParams("https://m.example/app/api2.php/shoporder/orderlist?normalid=" + userId + "");
        x.http().post(enity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "MallOrderFragment.initOrderGoodsList.onSuccess" + result);
                ResponseObject<List<MallOrder>> obj = new GsonBuilder().create()
                        .fromJson(result, new TypeToken<ResponseObject<List<MallOrder>>>() {
                        }.getType());
                // A non-zero code changes nothing on screen, not even the empty placeholder.
                if (obj.getCode() == 0) {
                    // A null result and an empty list both show the "no orders" placeholder.
                    if (obj.getResult() == null || obj.getResult().size() == 0) {
                        frag_mall_order_have_no_order_rl.setVisibility(View.VISIBLE);
                    } else {
                        frag_mall_order_have_no_order_rl.setVisibility(View.GONE);
                    }
                    if (mallOrderAdapter == null) {
                        // A null result becomes an empty list, so the adapter always gets a list
                        // it can index.
                        mallOrderList = obj.getResult() == null ? new ArrayList<MallOrder>() : obj.getResult();
                        mallOrderAdapter = new MallOrderAdapter(getActivity(), mallOrderList, MallOrderFragment.this);
                        frag_mall_order_list_rv.setLayoutManager(linearLayoutManager);
                        frag_mall_order_list_rv.setAdapter(mallOrderAdapter);
                        mallOrderAdapter.setOnItemClickLitener(new MallOrderAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(),
                                        MallOrderDetailActivity.class);
                                intent.putExtra(MallOrderDetailActivity.OrderIdKey,
                                        mallOrderList.get(position).getOrder_id());
                                startActivity(intent);
                            }
                        });
                        mallOrderAdapter.setOnItemLongClickLitener(new MallOrderAdapter.OnItemLongClickLitener() {
                            @Override
                            public boolean onItemLongClick(View view, int position) {
                                // Only orders in state 0, 3 or 4 offer deletion. The long press is
                                // consumed for every state, and a state string that is not a
                                // number makes parseInt throw.
                                if (Integer.parseInt(mallOrderList.get(position).getOrder_state()) == 0 ||
                                        Integer.parseInt(mallOrderList.get(position).getOrder_state()) == 3 ||
                                        Integer.parseInt(mallOrderList.get(position).getOrder_state()) == 4) {
                                    deleteOrderDialog(position);//长按item删除订单
                                }
                                return true;
                            }
                        });
                    } else {
                        // The list is refilled in place because the adapter keeps a reference to
                        // it. With two old orders and three new ones, the list goes from 2 to 0 to
                        // 3 items and notifyDataSetChanged redraws all three.
                        mallOrderList.clear();
                        if (obj.getResult() != null) {
                            mallOrderList.addAll(obj.getResult());
                        }
                        mallOrderAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // x.app() is the application context, so this toast does not depend on the
                // fragment still being attached.
                Utils.showShort(x.app(), "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike, so a swipe spinner always
                // stops.
                if (isRefresh) {
                    frag_mall_order_list_srl.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * position is final so the button listener can use it. The order is read from mallOrderList
     * only when Delete is tapped, not when the dialog opens.
     */
    private void deleteOrderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("处理订单：");
        builder.setMessage("是否删除订单");

        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The delete request carries the order id and the user id as query parameters.
                deleteOrder("https://m.example/app/api2.php/" + CONST.DELSHOPORDER + "?orderid=" + mallOrderList.get(position).getOrder_id() + "&normalid=" + userId + "");
                Log.e("======", "https://m.example/app/api2.php/" + CONST.DELSHOPORDER + "?orderid=" + mallOrderList.get(position).getOrder_id() + "&&normalid=" + userId + "");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void deleteOrder(String url) {
        RequestParams entity = new RequestParams(url);

        x.http().post(entity, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed only for its message, which is shown as a toast whatever its
                // code.
                ResponseObject<LoginInfo> object = new GsonBuilder().create()
                        .fromJson(result, new TypeToken<ResponseObject<LoginInfo>>() {
                        }.getType());
                Utils.showShort(getActivity(), object.getMsg());
                // The list is reloaded after every parsed reply. isRefresh is false here, so no
                // spinner is involved.
                initOrderGoodsList();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed delete is only logged, and the list stays as it was.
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

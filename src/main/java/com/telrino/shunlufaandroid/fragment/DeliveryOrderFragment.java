/*
 * Shows the logged-in user's delivery orders with pull-to-refresh, or a login prompt when no user
 * id is stored. onViewCreated builds the list adapter and the refresh listener. After that, each
 * onStart reads the stored user id and either clears the list or posts a request for it. The JSON
 * reply is parsed by Gson into ResponseObject<List<DeliveryOrder>>, copied into deliveryOrderList
 * and shown by the adapter. Tapping a row sends that order in a Bundle to DeliveryDetailActivity.
 * deliveryOrderList and userId are shared by the adapter, the request callback and the row click
 * handler.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.DeliveryDetailActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 物流订单：当前用户寄出的订单（mark为"0"）和作为快递员承运的订单，点击进入订单详情。
 */
@ContentView(R.layout.frag_delivery_order)
public class DeliveryOrderFragment extends BaseFragment {
    /**
     * Indexed by the order's state parsed as an int, so the state must be "0" to "4"; e.g. "0"
     * shows the first label and "4" the last.
     */
    private static final String[] STATES = {"待支付", "待抢单", "待取货", "配送中", "已完成"};

    /**
     * Login prompt container, shown only while no user id is stored.
     */
    @ViewInject(R.id.frag_delivery_order_rl)
    private View frag_delivery_order_rl;
    @ViewInject(R.id.frag_delivery_order_list_rv)
    private RecyclerView frag_delivery_order_list_rv;
    @ViewInject(R.id.frag_delivery_order_list_srl)
    private SwipeRefreshLayout frag_delivery_order_list_srl;
    /**
     * Empty-state view, shown when a successful reply has no orders.
     */
    @ViewInject(R.id.frag_delivery_order_have_no_order_rl)
    private View frag_delivery_order_have_no_order_rl;

    /**
     * Cleared and refilled in place, never replaced, so the adapter and click handler always see
     * the same list object.
     */
    private List<DeliveryOrder> deliveryOrderList = new ArrayList<>();
    private RecyclerView.Adapter<OrderHolder> orderAdapter;
    /**
     * Empty means not logged in; the request URL embeds this value.
     */
    private String userId = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, before onStart runs, so onStart can always notify it.
        orderAdapter = new RecyclerView.Adapter<OrderHolder>() {
            @Override
            public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new OrderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_delivery_order, parent, false));
            }

            @Override
            public void onBindViewHolder(OrderHolder holder, int position) {
                DeliveryOrder order = deliveryOrderList.get(position);
                // Mark "0" shows 寄件单 and any other value shows 送货单.
                holder.item_delivery_order_identity_tv.setText(order.getMark().equals("0") ? "寄件单" : "送货单");
                // E.g. state "3" parses to 3 and shows 配送中.
                holder.item_delivery_order_state_tv.setText(STATES[Integer.parseInt(order.getState())]);
                // Sender and receiver city names are joined with an arrow, e.g. "A → B".
                holder.item_delivery_order_city_tv.setText(order.getSend_cityname() + " → " + order.getReceive_cityname());
                holder.item_delivery_order_take_time_tv.setText("取货时间：" + order.getTake_time());
            }

            @Override
            public int getItemCount() {
                return deliveryOrderList.size();
            }
        };
        // A vertical linear layout, one order per row.
        frag_delivery_order_list_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        frag_delivery_order_list_rv.setAdapter(orderAdapter);
        frag_delivery_order_list_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);
        // Pulling down repeats the request with the current userId.
        frag_delivery_order_list_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDeliveryOrderList();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every onStart, so logging in or out in another activity takes effect when the
        // user returns here.
        userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
        // Logged out: show the prompt, turn off pull-to-refresh and empty the list so another
        // user's orders are not left on screen.
        if (userId.equals("")) {
            frag_delivery_order_rl.setVisibility(View.VISIBLE);
            frag_delivery_order_list_srl.setEnabled(false);
            deliveryOrderList.clear();
            orderAdapter.notifyDataSetChanged();
        } else {
            frag_delivery_order_rl.setVisibility(View.GONE);
            frag_delivery_order_list_srl.setEnabled(true);
            // Logged in: hide the prompt and fetch a fresh list each time the fragment starts.
            initDeliveryOrderList();
        }
    }

    /**
     * xUtils wires this method to the login text's click by reflection, which is why it can be
     * private.
     */
    @Event(R.id.frag_delivery_order_login_tv)
    private void btnClick(View view) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void initDeliveryOrderList() {
        // The user id goes in the query string even though the request is a POST.
        RequestParams params = new RequestParams("https://m.shipalong.example/app/api2.php/logistics/orderlist?normalid=" + userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DeliveryOrderFragment.initDeliveryOrderList.onSuccess: " + result);
                // The TypeToken carries the full generic type so Gson builds DeliveryOrder objects
                // rather than raw maps.
                ResponseObject<List<DeliveryOrder>> obj = new GsonBuilder().create()
                        .fromJson(result, new TypeToken<ResponseObject<List<DeliveryOrder>>>() {
                        }.getType());
                // A nonzero code leaves the current list and views unchanged.
                if (obj.getCode() == 0) {
                    // Stops the refresh spinner started by a pull.
                    frag_delivery_order_list_srl.setRefreshing(false);
                    deliveryOrderList.clear();
                    // A null result is treated as an empty list.
                    if (obj.getResult() != null) {
                        deliveryOrderList.addAll(obj.getResult());
                    }
                    // The empty view is toggled only after a successful reply, e.g. zero orders
                    // makes it VISIBLE.
                    frag_delivery_order_have_no_order_rl.setVisibility(deliveryOrderList.size() == 0 ? View.VISIBLE : View.GONE);
                    orderAdapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored and the previous list stays on screen.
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
    }

    /**
     * Hosts such as FragmentPagerAdapter call this when the fragment becomes or stops being the
     * current page; the root view is hidden along with the menu.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The view is null before onCreateView and after it is destroyed, so the visibility is
        // changed only when it exists.
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_delivery_order_identity_tv)
        TextView item_delivery_order_identity_tv;
        @ViewInject(R.id.item_delivery_order_state_tv)
        TextView item_delivery_order_state_tv;
        @ViewInject(R.id.item_delivery_order_city_tv)
        TextView item_delivery_order_city_tv;
        @ViewInject(R.id.item_delivery_order_take_time_tv)
        TextView item_delivery_order_take_time_tv;

        /**
         * Unlike the adapter classes, this holder scales and injects itself in the constructor,
         * and sets its click listener once here rather than on each bind.
         */
        OrderHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            x.view().inject(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DeliveryDetailActivity读取Bundle中同名键下的订单
                    Bundle bundle = new Bundle();
                    // putSerializable requires DeliveryOrder to be Serializable; the position is
                    // read at click time so the order matches the row's current place in the list.
                    bundle.putSerializable(DeliveryDetailActivity.DeliveryOrder, deliveryOrderList.get(getAdapterPosition()));
                    Intent intent = new Intent(getActivity(), DeliveryDetailActivity.class);
                    // The Bundle is placed inside the Intent under the same key, so the receiver
                    // must first take the Bundle and then the order from it.
                    intent.putExtra(DeliveryDetailActivity.DeliveryOrder, bundle);
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Shows one shop order. The order id comes from the launching Intent under OrderIdKey and is
 * appended to the detail URL as the orderid query parameter; the POST response is Gson-parsed into
 * a MallOrder. When the response code is 0, the screen shows the order number, a state label, the
 * receiver's name, phone and address, and a list of ordered goods, and the order is kept in
 * mallOrder for the click handlers. Tapping a goods row opens GoodsDetailActivity with that row's
 * goods id, and the pay button passes the order number and amount to WXEntryActivity.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.OrderGoodsBaseListAdapter;
import com.telrino.shunlufaandroid.entity.MallOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mall_order_detail)
public class MallOrderDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the order id as a String, since it is read back
     * with getStringExtra.
     */
    public static final String OrderIdKey = "com.maf.easybuymobile.ui.OrderId";

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_order_detail_order_num_tv)
    private TextView activity_order_detail_order_num_tv;
    @ViewInject(R.id.activity_order_detail_order_state_tv)
    private TextView activity_order_detail_order_state_tv;
    @ViewInject(R.id.activity_mall_order_detail_btn_ll)
    private View activity_mall_order_detail_btn_ll;
    @ViewInject(R.id.activity_order_detail_addr_cell_tv)
    private TextView activity_order_detail_addr_cell_tv;
    @ViewInject(R.id.activity_order_detail_addr_detail_tv)
    private TextView activity_order_detail_addr_detail_tv;
    @ViewInject(R.id.activity_order_detail_addr_name_tv)
    private TextView activity_order_detail_addr_name_tv;
    @ViewInject(R.id.activity_order_detail_delivery_time_tv)
    private TextView activity_order_detail_delivery_time_tv;
    @ViewInject(R.id.activity_order_detail_delivery_detail_tv)
    private TextView activity_order_detail_delivery_detail_tv;
    @ViewInject(R.id.activity_order_detail_goods_list_rv)
    private RecyclerView activity_order_detail_goods_list_rv;
    /**
     * Null until the detail response succeeds; both the goods row listener and the pay button read
     * it.
     */
    private MallOrder mallOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("订单详情");
        initGoodsList();
    }

    private void initGoodsList() {
        // The id is added to the URL as a query string, not as a POST body field; if the extra is
        // missing, string concatenation puts the text "null" into the URL.
        RequestParams params = new RequestParams("https://m.mall-host.example/slf1/api2.php/shoporder/detailorder" + "?orderid=" + getIntent().getStringExtra(OrderIdKey));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "MallOrderDetailActivity.initGoodsList.onSuccess" + result);
                ResponseObject<MallOrder> obj = null;
                Gson gson = new GsonBuilder().create();
                obj = gson.fromJson(result, new TypeToken<ResponseObject<MallOrder>>() {
                }.getType());
                // Only code 0 fills the screen; any other code leaves the views empty and shows no
                // message.
                if (obj.getCode() == 0) {
                    mallOrder = obj.getResult();
                    activity_order_detail_order_num_tv.setText("订单号：" + mallOrder.getShop_num());
                    // order_state arrives as a string and is parsed to an int. A value outside 0
                    // to 4 matches no case and leaves the state label unchanged, and a non-numeric
                    // value throws NumberFormatException.
                    switch (Integer.parseInt(mallOrder.getOrder_state())) {
                        case 0:
                            //未付款
                            activity_order_detail_order_state_tv.setText("等待付款");
                            // Only an unpaid order makes the action bar visible; every other state
                            // leaves it as the layout declares it.
                            activity_mall_order_detail_btn_ll.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            //待发货
                            activity_order_detail_order_state_tv.setText("待发货");
                            break;
                        case 2:
                            //已发货
                            activity_order_detail_order_state_tv.setText("已发货");
                            break;
                        case 3:
                            //已收货
                            activity_order_detail_order_state_tv.setText("已收货");
                            break;
                        case 4:
                            //退货
                            activity_order_detail_order_state_tv.setText("退货");
                            break;
                    }

                    activity_order_detail_addr_name_tv.setText(mallOrder.getReceive_name());
                    activity_order_detail_addr_cell_tv.setText(mallOrder.getReceive_phone());
                    activity_order_detail_addr_detail_tv.setText(mallOrder.getReceive_address());

                    // The adapter and the click listener use the same goods list from mallOrder,
                    // so a row position indexes the item shown in that row.
                    final OrderGoodsBaseListAdapter orderGoodsListAdapter = new OrderGoodsBaseListAdapter(MallOrderDetailActivity.this, mallOrder.getGoods());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MallOrderDetailActivity.this, LinearLayoutManager.VERTICAL, false);
                    activity_order_detail_goods_list_rv.setLayoutManager(linearLayoutManager);
                    activity_order_detail_goods_list_rv.setAdapter(orderGoodsListAdapter);
                    orderGoodsListAdapter.setOnItemClickLitener(new OrderGoodsBaseListAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(MallOrderDetailActivity.this, GoodsDetailActivity.class);
                            intent.putExtra(GoodsDetailActivity.GoodId, mallOrder.getGoods().get(position).getGoods_id());
                            startActivity(intent);
                        }
                    });


                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request or parse failure shows a short toast and leaves the screen empty.
                Utils.showShort(MallOrderDetailActivity.this, "加载失败，请稍后重试");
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
     * The action bar itself is registered but has no case, so a tap on it does nothing; only the
     * back icon and the second button act.
     */
    @Event(value = {R.id.include_title_bar_back_iv, R.id.activity_mall_order_detail_btn_ll, R.id.activity_mall_order_detail_btn_2_tv},
            type = View.OnClickListener.class)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_mall_order_detail_btn_2_tv:
                // Passes the order number and order_money under the literal keys KEY_ORDER_NUM and
                // KEY_ORDER_PRICE; both values come from mallOrder, which is set only after a
                // successful load.
                Intent intent = new Intent(this, WXEntryActivity.class);
                intent.putExtra("KEY_ORDER_NUM", mallOrder.getShop_num());
                intent.putExtra("KEY_ORDER_PRICE", mallOrder.getOrder_money());
                startActivity(intent);
                break;
        }
    }
}

/*
 * Order confirmation screen. It shows the goods passed in through the Intent, loads the freight
 * and a delivery address, then places the order and hands off to payment. onCreate calls initGoods
 * and then initAddress. initGoods reads the goods list and the subtotal, picks a single-item or
 * multi-item layout, and calls carriagePrice, which adds the server's freight to orderPrice.
 * initAddress shows the first address returned. Both address screens return through
 * onActivityResult with request 0. The payment screen is opened with request 1, and its RESULT_OK
 * closes this screen. orderPrice is shared state: until the freight reply arrives it holds only
 * the subtotal, and placeOrder sends whatever value it holds at that moment.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.ImageAdapter;
import com.telrino.shunlufaandroid.entity.Address;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_firm_order)
public class FirmOrderActivity extends BaseActivity {

    /**
     * Used twice: as the name of the Bundle extra and as the key of the serialized goods list
     * inside that Bundle.
     */
    public static final String GoodsInfoString = "FirmOrderActivity.GoodsInfo";

    /**
     * Extra key for the order subtotal, passed as a decimal string.
     */
    public static final String OrderPirce = "FirmOrderActivity.OrderPirce";

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    @ViewInject(R.id.activity_firm_order_no_addr_ll)
    private View activity_firm_order_no_addr_ll;

    @ViewInject(R.id.activity_firm_order_addr_rl)
    private View activity_firm_order_addr_rl;

    @ViewInject(R.id.activity_firm_order_addr_default_tv)
    private TextView activity_firm_order_addr_default_tv;

    @ViewInject(R.id.activity_firm_order_goods_list_rl)
    private View activity_firm_order_goods_list_rl;

    @ViewInject(R.id.activity_firm_order_goods_rl)
    private View activity_firm_order_goods_rl;


    @ViewInject(R.id.activity_firm_order_addr_name_tv)
    private TextView activity_firm_order_addr_name_tv;

    @ViewInject(R.id.activity_firm_order_addr_cell_tv)
    private TextView activity_firm_order_addr_cell_tv;

    @ViewInject(R.id.activity_firm_order_addr_pro_tv)
    private TextView activity_firm_order_addr_pro_tv;

    @ViewInject(R.id.activity_firm_order_addr_detail_tv)
    private TextView activity_firm_order_addr_detail_tv;


    @ViewInject(R.id.activity_firm_order_goods_list_num_tv)
    private TextView activity_firm_order_goods_list_num_tv;

    @ViewInject(R.id.activity_firm_order_goods_list_pic_rv)
    private RecyclerView activity_firm_order_goods_list_pic_rv;


    @ViewInject(R.id.activity_firm_order_goods_count_tv)
    private TextView activity_firm_order_goods_count_tv;

    @ViewInject(R.id.activity_firm_order_goods_style_tv)
    private TextView activity_firm_order_goods_style_tv;

    @ViewInject(R.id.activity_firm_order_goods_price_tv)
    private TextView activity_firm_order_goods_price_tv;

    @ViewInject(R.id.activity_firm_order_goods_total_price_tv)
    private TextView activity_firm_order_goods_total_price_tv;

    @ViewInject(R.id.activity_firm_order_total_price_tv)
    private TextView activity_firm_order_total_price_tv;


    @ViewInject(R.id.activity_firm_order_goods_pic_iv)
    private android.widget.ImageView activity_firm_order_goods_pic_iv;

    @ViewInject(R.id.activity_firm_order_goods_name_tv)
    private TextView activity_firm_order_goods_name_tv;

    @ViewInject(R.id.activity_firm_order_carriage_tv)
    private TextView activity_firm_order_carriage_tv;
    private String userId;
    /**
     * Last list returned by initAddress; only its first entry is used.
     */
    private List<Address> addressList;
    /**
     * Stays null until an address is loaded or returned from another screen; placing an order
     * requires it to be non-null.
     */
    private Address address;
    private List<GoodsInfo> goodsInfoList;
    private GoodsInfo goodsInfo;
    /**
     * Sum of the quantities of all items, e.g. counts "2" and "3" give 5.
     */
    private int count=0;
    /**
     * Decimal text that first holds the subtotal from the Intent and then the subtotal plus
     * freight; both the order request and the payment screen read it.
     */
    private String orderPrice="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("确认订单");
        // Cached for placeOrder; initAddress reads the same preference again on its own.
        userId=PreferenceUtils.getStringPreference(this,"KEY_USER_ID","");
        // The goods must be shown first, because initGoods also starts the freight request that
        // needs orderPrice.
        initGoods();
        initAddress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add-address screen and the address-list screen both use request code 0, so they are
        // told apart only by the result code.
        if (requestCode == 0 && (resultCode == RESULT_OK || resultCode == 2)) {// 新加的地址为RESULT_OK，从地址列表选的为2
            Bundle bundle = data.getBundleExtra(AddrListActivity.FromAddrListActivity);
            // Without the Bundle the current address stays as it is.
            if(bundle==null){
                return;
            }
            address = (Address) bundle.getSerializable(AddrListActivity.FromAddrListActivity);
            // State "0" marks the default address and shows the default tag.
            if (address.getState().equals("0")) {
                activity_firm_order_addr_default_tv.setVisibility(View.VISIBLE);
            } else {
                activity_firm_order_addr_default_tv.setVisibility(View.GONE);
            }
            activity_firm_order_no_addr_ll.setVisibility(View.GONE);
            activity_firm_order_addr_rl.setVisibility(View.VISIBLE);

            activity_firm_order_addr_name_tv.setText(address.getName());
            activity_firm_order_addr_cell_tv.setText(address.getPhone());
            activity_firm_order_addr_pro_tv.setText(address.getCity_name());
            activity_firm_order_addr_detail_tv.setText(address.getAddress());

        }
        // Request 1 is the payment screen; a successful return closes this screen too.
        if(requestCode == 1&& resultCode == RESULT_OK){
            finish();
        }
    }

    private void initAddress() {
        // Asks for the user's saved addresses, identified only by the stored user id.
        RequestParams params = new RequestParams("https://api.shop.example/v1/api2.php" + "/area/areas?" +
                "normalid=" + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "FirmOrderActivity.initAddress.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                ResponseObject<List<Address>> obj = gson.fromJson(result, new TypeToken<ResponseObject<List<Address>>>() {
                }.getType());
                if (obj.getCode() == 0) {
                    addressList=obj.getResult();
                    // A null or empty list shows the "add address" prompt, and address stays null,
                    // so ordering stays blocked.
                    if (addressList==null||addressList.size()==0) {
                        activity_firm_order_addr_rl.setVisibility(View.GONE);
                        activity_firm_order_no_addr_ll.setVisibility(View.VISIBLE);
                    }else {
                        // The first entry becomes the selected address, with the same display
                        // rules as an address returned in onActivityResult.
                        address=addressList.get(0);
                        if (address.getState().equals("0")) {
                            activity_firm_order_addr_default_tv.setVisibility(View.VISIBLE);
                        } else {
                            activity_firm_order_addr_default_tv.setVisibility(View.GONE);
                        }
                        activity_firm_order_no_addr_ll.setVisibility(View.GONE);
                        activity_firm_order_addr_rl.setVisibility(View.VISIBLE);

                        activity_firm_order_addr_name_tv.setText(address.getName());
                        activity_firm_order_addr_cell_tv.setText(address.getPhone());
                        activity_firm_order_addr_pro_tv.setText(address.getCity_name());
                        activity_firm_order_addr_detail_tv.setText(address.getAddress());
                    }

                }
            }

            // A failed request leaves the address section as laid out and address unchanged.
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

    private void initGoods() {
        Bundle bundle = getIntent().getBundleExtra(GoodsInfoString);
        Object obg = bundle.getSerializable(GoodsInfoString);
        goodsInfoList = (List<GoodsInfo>) obg;
        goodsInfoList = (List<GoodsInfo>) getIntent().getBundleExtra(GoodsInfoString).getSerializable(GoodsInfoString);
        orderPrice=getIntent().getStringExtra(OrderPirce);
        // Each count is parsed as an int, so a non-numeric count throws NumberFormatException from
        // onCreate.
        for (int i=0;i<goodsInfoList.size();i++){
            count+=Integer.parseInt(goodsInfoList.get(i).getCount());
        }
        // Exactly one item gets the detailed row (picture, name, count, style, unit price). Any
        // other size, including an empty list, gets the horizontal picture strip with a total,
        // e.g. "共5件".
        if (goodsInfoList.size()==1){
            activity_firm_order_goods_list_rl.setVisibility(View.GONE);
            activity_firm_order_goods_rl.setVisibility(View.VISIBLE);
            // The picture path from the item is appended to the server base address. Loading and
            // error drawables cover the fetch, and the image is drawn with radius 10 and stretched
            // to fit.
            x.image().bind(activity_firm_order_goods_pic_iv, "https://api.shop.example/v1/"+goodsInfoList.get(0).getGoods_pic(), new ImageOptions.Builder().setRadius(10)
                    .setLoadingDrawableId(R.drawable.icon_pic_loading)
                    .setFailureDrawableId(R.drawable.icon_pic_error)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
            activity_firm_order_goods_name_tv.setText(goodsInfoList.get(0).getGoods_name());
            activity_firm_order_goods_count_tv.setText("数量：× " + goodsInfoList.get(0).getCount());
            // A null or empty style hides the style row instead of showing an empty label.
            if(goodsInfoList.get(0).getStyle()==null||goodsInfoList.get(0).getStyle().equals("")){
                activity_firm_order_goods_style_tv.setVisibility(View.GONE);
            }else {
                activity_firm_order_goods_style_tv.setText("规格：" + goodsInfoList.get(0).getStyle());
            }
            activity_firm_order_goods_price_tv.setText("单价：¥" + goodsInfoList.get(0).getPromote_price());
        }else {
            activity_firm_order_goods_rl.setVisibility(View.GONE);
            activity_firm_order_goods_list_rl.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            activity_firm_order_goods_list_pic_rv.setLayoutManager(linearLayoutManager);
            ImageAdapter imageAdapter = new ImageAdapter(this, goodsInfoList);
            activity_firm_order_goods_list_pic_rv.setAdapter(imageAdapter);
            activity_firm_order_goods_list_num_tv.setText("共"+count+"件");
        }
        // This shows the subtotal without freight; the grand total is filled in only by
        // carriagePrice.
        activity_firm_order_goods_total_price_tv.setText("¥" + orderPrice);
        carriagePrice();
    }

    private void carriagePrice() {
        // The freight is computed by the server from the subtotal; the reply's result is read as
        // an Integer.
        RequestParams params = new RequestParams("https://api.shop.example/v1/api2.php" + "/shoporder/freight?" +
                "price=" + orderPrice);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                ResponseObject<Integer> obj = gson.fromJson(result, new TypeToken<ResponseObject<Integer>>() {
                }.getType());
                if (obj.getCode() == 0) {
                    activity_firm_order_carriage_tv.setText("+ ¥"+String.valueOf(obj.getResult()));
                    // The amounts add in decimal, e.g. 25.80 + 10 gives "35.80".
                    orderPrice=new BigDecimal(orderPrice).add(new BigDecimal(obj.getResult())).toString();
                    // The total line is written only here, so if the freight request fails the
                    // total text keeps its layout value and orderPrice stays the subtotal.
                    activity_firm_order_total_price_tv.setText("合计：¥"+orderPrice);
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

    @Event({R.id.include_title_bar_back_iv, R.id.activity_firm_order_carriage_tv, R.id.activity_firm_order_place_order_tv, R.id.activity_firm_order_addr_rl, R.id.activity_firm_order_no_addr_ll})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                // Leaving asks for confirmation instead of closing at once.
                showDialog();
                break;
            case R.id.activity_firm_order_no_addr_ll:  //添加新地址
                Intent intent02 = new Intent(this, AddAddrActivity.class);
                startActivityForResult(intent02,0);
                break;
            case R.id.activity_firm_order_addr_rl:        //地址列表
                Intent intent01 = new Intent(this, AddrListActivity.class);
                startActivityForResult(intent01,0);
                break;
            case R.id.activity_firm_order_place_order_tv:
                // An order cannot be sent until initAddress or an address screen has set address.
                if(address==null){
                    Utils.showShort(this,"请先添加收货地址");
                }else {
                    placeOrder();
                }
                break;
        }
    }

    /**
     * The negative button only closes the dialog; the positive button also closes the order
     * screen.
     */
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("便宜不等人，请三思而行~");
        builder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去意已决", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    private void placeOrder() {
        try {
        // The name and the joined city and street text are URL-encoded. The user id, phone and
        // orderPrice are appended as they are. If anything inside this try block throws, the
        // exception is caught at the end and no request is sent.
        RequestParams params = new RequestParams("https://api.shop.example/v1/api2.php" + "/shoporder/goodsorder?" +
                "normalid=" +userId+
                "&receivename=" + URLEncoder.encode(address.getName(),"utf-8") +
                "&receivephone=" + address.getPhone() +
                "&receiveaddress=" + URLEncoder.encode((address.getCity_name()+address.getAddress()),"utf-8") +
                "&ordermoney=" + orderPrice);
            Gson gson=new GsonBuilder().create();
            // The whole goods list travels as JSON in the request body under "str", separate from
            // the query string.
            params.addBodyParameter("str",gson.toJson(goodsInfoList));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "FirmOrderActivity.placeOrder.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                ResponseObject<String> obj = gson.fromJson(result, new TypeToken<ResponseObject<String>>() {
                }.getType());
                // A success needs both code 0 and a non-null result, which is taken as the order
                // number passed to payment.
                if (obj.getCode() == 0&&obj.getResult()!=null) {
                    // The payment screen gets the order number and the final orderPrice; request
                    // code 1 lets onActivityResult close this screen after a successful payment.
                    Intent intent=new Intent(FirmOrderActivity.this, WXEntryActivity.class);
                    intent.putExtra("KEY_ORDER_NUM",obj.getResult());
                    intent.putExtra("KEY_ORDER_PRICE",orderPrice);
                    startActivityForResult(intent,1);
                }else {
                    // Any other reply shows the server's message as a toast and stays on this
                    // screen.
                    Toast.makeText(FirmOrderActivity.this,obj.getMsg(),Toast.LENGTH_SHORT).show();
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
        }catch (Exception e){
        }
    }
}

/*
 * Runs the screen where a user starts a delivery. A map finds the user once and fills in the
 * sending street. Taps open the address screens and the goods info screen for results, and a
 * three-column picker sets the pickup day, hour and quarter-hour. Results come back through
 * onActivityResult under request codes 0 to 3 and are stored in string fields that start empty.
 * The goods weight and value lists are fetched over HTTP in onCreate and passed to the goods info
 * screen as serializable objects. The reserve button checks the required fields with isEmpty and
 * forwards every value to the order screen. When that screen returns OK, this screen finishes too.
 */
package com.telrino.shunlufaandroid.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bigkoo.pickerview.OptionsPickerView;
import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsValue;
import com.telrino.shunlufaandroid.entity.GoodsWeight;
import com.telrino.shunlufaandroid.entity.ProvinceBean;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.Utils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as both the location listener and the map's location source, so the map's activate and
 * deactivate calls control the location client's lifetime.
 */
@ContentView(R.layout.activity_delivery)
public class DeliveryActivity extends BaseActivity implements AMapLocationListener, LocationSource {

    @ViewInject(R.id.include_title_bar_rl)
    private View include_title_bar_rl;
    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    //当前选择的是否为出发地址
    private boolean isSendAddr;

    //地图变量
    @ViewInject(R.id.activity_delivery_map_view)
    private MapView activity_delivery_map_view;
    /**
     * Taken once from the map view in onCreate and used later to move the camera to each location
     * fix.
     */
    private AMap aMap;

    //各项变量
    @ViewInject(R.id.activity_delivery_send_addr_tv)
    private TextView activity_delivery_send_addr_tv;
    @ViewInject(R.id.activity_delivery_receive_addr_tv)
    private TextView activity_delivery_receive_addr_tv;
    @ViewInject(R.id.activity_delivery_take_time_tv)
    private TextView activity_delivery_take_time_tv;
    @ViewInject(R.id.activity_delivery_goods_info_tv)
    private TextView activity_delivery_goods_info_tv;
    @ViewInject(R.id.activity_delivery_price_tv)
    private TextView activity_delivery_price_tv;
    @ViewInject(R.id.activity_delivery_goods_info_ll)
    private View activity_delivery_goods_info_ll;
    @ViewInject(R.id.activity_delivery_info_rl)
    private View activity_delivery_info_rl;
    //蒙版
    @ViewInject(R.id.vMasker)
    private View vMasker;

    //Intent键
    public static final String SendCityName = "com.telrino.shunlufaandroid.activity.SendCityName";
    /**
     * Keys for extras sent to the order screen; the goods values use literal keys shared with the
     * goods info screen instead.
     */
    public static final String SendAddr = "com.telrino.shunlufaandroid.activity.SendAddr";
    public static final String ReceiveCityName = "com.telrino.shunlufaandroid.activity.ReceiveCityName";
    public static final String ReceiveAddr = "com.telrino.shunlufaandroid.activity.ReceiveAddr";
    public static final String TakeTime = "com.telrino.shunlufaandroid.activity.TakeTime";
    /**
     * Also the key of the bundle that carries both response objects to the goods info screen;
     * GoodsValueList names the second entry inside that bundle.
     */
    public static final String GoodsWeightList = "com.telrino.shunlufaandroid.activity.GoodsWeightList";
    public static final String GoodsValueList = "com.telrino.shunlufaandroid.activity.GoodsValueList";

    //取值intent
    private Intent addrIntent;

    //数据
    private String sendCityName = "";
    /**
     * Each value starts as an empty string, which isEmpty reads as not yet chosen;
     * onActivityResult, the location callback and the picker overwrite them.
     */
    private String sendAddr = "";
    private String receiveCityName = "";
    private String receiveAddr = "";
    private String takeTime = "";
    private String goodsType = "";
    private String goodsweight = "";
    private String freight = "";
    private String goodsValue = "";
    private String insure = "";

    /**
     * Stays null until its HTTP request succeeds and is passed on as is to the goods info screen.
     */
    private ResponseObject<List<GoodsWeight>> goodsWeightListObj;
    private ResponseObject<List<GoodsValue>> goodsValueListObj;


    /**
     * Used by the picker listener: it holds the current date, gets the chosen day offset added,
     * and is replaced with a fresh instance after each pick so offsets never add up across picks.
     */
    private Calendar c;
    OptionsPickerView pvOptions;//从左到右依次是日、时、分

    /**
     * Parallel picker columns: entry i of the first list is a day, options2Items.get(i) holds that
     * day's hours, and options3Items.get(i).get(j) holds the quarter-hours for hour position j.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view needs every lifecycle call; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward the rest.
        activity_delivery_map_view.onCreate(savedInstanceState);// 此方法必须重写
        //显示动态权限提示对话框（权限暂取）
        showRequestPermissionAlertWindow();

        //地图实例
        if (aMap == null){
            aMap = activity_delivery_map_view.getMap();
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏定位按钮
            // 设置logo位置
            aMap.getUiSettings().setLogoPosition(2);
            //隐藏缩放按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // With this activity set as the location source, enabling my-location makes the map
            // call activate, which builds the client and asks for the first fix.
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }

        //实例intent
        addrIntent = new Intent(this, DeliveryAddrActivity.class);

        //初始化TextView监听器
        initTextView();

        include_title_bar_title_tv.setText("我要发货");
        // Builds the picker once, from the hour at the moment the screen is created.
        initTimeArrayData();

        // Both requests run asynchronously; their results land in fields that are read only when
        // the goods info screen opens.
        initGoodsWeight();

        initGoodsValue();
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_delivery_send_addr_tv, R.id.activity_delivery_receive_addr_tv,
            R.id.activity_delivery_take_time_tv, R.id.activity_delivery_goods_info_tv, R.id.activity_delivery_next_tv,
            R.id.activity_delivery_location_iv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv://点击返回
                finish();
                break;
            case R.id.activity_delivery_send_addr_tv://选择出发地址
                isSendAddr = true;
                // One intent is reused for both addresses, and each tap overwrites both extras
                // before launching, so nothing from the other choice carries over.
                addrIntent.putExtra(DeliveryAddrActivity.IsSendKey, isSendAddr);
                addrIntent.putExtra(DeliveryAddrActivity.ShowAddrKey, activity_delivery_send_addr_tv.getText().toString());
                // Request code 1 marks a sending address and 2 a receiving address in
                // onActivityResult.
                startActivityForResult(addrIntent, 1);
                break;
            case R.id.activity_delivery_receive_addr_tv://选择到达地址
                isSendAddr = false;
                addrIntent.putExtra(DeliveryAddrActivity.IsSendKey, isSendAddr);
                addrIntent.putExtra(DeliveryAddrActivity.ShowAddrKey, activity_delivery_receive_addr_tv.getText().toString());
                startActivityForResult(addrIntent, 2);
                break;
            case R.id.activity_delivery_take_time_tv://选择取货时间
                pvOptions.show();
                break;
            case R.id.activity_delivery_goods_info_tv://跳转货物信息
                Intent intent = new Intent(this, DeliveryGoodsInfoActivity.class);
                Bundle bundle = new Bundle();
                // Either object is still null if its request has not succeeded yet.
                bundle.putSerializable(GoodsWeightList,goodsWeightListObj);
                bundle.putSerializable(GoodsValueList,goodsValueListObj);
                // The bundle goes in under the GoodsWeightList key and holds both lists.
                intent.putExtra(GoodsWeightList, bundle);
                //传入当前已选参数
                intent.putExtra("com.telrino.shunlufaandroid.activity.GoodsType", goodsType);
                intent.putExtra("com.telrino.shunlufaandroid.activity.Goodsweight", goodsweight);
                intent.putExtra("com.telrino.shunlufaandroid.activity.Freight", freight);
                intent.putExtra("com.telrino.shunlufaandroid.activity.GoodsValue", goodsValue);
                intent.putExtra("com.telrino.shunlufaandroid.activity.Insure", insure);
                // Passes the current choices along; the new ones come back under request code 0
                // with the same literal keys.
                startActivityForResult(intent, 0);
                break;
            case R.id.activity_delivery_next_tv://点击预约
                // isEmpty shows a toast for the first missing field only, checking the sending
                // address, receiving address, time and goods type in that order.
                if (!isEmpty()) {
                    Intent nextIntent = new Intent(DeliveryActivity.this, PerfectLogOrderActivity.class);
                    //把参数传给下一个activity
                    nextIntent.putExtra(SendCityName, sendCityName);
                    nextIntent.putExtra(SendAddr, sendAddr);
                    nextIntent.putExtra(ReceiveCityName, receiveCityName);
                    nextIntent.putExtra(ReceiveAddr, receiveAddr);
                    nextIntent.putExtra(TakeTime, takeTime);
                    nextIntent.putExtra("com.telrino.shunlufaandroid.activity.GoodsType", goodsType);
                    nextIntent.putExtra("com.telrino.shunlufaandroid.activity.Goodsweight", goodsweight);
                    nextIntent.putExtra("com.telrino.shunlufaandroid.activity.Freight", freight);
                    nextIntent.putExtra("com.telrino.shunlufaandroid.activity.GoodsValue", goodsValue);
                    nextIntent.putExtra("com.telrino.shunlufaandroid.activity.Insure", insure);
                    // Request code 3: a RESULT_OK from the order screen finishes this activity
                    // too.
                    startActivityForResult(nextIntent, 3);//带返回参数的意图跳转
                }
                break;
            case R.id.activity_delivery_location_iv://点击自动获取位置
                // Reuses the one-shot client built in activate, so each tap asks for one new fix,
                // which again fills in the sending street.
                mlocationClient.startLocation();
                break;
        }
    }

    /**
     * Returns true after a toast at the first of four required values still empty. Weight,
     * freight, value and insurance are not checked here; onActivityResult sets them together with
     * the goods type.
     */
    private boolean isEmpty() {
        if (sendCityName.equals("")) {
            Toast.makeText(this, "请输入发件人地址", Toast.LENGTH_SHORT).show();
            return true;
        } else if (receiveCityName.equals("")) {
            Toast.makeText(this, "请输入收件人地址", Toast.LENGTH_SHORT).show();
            return true;
        } else if (takeTime.equals("")) {
            Toast.makeText(this, "请选择取货时间", Toast.LENGTH_SHORT).show();
            return true;
        } else if (goodsType.equals("")) {
            Toast.makeText(this, "请选择快件信息", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for coarse location through the permission helper. Both callbacks are empty, so the map
     * setup in onCreate goes on whatever the answer.
     */
    private void showRequestPermissionAlertWindow() {
        /*动态获取权限*/
        CheckPermission.from(this).setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)  //传入请求的权限，多个权限传数组
                .setRationaleConfirmText("已拒绝定位权限，不能使用地图及搜索功能，您可以进入“应用管理中心”修改“顺路发”权限。")     //提示消息
                .setDeniedMsg("已拒绝定位权限，不能使用地图及搜索功能，您可以进入“应用管理中心”修改“顺路发”权限。")   //拒绝权限时消息提示
                .setPermissionListener(new PermissionListener() {     //设置请求权限回调接口
                    @Override
                    public void permissionGranted() {
                    }

                    @Override
                    public void permissionDenied() {

                    }
                }).check();
    }

    private void initGoodsWeight() {
        // Posts with no parameters. Gson parses the JSON body through a TypeToken because the
        // generic list type is erased at runtime.
        RequestParams requestParams = new RequestParams("https://m.shipalong.example/app/api2.php/Logistics/goodsweight");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "DeliveryGoodsInfoActivity.initGoodsWeight.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                goodsWeightListObj = gson.fromJson(result, new TypeToken<ResponseObject<List<GoodsWeight>>>() {
                }.getType());
            }
            @Override
            public void onError(Throwable ex, boolean b) {
                // On failure the field stays null and only a short toast is shown.
                Utils.showShort(DeliveryActivity.this, "获取物品重量失败，请稍后重试");
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initGoodsValue() {
        // Same flow as initGoodsWeight, filling goodsValueListObj instead.
        RequestParams requestParams = new RequestParams("https://m.shipalong.example/app/api2.php/Logistics/goodsprice");
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "DeliveryGoodsInfoActivity.initGoodsValue.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                goodsValueListObj = gson.fromJson(result, new TypeToken<ResponseObject<List<GoodsValue>>>() {
                }.getType());
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                Utils.showShort(DeliveryActivity.this, "获取物品价值失败，请稍后重试");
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
     * 初始化TextView监听器
     * 当两者都不为空时, 显示“货物信息”
     */
    private void initTextView() {
        // Each watcher checks the other field, so the goods row appears after whichever address is
        // filled second; the row is only ever shown here, never hidden.
        activity_delivery_send_addr_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the other field because this watcher only sees its own text.
                if (!(activity_delivery_receive_addr_tv.getText().toString()).equals("")) {
                    if (activity_delivery_goods_info_ll.getVisibility() == View.GONE) {
                        activity_delivery_goods_info_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        activity_delivery_receive_addr_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!(activity_delivery_send_addr_tv.getText().toString()).equals("")) {
                    if (activity_delivery_goods_info_ll.getVisibility() == View.GONE) {
                        activity_delivery_goods_info_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /*
    * 地图定位
    * */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Keeps the map's listener for forwarding fixes; the client is built only while
        // mlocationClient is null, so repeated activation does not create a second one.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只是定位一次
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // Starts the first fix right away; in once-only mode the client delivers one result
            // per start.
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener makes onLocationChanged ignore late fixes, and nulling the client
        // lets a later activate build a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功回调信息，设置相关消息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are dropped once deactivate has cleared mListener.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Error code 0 means success. The street becomes both the shown sending address
                // and sendCityName, and setting the text fires the watcher that may reveal the
                // goods row.
                activity_delivery_send_addr_tv.setText(amapLocation.getStreet());
                sendCityName = amapLocation.getStreet();
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Moves the camera to the fix at zoom level 18, animated over 1000 ms.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        amapLocation.getLatitude(), amapLocation.getLongitude()),18), 1000, null);
            } else {
                // Failures are only logged; the sending address stays as it was.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
        * requestCode用来区分哪个Intent返回的
        * */
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled, so a cancelled return changes nothing.
            switch (requestCode) {
                case 1://出发地址选择完成
                    // The DetailAddrKey value is what gets sent onward, while the ShowAddrKey
                    // value is only displayed.
                    sendCityName = data.getStringExtra(DeliveryAddrActivity.DetailAddrKey);
                    activity_delivery_send_addr_tv.setText(data.getStringExtra(DeliveryAddrActivity.ShowAddrKey));
                    break;
                case 2:
                    receiveCityName = data.getStringExtra(DeliveryAddrActivity.DetailAddrKey);
                    activity_delivery_receive_addr_tv.setText(data.getStringExtra(DeliveryAddrActivity.ShowAddrKey));
                    break;
                case 3:
                // The order screen finished with OK, so this screen closes as well.
                finish();
                    break;
                case 0:
                    goodsType = data.getStringExtra("com.telrino.shunlufaandroid.activity.GoodsType");
                    goodsweight = data.getStringExtra("com.telrino.shunlufaandroid.activity.Goodsweight");
                    freight = data.getStringExtra("com.telrino.shunlufaandroid.activity.Freight");
                    goodsValue = data.getStringExtra("com.telrino.shunlufaandroid.activity.GoodsValue");
                    insure = data.getStringExtra("com.telrino.shunlufaandroid.activity.Insure");
                    // The summary joins type, weight and value with slashes.
                    activity_delivery_goods_info_tv.setText(goodsType + "/" + goodsweight+"/" + goodsValue);
                    // The estimated price is freight plus insurance, added in decimal. For
                    // example, "12.5" and "2" give "约14.5元". Both extras must therefore come back
                    // from the goods info screen as numeric strings.
                    activity_delivery_price_tv.setText("配送费用 约" + new BigDecimal(freight).add(new BigDecimal(insure)) + "元");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client, which holds this activity as its listener.
        deactivate();
        // The map view is destroyed after location updates have been stopped.
        activity_delivery_map_view.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view follows the activity lifecycle.
        activity_delivery_map_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_delivery_map_view.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activity_delivery_map_view.onSaveInstanceState(outState);
    }

    /*
    * 选择取货时间选择器
    * */

    private void initTimeArrayData() {
        // Fills the three parallel column lists, then sets up the picker and its selection
        // listener.
        pvOptions = new OptionsPickerView(DeliveryActivity.this);
        c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);

        // Before 18:00 today is offered; from 18:00 on, the first column starts at tomorrow.
        if (nowHour < 18) {
            options1Items.add(new ProvinceBean(0, "今天"));
            options1Items.add(new ProvinceBean(1, "明天"));
            options1Items.add(new ProvinceBean(2, "后天"));

            ArrayList<String> day = new ArrayList<>();
            // Today's hours start at the next full hour, or at 8 before 08:00, and end at 18. At
            // 10:20 this gives 11 to 18, eight entries; at 17:05 only 18 remains.
            for(int j = (nowHour >= 8) ? nowHour + 1 : 8; j < 19; j++){
                day.add(j + "");
            }
            options2Items.add(day);

            // Tomorrow and the day after get the full range from 8 to 18, eleven hours each.
            for (int i = 0; i < 2; i++) {//第二级
                ArrayList<String> hour = new ArrayList<>();
                for (int k = 8; k < 19; k++) {//遍历8点到18点的所有选项
                    hour.add(k + "");
                }
                options2Items.add(hour);
            }
            // The minute lists are the same for every hour, so indexing by hour position yields
            // the same four choices whatever the hour.
            for (int i = 0; i < 3; i++) {//数据量不大的情况下，可以采用历遍循环，挨个生成
                ArrayList<ArrayList<String>> minute1 = new ArrayList<>();
                for (int j = 8; j < 19; j++) {//每个小时的分钟选项
                    ArrayList<String> min = new ArrayList<>();
                    min.add("00");
                    min.add("15");
                    min.add("30");
                    min.add("45");
                    minute1.add(min);
                }
                options3Items.add(minute1);
            }
        } else {
            // From 18:00 only two days remain, so indices 0 and 1 mean tomorrow and the day after
            // here.
            options1Items.add(new ProvinceBean(0, "明天"));
            options1Items.add(new ProvinceBean(1, "后天"));

            for (int i = 0; i < 2; i++) {//第二级
                ArrayList<String> hour = new ArrayList<>();
                for (int k = 8; k < 19; k++) {//遍历8点到18点的所有选项
                    hour.add(k + "");
                }
                options2Items.add(hour);
            }
            for (int i = 0; i < 2; i++) {//数据量不大的情况下，可以采用历遍循环，挨个生成
                ArrayList<ArrayList<String>> minute1 = new ArrayList<>();
                for (int j = 8; j < 19; j++) {//每个小时的分钟选项
                    ArrayList<String> min = new ArrayList<>();
                    min.add("00");
                    min.add("15");
                    min.add("30");
                    min.add("45");
                    minute1.add(min);
                }
                options3Items.add(minute1);
            }
        }


        //三级联动效果
        pvOptions.setPicker(options1Items, options2Items, options3Items, true);
        //设置选择的三级单位
        pvOptions.setLabels("", "点", "分");
        pvOptions.setTitle("选择时间");//标题
        pvOptions.setCyclic(false, false, false);
        //设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);


        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

                // The day is found by its label, not its index, because index 0 means today before
                // 18:00 and tomorrow after.
                String dayTemp = options1Items.get(options1).getPickerViewText();
                if (dayTemp.equals("明天"))
                c.add(Calendar.DAY_OF_YEAR, 1);
                else if (dayTemp.equals("后天"))
                    c.add(Calendar.DAY_OF_YEAR, 2);

                // Example: at 10:00, picking 明天 with hour index 2 and minute index 1 reads "10"
                // from tomorrow's 8 to 18 list and "15", giving tomorrow's date followed by 10:15.
                takeTime = df.format(c.getTime()) + " " + options2Items.get(options1).get(option2) + ":" + options3Items.get(options1).get(option2).get(options3);
                activity_delivery_take_time_tv.setText(takeTime);
                try {//转码用于提交
                    // The field keeps the UTF-8 URL-encoded form, which is what isEmpty checks and
                    // the order screen receives; the readable form is only displayed.
                    takeTime = URLEncoder.encode(takeTime, "utf-8");
                } catch (Exception e) {

                }
                // Hides the masking view once a time is chosen.
                vMasker.setVisibility(View.GONE);
                // Resets the calendar so the next pick adds its offset to today again.
                c = Calendar.getInstance();
            }
        });
    }
}

/*
 * Shows one delivery order and lets the user act on it according to its numeric state. onCreate
 * reads the order passed in the intent. When its mark is "0", it reloads the full record from the
 * server by log id (initSendDetail). Otherwise it renders the passed object directly as a delivery
 * order (initDeliveryDetail). The action button opens payment, the pick-up check dialog or the
 * sign-off dialog. The pick-up check needs a photo, which flows from CameraProxy through
 * onActivityResult into onSuccess, where it is compressed before upload. The dialogs and network
 * callbacks share the code, alertDialog, hasPhoto and fileCropDir fields.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.CameraCore;
import com.telrino.shunlufaandroid.utils.CameraProxy;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.wxapi.WXEntryActivity;

import java.io.File;

import net.bither.util.NativeUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Receives camera results through CameraCore.CameraResult: cameraProxy calls onSuccess or onFail
 * after onActivityResult hands it the returned intent.
 */
@ContentView(R.layout.activity_delivery_detail)
public class DeliveryDetailActivity extends BaseActivity implements CameraCore.CameraResult {
    //common
    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    /**
     * Used twice as a key: the caller must put a Bundle under this extra name, and the
     * DeliveryOrder must be stored inside that Bundle as a Serializable under the same name.
     */
    public static final String DeliveryOrder = "DeliveryDetailActivity.DeliveryOrder";
    @ViewInject(R.id.activity_delivery_detail_state_tv)
    private TextView activity_delivery_detail_state_tv;
    @ViewInject(R.id.activity_delivery_detail_order_num_tv)
    private TextView activity_delivery_detail_order_num_tv;
    @ViewInject(R.id.activity_delivery_detail_send_name_tv)
    private TextView activity_delivery_detail_send_name_tv;
    @ViewInject(R.id.activity_delivery_detail_send_phone_tv)
    private TextView activity_delivery_detail_send_phone_tv;
    @ViewInject(R.id.activity_delivery_detail_send_addr_tv)
    private TextView activity_delivery_detail_send_addr_tv;
    @ViewInject(R.id.activity_delivery_detail_receive_name_tv)
    private TextView activity_delivery_detail_receive_name_tv;
    @ViewInject(R.id.activity_delivery_detail_receive_phone_tv)
    private TextView activity_delivery_detail_receive_phone_tv;
    @ViewInject(R.id.activity_delivery_detail_receive_addr_tv)
    private TextView activity_delivery_detail_receive_addr_tv;
    @ViewInject(R.id.activity_delivery_detail_take_time_tv)
    private TextView activity_delivery_detail_take_time_tv;
    @ViewInject(R.id.activity_delivery_detail_order_price_tv)
    private TextView activity_delivery_detail_order_price_tv;
    @ViewInject(R.id.activity_delivery_detail_note_tv)
    private TextView activity_delivery_detail_note_tv;
    @ViewInject(R.id.activity_delivery_detail_ok_tv)
    private TextView activity_delivery_detail_ok_tv;
    @ViewInject(R.id.activity_delivery_detail_identity_tv)
    private TextView activity_delivery_detail_identity_tv;
    @ViewInject(R.id.activity_delivery_detail_goods_type_tv)
    private TextView activity_delivery_detail_goods_type_tv;
    @ViewInject(R.id.activity_delivery_detail_goods_weight_tv)
    private TextView activity_delivery_detail_goods_weight_tv;
    @ViewInject(R.id.activity_delivery_detail_freight_tv)
    private TextView activity_delivery_detail_freight_tv;
    @ViewInject(R.id.activity_delivery_detail_goods_value_tv)
    private TextView activity_delivery_detail_goods_value_tv;
    @ViewInject(R.id.activity_delivery_detail_insure_tv)
    private TextView activity_delivery_detail_insure_tv;
    @ViewInject(R.id.activity_delivery_detail_courier_name_tv)
    private TextView activity_delivery_detail_courier_name_tv;
    @ViewInject(R.id.activity_delivery_detail_courier_phone_tv)
    private TextView activity_delivery_detail_courier_phone_tv;
    @ViewInject(R.id.activity_delivery_detail_take_code_tv)
    private TextView activity_delivery_detail_take_code_tv;
    @ViewInject(R.id.activity_delivery_detail_receive_code_tv)
    private TextView activity_delivery_detail_receive_code_tv;
    @ViewInject(R.id.activity_delivery_detail_order_info_rl)
    private View activity_delivery_detail_order_info_rl;
    @ViewInject(R.id.activity_delivery_detail_order_from_tv)
    private TextView activity_delivery_detail_order_from_tv;
    @ViewInject(R.id.activity_delivery_detail_order_time_tv)
    private TextView activity_delivery_detail_order_time_tv;
    @ViewInject(R.id.activity_delivery_detail_pay_way_tv)
    private TextView activity_delivery_detail_pay_way_tv;
    @ViewInject(R.id.activity_delivery_detail_pay_time_tv)
    private TextView activity_delivery_detail_pay_time_tv;

    /**
     * Starts as the object from the intent; initSendDetail replaces it with the server copy once
     * the request succeeds, so btnClick reads whichever copy is current when tapped.
     */
    private DeliveryOrder deliveryOrder;
    /**
     * Only set when mark is "0"; it is the log id that initSendDetail appends to its request.
     */
    private String orderId = "";
    /**
     * Holds the code typed into whichever dialog last submitted, and is read by takeGoods or
     * receiveGoods to build their query string, so it must be assigned before either request is
     * sent.
     */
    private String code = "";
    /**
     * Bound each time the pick-up dialog is inflated; onSuccess draws the compressed photo into
     * it, so a photo result is expected only while that dialog exists.
     */
    private ImageView goodsImageView;
    /**
     * Target folder for the compressed photo; onCreate creates it so NativeUtil can write there.
     */
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath() + "/atest/picture/";

    private static final int RESULT_CAMERA_ONLY = 100; // 只拍照
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
    /**
     * The app's external cache path, where the camera is asked to write temp.jpg before
     * compression.
     */
    private String fileDir = "";
    /**
     * Path of the compressed photo, set in onSuccess and uploaded as the pic part by takeGoods.
     */
    private String fileCropDir = "";
    /**
     * The most recently shown dialog; the success callbacks of takeGoods and receiveGoods dismiss
     * it before finishing.
     */
    private AlertDialog alertDialog;
    /**
     * Becomes true only after a photo has been compressed and shown; the pick-up dialog refuses to
     * submit while it is false.
     */
    private boolean hasPhoto = false;
    /**
     * Built in onCreate with this activity as both host and result listener, so it must exist
     * before the photo view is tapped or a result arrives.
     */
    private CameraProxy cameraProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("订单详情");

        // Reads the Serializable out of the nested Bundle; a missing extra or an object that is
        // not a DeliveryOrder fails here, before any view is filled.
        deliveryOrder = (DeliveryOrder) getIntent().getBundleExtra(DeliveryOrder).getSerializable(DeliveryOrder);
        // Mark "0" takes the server path, which also shows the order source, order time and
        // payment fields; any other mark renders the passed object as a delivery order and hides
        // that section.
        if (deliveryOrder.getMark().equals("0")) {
            orderId = deliveryOrder.getLog_id();
            initSendDetail();
        } else {
            initDeliveryDetail();
        }

        // The camera is told to write into this cache directory; the compressed copy goes to
        // externalStorageDirectory instead.
        fileDir = this.getExternalCacheDir().getPath();
        // mkdirs also creates missing parent folders, so the whole picture path exists before
        // compression writes into it.
        File tempFile = new File(externalStorageDirectory);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        cameraProxy = new CameraProxy(DeliveryDetailActivity.this, this);
    }

    /**
     * xUtils binds both the back arrow and the action button to this handler by view id.
     */
    @Event({R.id.include_title_bar_back_iv, R.id.activity_delivery_detail_ok_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_delivery_detail_ok_tv:
                // State must be a numeric string; 0 to 4 map to the same stages as the labels in
                // initSendDetail and initDeliveryDetail.
                switch (Integer.parseInt(deliveryOrder.getState())) {
                    // The button is only visible for state 0 on the server path, where it opens
                    // payment with the order number and price as extras.
                    case 0:
                        Intent intent = new Intent(this, WXEntryActivity.class);
                        intent.putExtra("KEY_ORDER_NUM", deliveryOrder.getLog_num());
                        intent.putExtra("KEY_ORDER_PRICE", deliveryOrder.getOrder_price());
                        startActivity(intent);
                        break;
                    // Orders still waiting to be grabbed take no action here.
                    case 1:
                        break;
                    case 2:
                        // State 2 is reached with the button shown only on the delivery path,
                        // where it is labelled for the goods check.
                        showTakeGoodsDialog();
                        break;
                    case 3:
                        // State 3 likewise comes from the delivery path, where the button is
                        // labelled for sign-off.
                        showReceiveDialog();
                        break;
                    case 4:
                        Utils.showShort(this, "评价");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Posts the log id and, on a success code, overwrites deliveryOrder and fills every field,
     * including courier, codes and payment rows that initDeliveryDetail leaves untouched.
     */
    private void initSendDetail() {
        RequestParams requestParams = new RequestParams("https://m.courier.example/v1/api2.php/order/logdetails?logid=" + orderId);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DeliveryDetailActivity.initDeliveryDetail.onSuccess: " + result);
                // The TypeToken keeps the generic argument so Gson builds a DeliveryOrder for
                // result instead of a generic map.
                ResponseObject<DeliveryOrder> responseObject = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<DeliveryOrder>>() {
                }.getType());
                // Code 0 is the success value; any other code shows the server message and leaves
                // the views blank.
                if (responseObject.getCode() == 0) {
                    // The server copy replaces the intent copy, so later button taps use the fresh
                    // state.
                    deliveryOrder = responseObject.getResult();
                    activity_delivery_detail_order_num_tv.setText("订单号：" + deliveryOrder.getLog_num());
                    switch (Integer.parseInt(deliveryOrder.getState())) {
                        case 0:
                            activity_delivery_detail_state_tv.setText("待支付");
                            // Only the unpaid state shows the action button on this path; other
                            // states leave it in its layout default.
                            activity_delivery_detail_ok_tv.setVisibility(View.VISIBLE);
                            activity_delivery_detail_ok_tv.setText("去支付");
                            break;
                        case 1:
                            activity_delivery_detail_state_tv.setText("待抢单");
                            break;
                        case 2:
                            activity_delivery_detail_state_tv.setText("待取货");
                            break;
                        case 3:
                            activity_delivery_detail_state_tv.setText("配送中");
                            break;
                        case 4:
                            activity_delivery_detail_state_tv.setText("已完成");
                            break;
                        default:
                            break;
                    }
                    activity_delivery_detail_send_name_tv.setText(deliveryOrder.getSend_name());
                    activity_delivery_detail_send_phone_tv.setText(deliveryOrder.getSend_phone());
                    activity_delivery_detail_send_addr_tv.setText(deliveryOrder.getSend_cityname() + " " + deliveryOrder.getSend_address());
                    activity_delivery_detail_receive_name_tv.setText(deliveryOrder.getReceive_name());
                    activity_delivery_detail_receive_phone_tv.setText(deliveryOrder.getReceive_phone());
                    activity_delivery_detail_receive_addr_tv.setText(deliveryOrder.getReceive_cityname() + " " + deliveryOrder.getReceive_address());
                    activity_delivery_detail_take_time_tv.setText(deliveryOrder.getTake_time());
                    activity_delivery_detail_order_price_tv.setText(deliveryOrder.getOrder_price() + "元");
                    activity_delivery_detail_note_tv.setText("备注：" + deliveryOrder.getNote());
                    activity_delivery_detail_goods_type_tv.setText(deliveryOrder.getGoods_type());
                    activity_delivery_detail_goods_weight_tv.setText(deliveryOrder.getGoods_weight() + "KG");
                    activity_delivery_detail_freight_tv.setText(deliveryOrder.getFreight() + "元");
                    activity_delivery_detail_goods_value_tv.setText(deliveryOrder.getGoods_value() + "元");
                    activity_delivery_detail_insure_tv.setText(deliveryOrder.getInsure() + "元");
                    activity_delivery_detail_courier_name_tv.setText(deliveryOrder.getHave_name());
                    activity_delivery_detail_courier_phone_tv.setText(deliveryOrder.getHave_phone());
                    activity_delivery_detail_take_code_tv.setText(deliveryOrder.getTake_code());
                    activity_delivery_detail_receive_code_tv.setText(deliveryOrder.getReceive_code());
                    activity_delivery_detail_order_from_tv.setText(deliveryOrder.getOrder_from());
                    activity_delivery_detail_order_time_tv.setText(deliveryOrder.getOrder_time());
                    activity_delivery_detail_pay_way_tv.setText(deliveryOrder.getPay_way());
                    activity_delivery_detail_pay_time_tv.setText(deliveryOrder.getPay_time());
                } else {
                    // The server's own msg is shown as is, so its wording comes from the backend.
                    Utils.showShort(DeliveryDetailActivity.this, responseObject.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures only toast; nothing is retried and the screen keeps
                // whatever it showed.
                Utils.showShort(DeliveryDetailActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fills the screen from the intent object without any request, so its values are only as fresh
     * as whatever the caller passed.
     */
    private void initDeliveryDetail() {
        // The order source, time and payment rows belong to the server path and are hidden here.
        activity_delivery_detail_order_info_rl.setVisibility(View.GONE);
        activity_delivery_detail_order_num_tv.setText("订单号：" + deliveryOrder.getLog_num());
        activity_delivery_detail_identity_tv.setText("送货单");
        // setCompoundDrawables draws nothing unless the drawable has bounds, hence the setBounds
        // call using its minimum size, for example 0,0,w,h.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_delivery_order);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        activity_delivery_detail_identity_tv.setCompoundDrawables(drawable, null, null, null);
        // On this path only states 2 and 3 expose the action button, matching the pick-up and
        // sign-off cases in btnClick.
        switch (Integer.parseInt(deliveryOrder.getState())) {
            case 0:
                activity_delivery_detail_state_tv.setText("待支付");
                break;
            case 1:
                activity_delivery_detail_state_tv.setText("待抢单");
                break;
            case 2:
                activity_delivery_detail_state_tv.setText("待取货");
                // State 2 shows the button that opens the pick-up check with a photo and code.
                activity_delivery_detail_ok_tv.setVisibility(View.VISIBLE);
                activity_delivery_detail_ok_tv.setText("验货");
                break;
            case 3:
                activity_delivery_detail_state_tv.setText("配送中");
                // State 3 shows the button that opens the sign-off code dialog.
                activity_delivery_detail_ok_tv.setVisibility(View.VISIBLE);
                activity_delivery_detail_ok_tv.setText("签收");
                break;
            case 4:
                activity_delivery_detail_state_tv.setText("已完成");
                break;
            default:
                break;
        }
        activity_delivery_detail_send_name_tv.setText(deliveryOrder.getSend_name());
        activity_delivery_detail_send_phone_tv.setText(deliveryOrder.getSend_phone());
        activity_delivery_detail_send_addr_tv.setText(deliveryOrder.getSend_cityname() + " " + deliveryOrder.getSend_address());
        activity_delivery_detail_receive_name_tv.setText(deliveryOrder.getReceive_name());
        activity_delivery_detail_receive_phone_tv.setText(deliveryOrder.getReceive_phone());
        activity_delivery_detail_receive_addr_tv.setText(deliveryOrder.getReceive_cityname() + " " + deliveryOrder.getReceive_address());
        activity_delivery_detail_take_time_tv.setText(deliveryOrder.getTake_time());
        activity_delivery_detail_order_price_tv.setText(deliveryOrder.getOrder_price());
        activity_delivery_detail_note_tv.setText("备注：" + deliveryOrder.getNote());

    }

    /**
     * Sends the log id and entered code as query parameters and the compressed photo as a
     * multipart file; on a success code it closes the dialog and the screen.
     */
    private void takeGoods() {
        RequestParams requestParams = new RequestParams("https://m.courier.example/v1/api2.php/order/takegoods?logid=" + deliveryOrder.getLog_id() + "&code=" + code);
        // Multipart mode is needed so the file in fileCropDir is sent as an upload part named pic
        // rather than as a form string.
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("pic", new File(fileCropDir));
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DeliveryDetailActivity.takeGoods.onSuccess: " + result);
                ResponseObject responseObject = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                // Only the code and msg fields are read, so the raw ResponseObject type is enough
                // here.
                if (responseObject.getCode() == 0) {
                    Utils.showShort(DeliveryDetailActivity.this, "验货成功");
                    // The dialog's positive button does not close it on its own, so it is
                    // dismissed here once the server accepts the check.
                    alertDialog.dismiss();
                    finish();
                } else {
                    Utils.showShort(DeliveryDetailActivity.this, responseObject.getMsg());
                }
            }

            // Failures are only logged; the dialog stays open so the user can submit again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "DeliveryDetailActivity.takeGoods.onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as takeGoods without a photo: log id and code go in the query, and a success code
     * dismisses the dialog and finishes.
     */
    private void receiveGoods() {
        RequestParams requestParams = new RequestParams("https://m.courier.example/v1/api2.php/order/receivegoods?logid=" + deliveryOrder.getLog_id() + "&code=" + code);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DeliveryDetailActivity.receiveGoods.onSuccess" + result);
                ResponseObject responseObject = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                // On a non-zero code the dialog stays open and the server message is shown,
                // letting the user fix the code and retry.
                if (responseObject.getCode() == 0) {
                    Utils.showShort(DeliveryDetailActivity.this, "签收成功");
                    alertDialog.dismiss();
                    finish();
                } else {
                    Utils.showShort(DeliveryDetailActivity.this, responseObject.getMsg());
                }
            }

            // Only logged; the dialog remains open for another attempt.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "DeliveryDetailActivity.receiveGoods.onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Builds the pick-up check dialog from a layout holding a code field and a photo view;
     * submission needs both a photo and a non-empty code.
     */
    private void showTakeGoodsDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_take_goods, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_take_goods_code_et);
        // Stored in a field because onSuccess runs later, after the camera returns, and must draw
        // into this view.
        goodsImageView = (ImageView) view.findViewById(R.id.dialog_take_goods_pic_iv);
        // Tapping the photo asks cameraProxy to shoot into the cache folder; the result comes back
        // through onActivityResult and then onSuccess.
        goodsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开摄像头拍照，并将图片保存在SD卡指定路径
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
            }
        });
        builder.setTitle("验货");
        // A null listener here lets the real listener be attached after show(), so a click no
        // longer dismisses the dialog automatically.
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setView(view);
        // Not cancelable, so only the cancel button or a successful request closes it.
        builder.setCancelable(false);
        // getButton returns the positive button only after the dialog is shown, which is why the
        // listener is attached after show().
        alertDialog = builder.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the shared field because takeGoods reads code rather than taking it as
                // an argument.
                code = editText.getText().toString();

                // The photo check comes first, so with neither a photo nor a code the photo
                // message appears.
                if (!hasPhoto) {
                    Toast.makeText(DeliveryDetailActivity.this, "未拍照，请先拍照", Toast.LENGTH_SHORT).show();
                } else if (code.equals("")) {
                    Toast.makeText(DeliveryDetailActivity.this, "未输入取货码，请先输入", Toast.LENGTH_SHORT).show();
                } else {
                    takeGoods();
                }
            }
        });

    }

    /**
     * Same pattern as the pick-up dialog but with only a code field, built in code rather than
     * inflated.
     */
    private void showReceiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setTitle("签收");
        final EditText editText = new EditText(this);
        // Adds 20 pixels of spacing on each side of the input inside the dialog.
        builder.setView(editText, 20, 20, 20, 20);
        // Replaces alertDialog, so the receiveGoods callback dismisses this dialog.
        alertDialog = builder.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Overrides the default click so an empty code keeps the dialog open with a toast instead
        // of closing it.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = editText.getText().toString();
                // Only an empty string is rejected; any other text is sent and checked by the
                // server.
                if (code.equals("")) {
                    Toast.makeText(DeliveryDetailActivity.this, "未输入取货码，请先输入", Toast.LENGTH_SHORT).show();
                } else {
                    receiveGoods();
                }
            }
        });
    }

    /**
     * Called by cameraProxy with the path of the shot photo; if no file exists there, nothing
     * changes and hasPhoto keeps its value.
     */
    @Override
    public void onSuccess(final String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            // Decoding and native compression run on a plain background thread; only the final
            // view update goes back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    // Every capture writes to the same target name, so a new photo replaces the
                    // previous compressed one.
                    final File file = new File(externalStorageDirectory + "/temp.jpg");
                    // Compress the captured photo off the UI thread, then show it
                    NativeUtil.compressBitmap(BitmapFactory.decodeFile(filePath), file.getPath());

                    // Views and the shared fields are updated on the UI thread, after compression
                    // has finished writing the file.
                    DeliveryDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting hasPhoto only after compression ensures the pick-up dialog
                            // never uploads a file that is still being written.
                            hasPhoto = true;
                            // This compressed copy, not the camera's original, is what takeGoods
                            // uploads.
                            fileCropDir = file.getPath();
                            Utils.showLog("file", "file.getPath(): " + fileCropDir);
                            goodsImageView.setImageBitmap(BitmapFactory.decodeFile(fileCropDir));
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * A failed capture is only printed; hasPhoto stays as it was, so the dialog keeps asking for a
     * photo.
     */
    @Override
    public void onFail(String message) {
        System.out.println("message = " + message);
    }

    /**
     * The camera result comes back here first and must reach cameraProxy for onSuccess or onFail
     * to be called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request and result code is passed through, leaving cameraProxy to decide which
        // results belong to it.
        cameraProxy.onResult(requestCode, resultCode, data);
    }
}

/*
 * Runs the courier registration form: the user picks a province, city and county, a delivery area,
 * three cropped photos and contact details, and then submits them to the server. The location
 * comes from an area list fetched on demand and walked through three chained dialogs; the delivery
 * area comes back from DeliveryAreaActivity through onActivityResult. Each photo is cropped
 * through cameraProxy, compressed on a worker thread, and its path is stored in path01 to path03.
 * Submitting runs hasEmpty() first, which validates the form and fills the encoded fields, and
 * then uploadFile(), which reads those fields; the two must run in that order.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.City;
import com.telrino.shunlufaandroid.entity.County;
import com.telrino.shunlufaandroid.entity.Location;
import com.telrino.shunlufaandroid.entity.Province;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.CameraCore;
import com.telrino.shunlufaandroid.utils.CameraProxy;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import net.bither.util.NativeUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is injected by xUtils. The class implements CameraCore.CameraResult, so its onSuccess
 * and onFail methods below receive the outcome of a photo request.
 */
@ContentView(R.layout.activity_become_courier)
public class BecomeCourierActivity extends BaseActivity implements CameraCore.CameraResult {

    public static final String AreaId = "com.telrino.shunlufaandroid.activity.AreaId";
    /**
     * AreaName is the extra key used both to send the current delivery-area text to
     * DeliveryAreaActivity and to read the chosen area back in onActivityResult.
     */
    public static final String AreaName = "com.telrino.shunlufaandroid.activity.AreaName";
    /**
     * This is the shared photo folder: the camera target and all three compressed slot files
     * (temp1.jpg to temp3.jpg) live here. It is evaluated once, when the activity object is built.
     */
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath() + "/atest" + "/picture" + "/";

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;//标题

    @ViewInject(R.id.activity_become_courier_real_name_et)
    private EditText activity_become_courier_real_name_et;//真实姓名
    @ViewInject(R.id.activity_become_courier_id_num_et)
    private EditText activity_become_courier_id_num_et;//身份证号码
    @ViewInject(R.id.activity_become_courier_delivery_area_tv)
    private TextView activity_become_courier_delivery_area_tv;//配送区域
    @ViewInject(R.id.activity_become_courier_photo_01_iv)
    private ImageView activity_become_courier_photo_01_iv;//照片1
    @ViewInject(R.id.activity_become_courier_photo_02_iv)
    private ImageView activity_become_courier_photo_02_iv;//照片2
    @ViewInject(R.id.activity_become_courier_photo_03_iv)
    private ImageView activity_become_courier_photo_03_iv;//照片3
    @ViewInject(R.id.activity_become_courier_contact_name_et)
    private EditText activity_become_courier_contact_name_et;//紧急联系人
    @ViewInject(R.id.activity_become_courier_contact_phone_num_et)
    private EditText activity_become_courier_contact_phone_num_et;//紧急联系人电话
    @ViewInject(R.id.activity_become_courier_invite_people_et)
    private EditText activity_become_courier_invite_people_et;//推荐人
    @ViewInject(R.id.activity_become_courier_choose_pro_city_tv)
    private TextView activity_become_courier_choose_pro_city_tv;//选择所在城市
    @ViewInject(R.id.activity_become_courier_contact_iv)
    private ImageView activity_become_courier_contact_iv;//联系客服
    @ViewInject(R.id.activity_become_courier_pegistration_agreement_tv)
    private TextView activity_become_courier_pegistration_agreement_tv;//注册协议
    @ViewInject(R.id.activity_become_courier_agree_cb)
    private CheckBox activity_become_courier_agree_cb;//同意协议
    @ViewInject(R.id.activity_become_courier_submit_tv)
    private TextView activity_become_courier_submit_tv;//确定

    /**
     * This is read from preferences in onCreate and sent as normalid; it stays empty if no user id
     * is stored.
     */
    private String userId = "";
    /**
     * These stay empty until the compressed image for slot 1, 2 or 3 has been written and shown;
     * hasEmpty() rejects the submit while any of them is empty.
     */
    private String path01 = "";
    private String path02 = "";
    private String path03 = "";
    private String areaName = "";//配送区域
    private String encodedAreaName = "";//编码后的配送区域，用于提交

    /**
     * These fields hold URL-encoded values, not the raw text: hasEmpty() fills them and
     * uploadFile() pastes them into the query string.
     */
    private String name = "";//真实姓名
    private String ident = "";//身份证号码
    private String contacts = "";//紧急联系人
    private String conphone = "";//紧急联系人电话
    private String cityname = "";//所在地区

    private String fileDir = ""; //存放拍照图片的文件夹
    /**
     * The value is 1, 2 or 3 after a photo slot is tapped, and -1 before that; with -1, onSuccess
     * compresses nothing.
     */
    private int whitch = -1;//裁剪后需要放入imageview里面去，用whitch作为一个标记，以此来判断是从哪启动的activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("快递员认证");
        // If no user id is stored, the empty default is used and the upload still goes ahead with
        // an empty normalid.
        userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");

        fileDir = externalStorageDirectory;
        File tempFile = new File(externalStorageDirectory);
        // The folder is created up front so that the camera target and the compressed slot files
        // have a place to be written.
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // The crop result must still be forwarded through cameraProxy.onResult in onActivityResult
        // below.
        cameraProxy = new CameraProxy(this, this);

        // The agreement box gates the submit button: checking it makes submit clickable and orange
        // with white text, and unchecking it makes submit unclickable and grey with black text.
        activity_become_courier_agree_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activity_become_courier_submit_tv.setClickable(true);
                    activity_become_courier_submit_tv.setBackgroundResource(R.color.orange_btn_color);
                    activity_become_courier_submit_tv.setTextColor(Color.WHITE);
                } else {
                    activity_become_courier_submit_tv.setClickable(false);
                    activity_become_courier_submit_tv.setBackgroundResource(R.color.div_gray);
                    activity_become_courier_submit_tv.setTextColor(Color.BLACK);
                }
            }
        });
        // The injected click listener has made submit clickable; the unchecked box of the layout
        // decides.
        activity_become_courier_submit_tv.setClickable(activity_become_courier_agree_cb.isChecked());
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_become_courier_photo_01_iv, R.id.activity_become_courier_photo_02_iv, R.id.activity_become_courier_photo_03_iv, R.id.activity_become_courier_pegistration_agreement_tv, R.id.activity_become_courier_submit_tv, R.id.activity_become_courier_delivery_area_tv, R.id.activity_become_courier_choose_pro_city_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_become_courier_photo_01_iv:
                // Each slot records its number and preview view before the camera starts;
                // onSuccess copies both when the crop comes back.
                whitch = 1;
                photoImageView = activity_become_courier_photo_01_iv;
                // All three slots share one temporary capture file, which is safe because each
                // compressed result goes to its own slot file.
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_courier_photo_02_iv:
                whitch = 2;
                photoImageView = activity_become_courier_photo_02_iv;
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_courier_photo_03_iv:
                whitch = 3;
                photoImageView = activity_become_courier_photo_03_iv;
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_courier_choose_pro_city_tv: {
                // Every tap fetches the area list again and restarts the province dialog chain.
                initProCity();
                break;
            }
            case R.id.activity_become_courier_delivery_area_tv: {
                // county is non-null only after the whole province, city and county chain has
                // finished, so a partial pick still shows this toast.
                if (county == null) {
                    Toast.makeText(BecomeCourierActivity.this, "请先选择您所在城市", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, DeliveryAreaActivity.class);
                    // The county is passed as a Serializable inside a Bundle. The current
                    // delivery-area text goes along too, so the next screen can see the earlier
                    // choice.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(DeliveryAreaActivity.County, county);
                    intent.putExtra(DeliveryAreaActivity.County, bundle);

                    intent.putExtra(AreaName, activity_become_courier_delivery_area_tv.getText().toString());
                    startActivityForResult(intent, 4);
                }
                break;
            }
            case R.id.activity_become_courier_pegistration_agreement_tv: {
                intent = new Intent(this, AgreementActivity.class);
                // The value 2 is sent under KEY_AGREEMENT; AgreementActivity reads it.
                intent.putExtra(AgreementActivity.KEY_AGREEMENT, 2);
                startActivity(intent);
                break;
            }
            case R.id.activity_become_courier_submit_tv: {
                // hasEmpty() also encodes and stores the field values, so it must run before
                // uploadFile(), which reads them.
                if (!hasEmpty()) {
                    uploadFile();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled crop or a cancelled area pick changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4://获取下层页面传过来的配送区域
                    // With request 4, the area text is stored raw here and is encoded later in
                    // hasEmpty().
                    areaName = data.getStringExtra(AreaName);
                    activity_become_courier_delivery_area_tv.setText(areaName);
                    break;
            }
            // Every OK result, request 4 included, is forwarded to cameraProxy so that it can
            // finish a camera or crop step.
            cameraProxy.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * 非空验证
     */
    private boolean hasEmpty() {
        // The checks run in form order. The first failing one shows its toast and returns true,
        // which blocks the upload. An exception from encoding or from a null lookup also returns
        // true, but shows no toast.
        try {
            if (county == null) {
                Toast.makeText(this, "请选择您所在城市！", Toast.LENGTH_SHORT).show();
                return true;
            }
            // A non-null county implies that province and city are non-null, because a province
            // pick clears both and county is set only after a city. The three names are joined
            // with no separator before encoding.
            cityname = URLEncoder.encode(province.getName() + city.getName() + county.getName(), "utf-8");
            // Encoding an empty string gives an empty string, so these checks catch blank fields.
            // Whitespace alone is not caught: a single space encodes to "+" and passes.
            name = URLEncoder.encode(activity_become_courier_real_name_et.getText().toString(), "utf-8");
            if (name.equals("")) {
                Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
                return true;
            }
            ident = URLEncoder.encode(activity_become_courier_id_num_et.getText().toString(), "utf-8");
            if (ident.equals("")) {
                Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
                return true;
            }
            // A path is set only once compression has finished on the UI thread, so an early
            // submit fails here even if the camera has already returned.
            if (path01.equals("")) {
                Toast.makeText(this, "请上传手持身份证照片！", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (path02.equals("")) {
                Toast.makeText(this, "请上传身份证正面照片！", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (path03.equals("")) {
                Toast.makeText(this, "请上传身份证背面照片！", Toast.LENGTH_SHORT).show();
                return true;
            }
            // areaName stays empty until DeliveryAreaActivity returns an area with RESULT_OK.
            encodedAreaName = URLEncoder.encode(areaName, "utf-8");
            if (encodedAreaName.equals("")) {
                Toast.makeText(this, "配送区域不能为空！", Toast.LENGTH_SHORT).show();
                return true;
            }
            contacts = URLEncoder.encode(activity_become_courier_contact_name_et.getText().toString(), "utf-8");
            if (contacts.equals("")) {
                Toast.makeText(this, "紧急联系人不能为空！", Toast.LENGTH_SHORT).show();
                return true;
            }
            conphone = URLEncoder.encode(activity_become_courier_contact_phone_num_et.getText().toString(), "utf-8");
            if (conphone.equals("")) {
                Toast.makeText(this, "紧急联系人电话不能为空！", Toast.LENGTH_SHORT).show();
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * 文件上传
     */
    private void uploadFile() {
        // cityid is the three ids joined by commas, for example "3,45,678". The text values are
        // inserted as hasEmpty() left them, encoded.
        RequestParams params = new RequestParams("https://courier.example/api2.php/register/sender?normalid=" + userId + "&realname=" + name + "&ident=" + ident + "&cityid=" + province.getId() + "," + city.getId() + "," + county.getId() + "&cityname=" + cityname + "&contacts=" + contacts + "&conphone=" + conphone + "&areaname=" + encodedAreaName);
        // The three compressed files travel as multipart body parts named pic01, pic02 and pic03,
        // while the text fields stay in the URL.
        params.setMultipart(true);
        params.addBodyParameter("pic01", new File(path01));
        params.addBodyParameter("pic02", new File(path02));
        params.addBodyParameter("pic03", new File(path03));

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "BecomeCourierActivity.uploadFile.onSuccess：" + result);
                ResponseObject obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                // A code of 0 counts as success and closes the form; any other code shows the
                // server's msg and keeps the form open so it can be edited.
                if (obj.getCode() == 0) {
                    Toast.makeText(BecomeCourierActivity.this, "您的信息已提交，请耐心等待~", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(BecomeCourierActivity.this, obj.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The user is told, and can tap submit again.
                Log.d("x.http()", "BecomeCourierActivity.uploadFile.onError：" + ex.getMessage() + "---" + isOnCallback);
                Toast.makeText(BecomeCourierActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * cameraProxy is created in onCreate, and photoImageView is the preview of the slot most
     * recently tapped.
     */
    private CameraProxy cameraProxy;
    private Intent intent;
    private ImageView photoImageView;

    /**
     * obj holds the last area response; its result's province list feeds the dialogs.
     */
    private ResponseObject<Location> obj;
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;
    /**
     * These are the current location choice. They are filled in order, province first and county
     * last, and a new province pick clears city and county.
     */
    private Province province;
    private City city;
    private County county;

    /**
     * 获取省市县区域数据
     */
    private void initProCity() {
        RequestParams params = new RequestParams("https://courier.example/api2.php/area");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "BecomeCourierActivity.initProCity.onSuccess: " + result);
                // The whole province, city and county tree arrives in one response, so the later
                // dialogs need no further requests.
                obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<Location>>() {
                }.getType());
                provinceList = obj.getResult().getPro();
                // An empty or missing province list ends the flow quietly, with no dialog and no
                // toast.
                if (provinceList == null || provinceList.size() == 0) {
                    return;
                }
                showProDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BecomeCourierActivity.this, "获取城市失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择省份：");
        // The label array follows the list order, so the which index of a click picks the matching
        // Province.
        final String[] proStrs = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            proStrs[i] = provinceList.get(i).getName();
        }
        builder.setItems(proStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The province is replaced immediately, and city, county and the shown location
                // are cleared until the user picks new ones further down the chain.
                province = provinceList.get(which);
                city = null;
                county = null;
                activity_become_courier_choose_pro_city_tv.setText("");
                cityList = province.getCity();
                // A province with no cities ends the chain, so county stays null.
                if (cityList == null || cityList.size() == 0) {
                    return;
                }
                // The next dialog reads cityList, which was set just above from the chosen
                // province.
                showCityDialog();
            }
        });
        builder.show();
    }

    private void showCityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择城市：");
        // This is built the same way as the province labels; cityList must already be set by the
        // province click.
        final String[] cityStrs = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            cityStrs[i] = cityList.get(i).getName();
        }
        builder.setItems(cityStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // county is not cleared here because the province pick that leads to this dialog
                // has already cleared it.
                city = cityList.get(which);
                countyList = city.getCounty();
                // A city with no counties ends the chain, leaving county null and the location
                // text empty, so both the delivery area and the submit stay blocked.
                if (countyList == null || countyList.size() == 0) {
                    return;
                }
                showCountyDialog();
            }
        });
        builder.show();
    }

    private void showCountyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择县区：");
        // countyList was set by the city click just before this dialog opened.
        final String[] countyStrs = new String[countyList.size()];
        for (int i = 0; i < countyList.size(); i++) {
            countyStrs[i] = countyList.get(i).getName();
        }
        builder.setItems(countyStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This is the only place county is set and the location text is written. The text
                // uses spaces between the names, while cityname in hasEmpty() joins them without
                // spaces.
                county = countyList.get(which);
                activity_become_courier_choose_pro_city_tv.setText(province.getName() + " " + city.getName() + " " + county.getName());
            }
        });
        builder.show();
    }

    @Override
    public void onSuccess(final String filePath) {
        Utils.showLog("filePath", "filePath: " + filePath);
        final File file2 = new File(filePath);
        // If the reported file does not exist, the slot keeps its earlier path and preview.
        if (file2.exists()) {
            // The slot and its preview are taken now, so tapping another slot before the worker
            // below finishes cannot send the image there.
            final int slot = whitch;
            final ImageView imageView = photoImageView;
            // Decoding and compression run on a plain worker thread so that the UI thread is not
            // blocked.
            new Thread() {
                @Override
                public void run() {
                    // Only slots 1 to 3 are handled, so with the initial -1 the thread ends
                    // without doing anything.
                    switch (slot) {
                        case 1:
                            final File file1 = new File(externalStorageDirectory + "/temp1.jpg");
                            // Each slot writes to its own fixed file, so retaking slot 1
                            // overwrites temp1.jpg and leaves the other slots' files alone.
                            NativeUtil.compressBitmap(BitmapFactory.decodeFile(filePath), file1.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The path is the slot's own file, whenever this runnable
                                    // runs on the UI thread.
                                    path01 = file1.getPath();
                                    Utils.showLog("filePath01", "file.getPath(): " + path01);
                                    imageView.setImageBitmap(BitmapFactory.decodeFile(path01));
                                }
                            });
                            break;
                        case 2:
                            // This file2 is a new local inside run(); it shadows the outer file2,
                            // which holds the crop result, and names slot 2's output.
                            final File file2 = new File(externalStorageDirectory + "/temp2.jpg");
                            NativeUtil.compressBitmap(BitmapFactory.decodeFile(filePath), file2.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path02 = file2.getPath();
                                    Utils.showLog("filePath02", "file.getPath(): " + path02);
                                    imageView.setImageBitmap(BitmapFactory.decodeFile(path02));
                                }
                            });
                            break;
                        case 3:
                            final File file3 = new File(externalStorageDirectory + "/temp3.jpg");
                            NativeUtil.compressBitmap(BitmapFactory.decodeFile(filePath), file3.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path03 = file3.getPath();
                                    Utils.showLog("filePath03", "file.getPath(): " + path03);
                                    imageView.setImageBitmap(BitmapFactory.decodeFile(path03));
                                }
                            });
                            break;
                    }
                }
            }.start();
        }
    }

    @Override
    public void onFail(String message) {
        // A failed photo request is only printed to standard output; the slot keeps its earlier
        // path, so the user has to tap it again.
        System.out.println("message = " + message);
    }
}

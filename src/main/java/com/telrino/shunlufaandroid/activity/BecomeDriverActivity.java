/*
 * Lets a user apply to register as a driver: they enter personal and vehicle details, pick a
 * province, city and county through chained dialogs, and take four photos. Area data is fetched
 * from the server each time the city row is tapped, and the three dialogs fill the province, city
 * and county fields in turn. Each photo slot records which slot is pending, starts the camera
 * through CameraProxy, and gets the result back in onSuccess. There the image is compressed on a
 * worker thread and its file path is stored on the UI thread. On submit, hasEmpty validates and
 * URL-encodes every text field into member strings, and uploadFile then sends those strings and
 * the four photo files in one multipart POST.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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
import com.telrino.shunlufaandroid.entity.Town;
import com.telrino.shunlufaandroid.entity.Village;
import com.telrino.shunlufaandroid.utils.CameraCore;
import com.telrino.shunlufaandroid.utils.CameraProxy;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import net.bither.util.NativeUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 成为司机Activity(司机认证)
 *
 */
@ContentView(R.layout.activity_become_driver)
public class BecomeDriverActivity extends BaseActivity implements
        CameraCore.CameraResult {
    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;// 顶部标题
    /**
     * 省市区
     */
    private ResponseObject<Location> obj;
    /**
     * Lists from the most recent area fetch; the dialogs index into these with the tapped
     * position, so they must not change while a dialog is open.
     */
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;
    private List<Town> townList;
    private List<Village> villageList;
    /**
     * The current location choice. Validation only looks at county being non-null, which is only
     * true once the full province, city and county chain has been completed.
     */
    private Province province;
    private City city;
    private County county;
    private Town town;
    private Village village;
    private String areaId = "";
    private String areaName = "";
    /**
     * 用户ID
     */
    private String userId = "";

    @ViewInject(R.id.activity_become_driver_real_name_et)
    private EditText activity_become_driver_real_name_et;//真实姓名
    /**
     * Holds the URL-encoded real name written by hasEmpty, not the raw text; uploadFile puts it
     * into the query string unchanged, and the other encoded text fields below work the same way.
     */
    private String name = "";

    @ViewInject(R.id.activity_become_driver_id_num_et)
    private EditText activity_become_driver_id_num_et;//身份证号
    private String ident = "";

    @ViewInject(R.id.activity_become_driver_contact_name_et)
    private EditText activity_become_driver_contact_name_et;//紧急联系人
    private String contacts = "";

    @ViewInject(R.id.activity_become_driver_contact_phone_num_et)
    private EditText activity_become_driver_contact_phone_num_et;//紧急联系人电话
    private String conphone = "";

    @ViewInject(R.id.activity_become_driver_car_register_tv)
    private TextView activity_become_driver_car_register_tv;//车辆注册时间
    private String car_register = "";

    @ViewInject(R.id.activity_become_driver_invite_people_et)
    private EditText activity_become_driver_invite_people_et;//邀请人

    @ViewInject(R.id.activity_become_driver_pegistration_agreement_tv)
    private TextView activity_become_driver_pegistration_agreement_tv;//《注册协议》

    @ViewInject(R.id.activity_become_driver_photo_01_iv)
    private ImageView activity_become_driver_photo_01_iv;//手持身份证
    /**
     * Path of the compressed photo for slot 1, empty until a photo has been taken and compressed;
     * hasEmpty refuses to submit while it is empty, and the other three paths follow the same rule
     * for their slots.
     */
    private String path01 = "";

    @ViewInject(R.id.activity_become_driver_photo_02_iv)
    private ImageView activity_become_driver_photo_02_iv;//身份证正面
    private String path02 = "";

    @ViewInject(R.id.activity_become_driver_photo_03_iv)
    private ImageView activity_become_driver_photo_03_iv;//身份证反面
    private String path03 = "";

    @ViewInject(R.id.activity_become_driver_photo_04_iv)
    private ImageView activity_become_driver_photo_04_iv;//驾驶证照片
    private String path04 = "";

    @ViewInject(R.id.activity_become_driver_choose_pro_city_tv)
    private TextView activity_become_driver_choose_pro_city_tv;//所在城市
    private String cityname = "";

    @ViewInject(R.id.activity_become_driver_carid_tv)
    private TextView activity_become_driver_carid_tv;//车牌号
    private String carid = "";

    @ViewInject(R.id.activity_become_driver_car_have_tv)
    private TextView activity_become_driver_car_have_tv;//车辆所有人
    private String car_have = "";

    @ViewInject(R.id.activity_become_driver_cartype_tv)
    private TextView activity_become_driver_cartype_tv;//车型
    private String cartype = "";

    @ViewInject(R.id.activity_become_driver_first_date_tv)
    private TextView activity_become_driver_first_date_tv;//驾驶证领取时间
    private String first_date = "";

    @ViewInject(R.id.activity_become_driver_agree_cb)
    private CheckBox activity_become_driver_agree_cb;//同意注册协议
    @ViewInject(R.id.activity_become_driver_submit_tv)
    private TextView activity_become_driver_submit_tv;//确认提交
    @ViewInject(R.id.activity_become_driver_contact_iv)
    private ImageView activity_become_driver_contact_iv;//通讯录

    /**
     * 照相机加载类
     */
    private CameraProxy cameraProxy;
    /**
     * Base folder for the camera's temporary file and the four compressed photo files; it ends
     * with a slash, and onCreate creates it if it does not exist.
     */
    private final String externalStorageDirectory = Environment
            .getExternalStorageDirectory().getPath() + "/atest/picture/";
    /**
     * Folder passed to the camera as the location of its temporary capture file; it is set from
     * externalStorageDirectory in onCreate.
     */
    private String fileDir = "";
    /**
     * 获取图片并显示的控件
     */
    private ImageView photoImageView;
    /**
     * Pending photo slot, set by btnClick just before the camera starts; with the initial -1,
     * onSuccess matches no case and stores nothing.
     */
    private int whitch = -1;// 1:手持身份证照片；2：身份证正面照片；3：身份证反面照片；4:驾驶证照片

    private Intent intent;

    /**
     * The user id read here is sent later as the normalid query value; if nothing is stored under
     * KEY_USER_ID it is an empty string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("司机认证");
        userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");
        fileDir = externalStorageDirectory;
        // Creating the folder before any capture starts means the camera and the compressor have a
        // directory to write temp.jpg and temp1 to temp4.jpg into.
        File tempFile = new File(externalStorageDirectory);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // The activity is both the host and the CameraResult listener, so captured photos arrive
        // in this class's onSuccess and onFail.
        cameraProxy = new CameraProxy(this, this);

        // The submit view's clickability and colours follow the agreement checkbox. Its initial
        // colours come from the layout (unchecked); its clickability is set below, because the
        // injected click listener has made it clickable.
        activity_become_driver_agree_cb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            activity_become_driver_submit_tv.setClickable(true);
                            activity_become_driver_submit_tv
                                    .setBackgroundResource(R.color.orange_btn_color);
                            activity_become_driver_submit_tv
                                    .setTextColor(Color.WHITE);
                        } else {
                            activity_become_driver_submit_tv.setClickable(false);
                            activity_become_driver_submit_tv
                                    .setBackgroundResource(R.color.div_gray);
                            activity_become_driver_submit_tv
                                    .setTextColor(Color.BLACK);
                        }
                    }
                });
        activity_become_driver_submit_tv.setClickable(activity_become_driver_agree_cb.isChecked());
    }

    /**
     * xUtils routes clicks on every listed id here; the agreement checkbox and the contact image
     * are not listed, so tapping them does not reach this method.
     */
    @Event({R.id.include_title_bar_back_iv,
            R.id.activity_become_driver_choose_pro_city_tv,
            R.id.activity_become_driver_photo_01_iv,
            R.id.activity_become_driver_photo_02_iv,
            R.id.activity_become_driver_photo_03_iv,
            R.id.activity_become_driver_photo_04_iv,
            R.id.activity_become_driver_pegistration_agreement_tv,
            R.id.activity_become_driver_submit_tv, R.id.activity_become_driver_first_date_tv, R.id.activity_become_driver_car_register_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            // The area list is fetched again on every tap, and the dialogs only appear after the
            // network reply arrives.
            case R.id.activity_become_driver_choose_pro_city_tv:
                initProCity();
                break;
            case R.id.activity_become_driver_first_date_tv:
                getDateDialog(activity_become_driver_first_date_tv);
                break;
            case R.id.activity_become_driver_car_register_tv:
                getDateDialog(activity_become_driver_car_register_tv);
                break;
            case R.id.activity_become_driver_photo_01_iv:
                whitch = 1;
                photoImageView = activity_become_driver_photo_01_iv;
                // whitch and photoImageView must be set before the camera starts. The result
                // callback uses them to decide which path field and preview to fill.
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_driver_photo_02_iv:
                whitch = 2;
                photoImageView = activity_become_driver_photo_02_iv;
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_driver_photo_03_iv:
                whitch = 3;
                photoImageView = activity_become_driver_photo_03_iv;
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            case R.id.activity_become_driver_photo_04_iv:
                whitch = 4;
                photoImageView = activity_become_driver_photo_04_iv;
                cameraProxy.getPhoto2CameraCrop(fileDir + "/temp.jpg");
                break;
            // Opens the agreement screen, passing the value 3 under
            // AgreementActivity.KEY_AGREEMENT.
            case R.id.activity_become_driver_pegistration_agreement_tv: {
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra(AgreementActivity.KEY_AGREEMENT, 3);
                startActivity(intent);
                break;
            }
            case R.id.activity_become_driver_submit_tv:
                // hasEmpty must run first, because it fills the encoded fields that uploadFile
                // reads; a true result (a missing field or an exception) means nothing is sent.
                if (!hasEmpty())
                    uploadFile();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a date picker that starts on today's date and writes the chosen date into the given
     * TextView; that text is what hasEmpty later reads for validation.
     */
    private void getDateDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so the picker's third month (value 2) is
                        // written as 3, and numbers are not zero-padded, giving text like
                        // year-3-5.
                        textView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    // 拍照/裁剪的结果交给cameraProxy处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed to cameraProxy; a cancelled capture leaves whitch set
        // and all stored paths unchanged.
        if (Activity.RESULT_OK == resultCode) {
            cameraProxy.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * 判断各控件输入框的内容是否为空
     */
    private boolean hasEmpty() {
        // Checks the fields in a fixed order and shows a toast for the first one that is missing,
        // then stops. Each text field is URL-encoded into its member string before it is checked,
        // and an empty input encodes to an empty string. Returns false only when every check
        // passes.
        try {
            // county is null until the county dialog has been used, or again after a new province
            // has been picked, so an unfinished location chain is caught here.
            if (county == null) {
                Toast.makeText(this, "请选择您所在城市！", Toast.LENGTH_SHORT).show();
            } else {
                // The three names are joined with commas before encoding, so each comma becomes
                // %2C and a space inside a name becomes +.
                cityname = URLEncoder.encode(province.getName() + "," + city.getName() + "," + county.getName(), "utf-8");
                name = URLEncoder.encode(activity_become_driver_real_name_et.getText().toString(), "utf-8");
                // Input made only of spaces encodes to plus signs, not to an empty string, so it
                // passes this check; the same holds for the other text fields.
                if (name.equals("")) {
                    Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // ID number, both dates and the contact phone are encoded like the other text
                    // fields.
                    ident = URLEncoder.encode(activity_become_driver_id_num_et.getText().toString(), "utf-8");
                    if (ident.equals("")) {
                        Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        car_register = URLEncoder.encode(activity_become_driver_car_register_tv.getText().toString(), "utf-8");
                        if (car_register.equals("")) {
                            Toast.makeText(this, "车辆注册时间不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            first_date = URLEncoder.encode(activity_become_driver_first_date_tv.getText().toString(), "utf-8");
                            if (first_date.equals("")) {
                                Toast.makeText(this, "驾照领取时间不能为空！", Toast.LENGTH_SHORT).show();
                            } else {
                                carid = URLEncoder.encode(activity_become_driver_carid_tv.getText().toString(), "utf-8");
                                if (carid.equals("")) {
                                    Toast.makeText(this, "车牌号不能为空！", Toast.LENGTH_SHORT).show();
                                } else {
                                    car_have = URLEncoder.encode(activity_become_driver_car_have_tv.getText().toString(), "utf-8");
                                    if (car_have.equals("")) {
                                        Toast.makeText(this, "车辆所有人不能为空！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        cartype = URLEncoder.encode(activity_become_driver_cartype_tv.getText().toString(), "utf-8");
                                        if (cartype.equals("")) {
                                            Toast.makeText(this, "车型不能为空！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Photo checks come after the vehicle fields and
                                            // before the emergency contact fields, so the user is
                                            // asked for photos before the contact details.
                                            if (path01.equals("")) {
                                                Toast.makeText(this, "请上传手持身份证照片！", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (path02.equals("")) {
                                                    Toast.makeText(this, "请上传身份证正面照片！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    if (path03.equals("")) {
                                                        Toast.makeText(this, "请上传身份证背面照片！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        if (path04.equals("")) {
                                                            Toast.makeText(this, "请上传驾照照片！", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            contacts = URLEncoder.encode(activity_become_driver_contact_name_et.getText().toString(), "utf-8");
                                                            if (contacts.equals("")) {
                                                                Toast.makeText(this, "紧急联系人不能为空！", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                conphone = URLEncoder.encode(activity_become_driver_contact_phone_num_et.getText().toString(), "utf-8");
                                                                if (conphone.equals("")) {
                                                                    Toast.makeText(this, "紧急联系人电话不能为空！", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    // Reaching this point means all fourteen checks
                                                                    // passed, and every encoded field now holds the
                                                                    // value that uploadFile will send.
                                                                    return false;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // Also reached when any encoding throws, because the catch block is empty, so an exception
        // counts as a failed check and no toast is shown for it.
        return true;
    }

    /**
     * 向服务器提交个人信息
     */
    private void uploadFile() {
        // The text fields go into the query string using the values hasEmpty encoded; userId is
        // appended as stored, without encoding.
        RequestParams params = new RequestParams(
                "https://m.delivery.example/slf1/api2.php/register/driver?normalid=" + userId +
                        "&realname=" + name +
                        "&ident=" + ident +
                        "&cityname=" + cityname +
                        "&contacts=" + contacts +
                        "&conphone=" + conphone +
                        "&carid=" + carid +
                        "&cartypeid=" + cartype +
                        "&carreg=" + car_register +
                        "&carhave=" + car_have +
                        "&licensetime=" + first_date
        );
        // The log names the request and the user id only, none of the personal fields.
        Log.e("===", "https://m.delivery.example/slf1/api2.php/register/driver?normalid=" + userId);
        // Multipart is needed so the four photo files go in the request body; each pathN is
        // non-empty here because hasEmpty checked it.
        params.setMultipart(true);
        params.addBodyParameter("pic01", new File(path01));
        params.addBodyParameter("pic02", new File(path02));
        params.addBodyParameter("pic03", new File(path03));
        params.addBodyParameter("pic04", new File(path04));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "BecomeCourierActivity.uploadFile.onSuccess：" + result);
                // The reply is parsed as a plain ResponseObject; code 0 means the application was
                // accepted, so a confirmation is shown and the screen closes.
                ResponseObject obj1 = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                if (obj1.getCode() == 0) {
                    Toast.makeText(BecomeDriverActivity.this, "您的信息已提交，请耐心等待~", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // For any other code, the server's own message is shown and the screen stays
                    // open, so the user can correct the data and submit again.
                    Toast.makeText(BecomeDriverActivity.this, obj1.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("x.http()", "BecomeCourierActivity.uploadFile.onError：" + ex.getMessage() + "---" + isOnCallback);
                // Network or parse failures only show a generic retry toast; all entered data and
                // photo paths are kept.
                Toast.makeText(BecomeDriverActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获得省市区的信息
     */
    private void initProCity() {
        // Fetches the full province, city, county tree in one request and opens the province
        // dialog when it arrives.
        RequestParams params = new RequestParams("https://m.delivery.example/slf1/api2.php/area");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "BecomeCourierActivity.initProCity.onSuccess: " + result);
                // The parsed response is stored in obj, and the province list is replaced on every
                // fetch.
                obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<Location>>() {
                }.getType());
                provinceList = obj.getResult().getPro();
                // An empty or missing province list opens no dialog and shows no message, so the
                // tap appears to do nothing.
                if (provinceList == null || provinceList.size() == 0) {
                } else {
                    showProDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BecomeDriverActivity.this, "获取城市失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 选择省份
     */
    private void showProDialog() {
        // Shows one list item per province, in the server's order, so the tapped index matches
        // provinceList.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择省份：");
        // Names are copied into an array in the same order as provinceList, which is what lets
        // which index straight into the list.
        String[] proStrs = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            proStrs[i] = provinceList.get(i).getName();
        }
        builder.setItems(proStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing a province clears city, county and the shown location, so a chain left
                // unfinished counts as no location chosen.
                province = provinceList.get(which);
                city = null;
                county = null;
                activity_become_driver_choose_pro_city_tv.setText("");
                // A province without cities ends the chain here, leaving county null and the
                // location text empty.
                cityList = province.getCity();
                if (cityList == null || cityList.size() == 0) {
                } else {
                    showCityDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * 选择城市
     */
    private void showCityDialog() {
        // Second step of the chain; it relies on province already being set by the province
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择城市：");
        String[] cityStrs = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            cityStrs[i] = cityList.get(i).getName();
        }
        builder.setItems(cityStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Changing city does not clear county; county is only overwritten when a county is
                // picked in the next dialog.
                city = cityList.get(which);
                countyList = city.getCounty();
                // A city with no counties stops the chain, and county stays null.
                if (countyList == null || countyList.size() == 0) {
                } else {
                    showCountyDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * 选择区县
     */
    private void showCountyDialog() {
        // Last step of the chain: picking a county completes the location that hasEmpty requires.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择县区：");
        String[] countyStrs = new String[countyList.size()];
        for (int i = 0; i < countyList.size(); i++) {
            countyStrs[i] = countyList.get(i).getName();
        }
        builder.setItems(countyStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                county = countyList.get(which);
                // The displayed text joins the names with spaces, while hasEmpty sends the same
                // three names joined with commas.
                activity_become_driver_choose_pro_city_tv.setText(province.getName() + " " + city.getName() + " " + county.getName());
                townList = county.getTown();
                if (townList == null || townList.size() == 0) {
                } else {
                }
            }
        });
        builder.show();
    }

    /**
     * Called through CameraProxy with the path of the captured and cropped image; a path whose
     * file does not exist is ignored, so the slot keeps its previous photo.
     */
    @Override
    public void onSuccess(final String filePath) {
        final File myFilePath = new File(filePath);
        if (myFilePath.exists()) {
            // The slot and its preview are taken now, when the photo arrives, so tapping another
            // slot before the worker below finishes cannot send the image there.
            final int slot = whitch;
            final ImageView imageView = photoImageView;
            // Decoding and compressing run off the UI thread, and the path field and preview are
            // only changed on the UI thread through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    switch (slot) {
                        case 1:
                            // Each slot writes to its own fixed file, so retaking a photo for the
                            // same slot overwrites the earlier one, and its path field ends up
                            // with the same value.
                            final File file1 = new File(externalStorageDirectory + "/temp1.jpg");
                            Bitmap bitmap01 = BitmapFactory.decodeFile(filePath);
                            // The full-size bitmap decoded from the camera file is compressed into
                            // the slot file, and the preview below is decoded from that compressed
                            // file, not from the capture.
                            NativeUtil.compressBitmap(bitmap01, file1.getPath());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The path is stored only after compression has finished, so
                                    // hasEmpty and uploadFile never see a slot file that is still
                                    // being written.
                                    path01 = file1.getPath();
                                    Utils.showLog("filePath01", "file.getPath(): " + path01);
                                    Bitmap bitmap = BitmapFactory.decodeFile(path01);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            break;
                        case 2:
                            final File file2 = new File(externalStorageDirectory + "/temp2.jpg");
                            Bitmap bitmap02 = BitmapFactory.decodeFile(filePath);
                            NativeUtil.compressBitmap(bitmap02, file2.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path02 = file2.getPath();
                                    Utils.showLog("filePath02", "file.getPath(): " + path02);
                                    Bitmap bitmap = BitmapFactory.decodeFile(path02);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            break;
                        case 3:
                            final File file3 = new File(externalStorageDirectory + "/temp3.jpg");
                            Bitmap bitmap03 = BitmapFactory.decodeFile(filePath);
                            NativeUtil.compressBitmap(bitmap03, file3.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path03 = file3.getPath();
                                    Utils.showLog("filePath03", "file.getPath(): " + path03);
                                    Bitmap bitmap = BitmapFactory.decodeFile(path03);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            break;
                        case 4:
                            final File file4 = new File(externalStorageDirectory + "/temp4.jpg");
                            Bitmap bitmap04 = BitmapFactory.decodeFile(filePath);
                            NativeUtil.compressBitmap(bitmap04, file4.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    path04 = file4.getPath();
                                    Utils.showLog("filePath04", "file.getPath(): " + path04);
                                    Bitmap bitmap = BitmapFactory.decodeFile(path04);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

            }.start();

        }
    }

    @Override
    public void onFail(String message) {
        // A failed capture is only printed; whitch and the stored paths stay as they were, and the
        // user is shown nothing.
        System.out.println("message = " + message);
    }

}

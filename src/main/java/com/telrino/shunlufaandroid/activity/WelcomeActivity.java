/*
 * Splash screen that reads the installed version code and then starts several independent xUtils
 * POST requests. They fetch the start image, report device details, check the server's Android
 * version, refresh the saved user's role flags and, on the first launch of this version, cache
 * goods keywords and provinces into OrderDB. Only the version-check callback moves on: it waits 3
 * seconds on the shared Handler, then shows a forced or optional update dialog or calls isFirst(),
 * which opens WhatNewActivity or MainActivity. The fields versionCode, isFirst and version are
 * shared between these callbacks and dialogs.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;

import cn.alvenix.cycleviewpager.lib.ADInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.Location;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.UserInfo;
import com.telrino.shunlufaandroid.entity.Version;
import com.telrino.shunlufaandroid.service.DownloadAppService;
import com.telrino.shunlufaandroid.service.DownloadService;
import com.telrino.shunlufaandroid.utils.DeviceUtil;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 欢迎界面
* */

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    /**
     * Injected through the xUtils ContentView/ViewInject annotations; getPicURL is the only code
     * that changes its image.
     */
    @ViewInject(R.id.loading_pic_id)
    private ImageView loading_pic_id;

    /**
     * Read in hasNewVersion and compared as a string with the server's version_code; when they
     * match, the optional update dialog is skipped for that version.
     */
    public static final String VersionCode = "com.maf.easybuymobile.ui.VersionCode";  //存放存在新版本时，用户点击了“取消”的版本号

    /**
     * An empty string means no saved user, and initUserInfo is then not called.
     */
    private String userId = "";
    /**
     * The initial true is overwritten by deviceInfo before onCreate reads it, so the stored
     * "versionCode" preference decides the value.
     */
    private boolean isFirst = true;
    /**
     * Assigned only in the code-0 branch of hasNewVersion; both dialogs dereference it, so they
     * may only be shown from that branch.
     */
    private Version version;
    /**
     * The installed package's version code, or 0 when getVersionCode cannot look the package up.
     */
    private int versionCode;
    /**
     * Assigned only when isFirst is true; the keyword and area callbacks use it, and those
     * requests are started only in that same branch.
     */
    private OrderDB db;
    /** Runs the 3-second splash delays; onDestroy drops the pending ones. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: deviceInfo compares this value with the stored one, and hasNewVersion
        // compares it with the server's codes.
        versionCode = getVersionCode();
        getPicURL();
        // deviceInfo sets isFirst, so it has to run before the isFirst test below.
        deviceInfo();
        // The requests run concurrently; leaving this screen depends only on this request's
        // callback.
        hasNewVersion();

        userId = PreferenceUtils.getStringPreference(this,"KEY_USER_ID","");
        if (!userId.equals("")){
            initUserInfo();
        }

        // Example: stored versionCode 12, installed 13, so isFirst is true and both caches are
        // filled; isFirst() later stores 13, so the next launch skips this block.
        if( isFirst ){
            db = OrderDB.getInstance(this);
            //初始化商品关键词
            initGoodsKeyword();
            //初始化区域
            initCity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves during the splash delay is not sent on to a dialog or the next screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts with no parameters and parses the body as ResponseObject<List<GoodsInfo>>; on code 0
     * the list is handed to db.saveFood, while other codes and network errors are ignored.
     */
    private void initGoodsKeyword() {
        RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/home/searchgoods");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()","WelcomeActivity.initGoodsInfo.onSuccess: "+result);

                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject<List<GoodsInfo>>>(){}.getType();
                ResponseObject<List<GoodsInfo>> object = gson.fromJson(result, type);
                if (object.getCode() == 0 ){
                    db.saveFood(object.getResult());
                }
            }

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
     * Parses the body as ResponseObject<Location>; on code 0 only the province list from getPro is
     * saved, otherwise the server's message is shown as a short toast.
     */
    private void initCity() {
        RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/area");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()","WelcomeActivity.initCity.onSuccess: "+result);

                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject<Location>>(){}.getType();
                ResponseObject<Location> object = gson.fromJson(result, type);
                if (object.getCode() == 0 ){
                    db.saveProvince(object.getResult().getPro());
                }else{
                    Utils.showShort(WelcomeActivity.this,object.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()","WelcomeActivity.initCity.onError: "+ex.getMessage());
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
     * Sets isFirst before the try block, so that flag survives even when building the request
     * throws; any exception inside the try is swallowed, and the report is sent without reading
     * the response.
     */
    private void deviceInfo() {
        // With no stored value the default -1 is compared, so a fresh install normally counts as a
        // first launch.
        int versionCodeInPreferences = PreferenceUtils.getIntPreference(this, "versionCode", -1);
        isFirst = versionCodeInPreferences != versionCode;
        try {
            // Height first, then width, for example "1920*1080".
            String device_dpi = getResources().getDisplayMetrics().heightPixels+"*"+getResources().getDisplayMetrics().widthPixels;
            device_dpi = URLEncoder.encode(device_dpi,"utf-8");
            String phone_id = DeviceUtil.getDeviceId(this);
            String phone_brand = Build.BRAND;
            String phone_model = Build.MODEL;
            // URLEncoder turns spaces into '+', so a model such as "Pixel 5" is sent as "Pixel+5".
            phone_model = URLEncoder.encode(phone_model,"utf-8");
            String build_version = Build.VERSION.RELEASE;
            int network_type;
            network_type = DeviceUtil.GetNetworkType(this);

            // is_first is sent as 0 when isFirst is true and as 1 otherwise; version_code is the
            // installed code.
            RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/device/phoneinfor?"+"device_dpi="+device_dpi+"&phone_id="+phone_id
                    +"&phone_brand="+phone_brand+"&phone_model="+phone_model+"&build_version="+build_version+"&network_type="
                    +network_type+"&is_first="+((isFirst)?0:1)+"&version_code="+versionCode);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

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
        } catch (Exception e) {
        }

    }

    /**
     * This is the only path that leaves the welcome screen on success. Every branch of code 0 waits
     * 3000 ms first, so the splash image stays visible. A nonzero code or a network error goes
     * straight to MainActivity and skips the what's-new check.
     */
    private void hasNewVersion() {
        RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/index/androidversion");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()","WelcomeActivity.hasNewVersion.onSuccess: "+result);
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject<List<Version>>>(){}.getType();
                ResponseObject<List<Version>> object = gson.fromJson(result, type);
                if (object.getCode() == 0 ){
                    // Only the first entry of the result list is considered.
                    version = object.getResult().get(0);

                    // version_code and last_version arrive as strings and are parsed here.
                    // Example: installed 10, server version_code 12: last_version 11 gives the
                    // forced dialog because 10 < 11, while last_version 9 gives the optional one.
                    if ( Integer.parseInt(version.getVersion_code()) > versionCode ){
                        if ( versionCode < Integer.parseInt(version.getLast_version()) ){
                            //低于 last_version 时强制更新
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    showMustDialog();
                                }
                            }, 3000);
                        }else {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // If the user already cancelled this exact server version, the
                                    // dialog is skipped and navigation continues as if no update
                                    // existed.
                                    String stringPreference = PreferenceUtils.getStringPreference(WelcomeActivity.this, VersionCode, "");
                                    if ( !stringPreference.equals(version.getVersion_code()) ) {
                                        showDialog();
                                    }else{
                                        isFirst();
                                    }
                                }
                            }, 3000);
                        }
                    }else{
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                isFirst();
                            }
                        }, 3000);
                    }
                }else{
                    // Goes straight to MainActivity without the delay; the "versionCode"
                    // preference is not written, so the next launch still counts as first.
                    startActivity( new Intent(WelcomeActivity.this,MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("x.http()","WelcomeActivity.hasNewVersion.onError: "+ex.getMessage());
                startActivity( new Intent(WelcomeActivity.this,MainActivity.class));
                finish();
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
     * Sends the saved user id as normalid; on code 0 the returned is_driver and is_sender strings
     * are stored under IS_DRIVER and IS_SENDER. Other codes and errors leave the earlier stored
     * values unchanged.
     */
    private void initUserInfo(){
        RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/Login/isbaby?"+"normalid="+userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()","WelcomeActivity.initUserInfo.onSuccess: "+result);
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject<UserInfo>>(){}.getType();
                ResponseObject<UserInfo> object = gson.fromJson(result, type);
                if (object.getCode() == 0 ){
                    PreferenceUtils.putStringPreference(WelcomeActivity.this,"IS_DRIVER",object.getResult().getIs_driver());
                    PreferenceUtils.putStringPreference(WelcomeActivity.this,"IS_SENDER",object.getResult().getIs_sender());
                }
            }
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
     * Forced-update dialog with no button that continues into the app: upgrading starts
     * DownloadAppService and closes this screen, and exiting only closes it.
     */
    private void showMustDialog(){
        AlertDialog.Builder buidler = new AlertDialog.Builder(this);
        buidler.setTitle("重大更新：");
        buidler.setMessage(version.getDescribe());
        buidler.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WelcomeActivity.this, DownloadAppService.class);
                // Passes the download URL taken from the server's version entry.
                intent.putExtra("app_url.com.maf.easybuymobile.service", version.getApp_url());
                startService(intent);
                finish();
            }
        });
        buidler.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WelcomeActivity.this.finish();
            }
        });
        buidler.show();
    }

    /**
     * Optional-update dialog: upgrading starts the download and closes this screen, while
     * cancelling remembers the declined version and continues as if no update existed.
     */
    private void showDialog(){
        AlertDialog.Builder buidler = new AlertDialog.Builder(this);
        buidler.setTitle("新版本：");
        buidler.setMessage(version.getDescribe());
        buidler.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WelcomeActivity.this, DownloadAppService.class);
                intent.putExtra("app_url.com.maf.easybuymobile.service", version.getApp_url());
                startService(intent);
                finish();
            }
        });
        buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Records the declined version under VersionCode, so later launches skip this
                // dialog until the server reports a different version_code.
                PreferenceUtils.putStringPreference(WelcomeActivity.this,VersionCode,version.getVersion_code());
                isFirst();
            }
        });
        buidler.show();
    }

    /**
     * The only writer of the "versionCode" preference, and only on the WhatNewActivity branch, so
     * the what's-new screen appears once per installed version.
     */
    private void isFirst(){
        if ( isFirst ){
            startActivity( new Intent(this,WhatNewActivity.class));
            // Once this is stored, the next launch's deviceInfo finds equal codes and isFirst
            // becomes false.
            PreferenceUtils.putIntPreference(this,"versionCode",versionCode);
        }else {
            startActivity( new Intent(this,MainActivity.class));
        }
        // Removing the splash keeps Back on the next screen from returning here.
        finish();
    }

    /**
     * Falls back to 0 when the package lookup throws NameNotFoundException.
     */
    private int getVersionCode(){
        int versionCode = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /*
    * 获取首页动态显示图片的url,pic_id
    * */
    private void getPicURL() {
        // Posts with no parameters and reads only the first ADInfo entry. The stored pic_id
        // preference picks one of three cases, with "-1" meaning no downloaded image yet.
        RequestParams params = new RequestParams("https://m.parcel.example/v1/api2.php/index/start");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()","WelcomeActivity.getPicURL.onSuccess: "+result);
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject<List<ADInfo>>>(){}.getType();
                ResponseObject<List<ADInfo>> object = gson.fromJson(result, type);
                if (object.getCode() == 0 ){
                    // No image downloaded yet: show the bundled pic_start and start
                    // DownloadService with the image URL, file name, id and link.
                    if ("-1".equals(PreferenceUtils.getStringPreference(WelcomeActivity.this, "pic_id.com.maf.easybuymobile", "-1"))){//本地无图片

                        loading_pic_id.setImageResource(R.drawable.pic_start);
                        Log.d("WelcomeActivity", "第一次启动，下载图片，不显示");
                        Intent intent = new Intent(WelcomeActivity.this, DownloadService.class);
                        intent.putExtra("pic_url.com.maf.easybuymobile", object.getResult().get(0).getPicurl());
                        intent.putExtra("file_name.com.maf.easybuymobile", "loading.jpg");
                        intent.putExtra("pic_id.com.maf.easybuymobile", object.getResult().get(0).getAdv_id());
                        intent.putExtra("pic_link.com.maf.easybuymobile", object.getResult().get(0).getLink());
                        startService(intent);

                    } else if (object.getResult().get(0).getAdv_id().equals(   PreferenceUtils.getStringPreference(WelcomeActivity.this, "pic_id.com.maf.easybuymobile", "-1")  )){// 服务端无新图片

                        // The stored id equals the server's adv_id, so the cached loading.jpg is
                        // shown and nothing is downloaded.
                        Log.d("WelcomeActivity", "服务端无新图片，不下载图片，但显示");
                        // FIT_XY stretches the image over the whole view, and if the file cannot
                        // be loaded the bundled pic_start is shown instead.
                        x.image().bind(loading_pic_id, DownloadService.PicPath + "loading.jpg", new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.drawable.pic_start).build());		// 加载本地图片
                        Log.d("WelcomeActivity", DownloadService.PicPath + "loading.jpg");

                    }else{

                        Log.d("WelcomeActivity", "服务器有新图片，下载图片，且显示");
                        // The server has a different id: whatever loading.jpg is cached now is
                        // bound first, and then the download is started with the new entry's
                        // details.
                        x.image().bind(loading_pic_id, DownloadService.PicPath + "loading.jpg", new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.drawable.pic_start).build());		//加载本地图片
                        Intent intent = new Intent(WelcomeActivity.this, DownloadService.class);
                        intent.putExtra("pic_url.com.maf.easybuymobile", object.getResult().get(0).getPicurl());
                        intent.putExtra("file_name.com.maf.easybuymobile", "loading.jpg");
                        intent.putExtra("pic_id.com.maf.easybuymobile", object.getResult().get(0).getAdv_id());
                        intent.putExtra("pic_link.com.maf.easybuymobile", object.getResult().get(0).getLink());
                        startService(intent);
                    }
                }else{
                    // On a nonzero code the server's message is shown as a toast and the view
                    // keeps its layout image.
                    Utils.showShort(WelcomeActivity.this,object.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()","WelcomeActivity.getPicURL.onError: "+ex.getMessage());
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

/*
 * Shows and edits the logged-in user's profile. onCreate reads the user id from preferences, then
 * initUserInfo fetches the profile to fill the avatar, nickname and phone, and stores the driver
 * and sender flags. A nickname dialog posts any changed name to the server. An avatar dialog asks
 * CameraProxy for an album or camera image with cropping. Results reach CameraProxy through
 * onActivityResult, and it reports back through the CameraCore.CameraResult callbacks. onSuccess
 * compresses the image to temp.jpg on a background thread and uploads it as a multipart file.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.UserInfo;
import com.telrino.shunlufaandroid.utils.CameraCore;
import com.telrino.shunlufaandroid.utils.CameraProxy;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;
import com.telrino.shunlufaandroid.widget.RoundImageView;

import java.io.File;
import java.net.URLEncoder;

import net.bither.util.NativeUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity implements CameraCore.CameraResult {


    @ViewInject(R.id.activity_personal_header_riv)
    private RoundImageView activity_personal_header_riv;
    @ViewInject(R.id.activity_personal_nickname_tv)
    private TextView activity_personal_nickname_tv;
    @ViewInject(R.id.activity_personal_phone_tv)
    private TextView activity_personal_phone_tv;
    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;

    /***
     * 图片保存的路径
     */
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath() + "/atest/picture/";

    /**
     * Set in onCreate to the picture directory; the camera option writes its capture to temp.jpg
     * inside it.
     */
    private String fileDir = "";

    /**
     * Written by the compression thread in onSuccess just before uploadHead reads it, both for the
     * multipart file and for the local preview.
     */
    private String fileCropDir = "";

    /**
     * Created in onCreate with this activity as both host and result callback; it needs
     * onActivityResult forwarding to deliver images.
     */
    private CameraProxy cameraProxy;

    /**
     * Holds the last profile loaded by initUserInfo.
     */
    private UserInfo userInfo;

    /**
     * Empty when no user id is stored; every request puts it in the normalid parameter.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        include_title_bar_title_tv.setText("个人信息");

        // Must be read before initUserInfo, which builds its URL from this field.
        userId = PreferenceUtils.getStringPreference(this
                , "KEY_USER_ID", "");
        initUserInfo();

        fileDir = externalStorageDirectory;
        // mkdirs creates any missing parent directories so the camera and compressor have
        // somewhere to write; its result is not checked.
        File file = new File(externalStorageDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Camera and album results only arrive after this exists, because onActivityResult
        // forwards to it.
        cameraProxy = new CameraProxy(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * xUtils routes clicks on the four listed ids to this method through the annotation.
     */
    @Event(value = {R.id.include_title_bar_back_iv
            , R.id.activity_personal_header_ll
            , R.id.activity_personal_nickname_ll
            ,R.id.activity_personal_address_ll})
    private void btnClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_personal_header_ll:
                showDialog();
                break;
            case R.id.activity_personal_nickname_ll:
                showUsernameDialog();
                break;
            case R.id.activity_personal_address_ll:
                intent = new Intent(this,AddrListActivity.class);
                // Tells AddrListActivity it was opened from the profile screen, with value 0.
                intent.putExtra(AddrListActivity.FromUserInfoActivity,0);
                startActivity(intent);
                break;
        }
    }

    private void uploadHead() {

        // The user id goes in the query string while the image is sent as the multipart "pic"
        // part.
        RequestParams params = new RequestParams("https://m.app-service.example/slf1/api2.php/Userinfor/head" + "?normalid=" + userId);
        params.setMultipart(true);
        // fileCropDir must already point at the compressed file; onSuccess sets it just before
        // calling this.
        params.addBodyParameter("pic", new File(fileCropDir));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                // Parsed without a result type because only the code and message are used.
                ResponseObject obj = gson.fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                Utils.showShort(PersonalActivity.this, obj.getMsg());

                if (obj.getCode() == 0) {
                    // On success the preview is decoded from the local compressed file instead of
                    // downloaded again.
                    activity_personal_header_riv.setImageBitmap(BitmapFactory.decodeFile(fileCropDir));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(PersonalActivity.this, "头像上传失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    private void updateUsername(final String userName) {
        // Stays "" if encoding throws, in which case an empty username is sent.
        String nickName = "";
        try {
            nickName = URLEncoder.encode(userName, "utf-8");
        } catch (Exception e) {
        }


        RequestParams params = new RequestParams("https://m.app-service.example/slf1/api2.php/Userinfor/username" + "?normalid=" + userId + "&username=" + nickName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                ResponseObject obj = gson.fromJson(result, new TypeToken<ResponseObject>() {
                }.getType());
                Utils.showShort(PersonalActivity.this, obj.getMsg());

                if (obj.getCode() == 0) {
                    // Shows the unencoded name once the server reports code 0.
                    activity_personal_nickname_tv.setText(userName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(PersonalActivity.this, "昵称修改失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("从哪里选择？");

        // The negative slot opens the album and the positive slot opens the camera; both go
        // through CameraProxy with cropping.
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cameraProxy.getPhoto2AlbumCrop();
            }
        });

        builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cameraProxy.getPhoto2CameraCrop(fileDir + "/" + "temp.jpg");
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showUsernameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改昵称");

        final EditText editText = new EditText(this);

        editText.setText(activity_personal_nickname_tv.getText().toString());
        // Wraps the edit box with 30 px of padding on each side.
        builder.setView(editText, 30, 30, 30, 30);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Identical text only shows a toast and sends nothing; any different text, even
                // empty, is posted.
                if (editText.getText().toString().equals(activity_personal_nickname_tv.getText().toString())) {
                    Utils.showShort(PersonalActivity.this, "未做任何修改");
                } else {
                    updateUsername(editText.getText().toString());
                }
            }
        });
        builder.show();
    }


    private void initUserInfo() {
        // The returned value is discarded; the request uses the userId field set in onCreate.
        PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");

        RequestParams params = new RequestParams("https://m.app-service.example/slf1/api2.php/login/userinfor" + "?normalid=" + userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "PersonalActivity.initUserInfo.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                ResponseObject<UserInfo> obj = gson.fromJson(result, new TypeToken<ResponseObject<UserInfo>>() {
                }.getType());
                if (obj.getCode() == 0) {
                    userInfo = obj.getResult();
                    //header
                    if (!userInfo.getHeader().equals("")) {
                        // The header is a relative path appended to the server base and shown as a
                        // circle.
                        x.image().bind(activity_personal_header_riv, "https://m.app-service.example/slf1/" + userInfo.getHeader(),
                                new ImageOptions.Builder().setCircular(true).build());
                    }
                    // username
                    if (userInfo.getUsername() == null || userInfo.getUsername().equals("")) {
                    } else {
                        // A null or empty username leaves the nickname text from the layout
                        // unchanged.
                        activity_personal_nickname_tv.setText(userInfo.getUsername());
                    }
                    //phone
                    activity_personal_phone_tv.setText(userInfo.getPhone());
                    // The driver and sender flags are stored in preferences for other screens to
                    // read.
                    PreferenceUtils.putStringPreference(PersonalActivity.this,
                            "IS_DRIVER"
                            , obj.getResult().getIs_driver());

                    PreferenceUtils.putStringPreference(PersonalActivity.this,
                            "IS_SENDER"
                            , obj.getResult().getIs_sender());
                } else {
                    Utils.showShort(PersonalActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(PersonalActivity.this, "加载失败，请稍后重试");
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
     * Called by CameraProxy with the chosen or cropped image. Decoding and compressing run on a
     * new thread, which then starts the upload.
     */
    @Override
    public void onSuccess(final String filePath) {
        Utils.showLog("file", "filePath: " + filePath);

        File file = new File(filePath);
        if (file.exists()) {
            new Thread() {
                @Override
                public void run() {
                    // This is the same temp.jpg path the camera option uses, because fileDir
                    // equals externalStorageDirectory.
                    File fileCrop = new File(externalStorageDirectory + "/" + "temp.jpg");

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // The decoded bitmap and target path go to NativeUtil.compressBitmap, and the
                    // upload then reads that path.
                    NativeUtil.compressBitmap(bitmap, fileCrop.getPath());
                    fileCropDir = fileCrop.getPath();
                    Utils.showLog("Photo", "fileCropDir: " + fileCropDir);

                    uploadHead();
                }
            }.start();
        }


    }

    @Override
    public void onFail(String message) {
        // Failures from CameraProxy are only printed; the avatar stays unchanged.
        System.out.println("message = " + message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so CameraProxy can finish album, camera and crop steps and call
        // onSuccess or onFail.
        cameraProxy.onResult(requestCode, resultCode, data);
    }
}

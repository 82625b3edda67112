/*
 * Downloads one picture into the PicPath folder, taking its URL, file name and id from the start
 * intent. The id is written to default preferences only when xUtils reports the file saved; a
 * failure is only logged. Each start runs on its own and stops the service through its own start
 * id once the request finishes.
 */
package com.telrino.shunlufaandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载启动页图片到PicPath + file_name，下载完成后保存图片的pic_id，欢迎页据此判断是否有新图片。
 */
public class DownloadService extends Service {

    /**
     * Built once at class load from the external storage root, for example /sdcard/telrino/pic/
     * when that is the root; the trailing slash lets a bare file name be appended.
     */
    public static String PicPath = Environment.getExternalStorageDirectory().getPath() + "/telrino/pic/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String picId = intent.getStringExtra("pic_id.com.maf.easybuymobile");
        new File(PicPath).mkdirs();
        RequestParams params = new RequestParams(intent.getStringExtra("pic_url.com.maf.easybuymobile"));
        // A missing file_name extra concatenates as the text null, giving a save path of PicPath
        // followed by "null".
        params.setSaveFilePath(PicPath + intent.getStringExtra("file_name.com.maf.easybuymobile"));
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                PreferenceUtils.putStringPreference(DownloadService.this, "pic_id.com.maf.easybuymobile", picId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "DownloadService.onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}

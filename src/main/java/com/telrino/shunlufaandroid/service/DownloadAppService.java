/*
 * Downloads the file at the URL in the start intent and saves it as update.apk in the app's
 * external Downloads folder. It shows a toast when the download starts, a toast with the saved
 * path on success, and a toast on failure.
 */
package com.telrino.shunlufaandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载新版本安装包（升级对话框的“现在升级”），保存到下载目录。
 */
public class DownloadAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            // A null intent ends this start at once, with nothing downloaded.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        RequestParams params = new RequestParams(intent.getStringExtra("app_url.com.maf.easybuymobile.service"));
        params.setSaveFilePath(new File(dir, "update.apk").getPath());
        Utils.showShort(this, "正在下载新版本");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Utils.showShort(DownloadAppService.this, "新版本已下载：" + result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(DownloadAppService.this, "新版本下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // stopSelf(startId) stops the service only if no later start has arrived, so one
                // finished download cannot end another that is still running.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}

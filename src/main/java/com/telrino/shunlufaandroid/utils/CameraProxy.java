/*
 * Drives a two-step activity-result flow: a camera or album request, then a crop request whose
 * output always goes to cropFile. The outcome is reported once through the CameraResult. The state
 * between steps lives in photoFile and cropFile, so a new pick started before the previous crop
 * returns replaces it.
 */
package com.telrino.shunlufaandroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从相册选图，再交给系统裁剪；裁剪结果写入缓存目录的crop.jpg，交给CameraResult.onSuccess。
 * 调用方在onActivityResult里把结果转给onResult，不属于这里的请求码会被忽略。
 */
public class CameraProxy {

    /**
     * onResult acts only on these three codes, so the host activity must keep 101 to 103 free for
     * this proxy.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;
    private static final int REQUEST_CROP = 103;

    private CameraCore.CameraResult result;
    private Activity activity;
    private File photoFile;
    private File cropFile;

    public CameraProxy(CameraCore.CameraResult result, Activity activity) {
        this.result = result;
        this.activity = activity;
        // Falls back to the internal cache directory when external storage is unavailable.
        File dir = activity.getExternalCacheDir() == null ? activity.getCacheDir() : activity.getExternalCacheDir();
        cropFile = new File(dir, "crop.jpg");
    }

    /** 从相册选一张图，再裁剪 */
    public void getPhoto2AlbumCrop() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** 拍照存到outPath，再裁剪 */
    public void getPhoto2CameraCrop(String outPath) {
        // Kept because the camera result carries no image; onResult crops this file.
        photoFile = new File(outPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        // Any step that does not return RESULT_OK, whether camera, album or crop, ends the flow
        // through onFail.
        if (resultCode != Activity.RESULT_OK) {
            result.onFail("已取消");
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                crop(Uri.fromFile(photoFile));
                break;
            case REQUEST_ALBUM:
                if (data == null || data.getData() == null) {
                    result.onFail("未选择图片");
                } else {
                    crop(data.getData());
                }
                break;
            case REQUEST_CROP:
                if (cropFile.exists()) {
                    result.onSuccess(cropFile.getPath());
                } else {
                    result.onFail("裁剪失败");
                }
                break;
        }
    }

    private void crop(Uri uri) {
        // Removing the old file first means the exists() check in onResult succeeds only for a
        // crop written by this run.
        cropFile.delete();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Asks for a square 300 by 300 result, matching aspect 1:1. Because return-data is false,
        // the result is written to cropFile.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}

/*
 * Holds the callback through which CameraProxy reports a cropped image or a failure.
 */
package com.telrino.shunlufaandroid.utils;

/**
 * 拍照/选图的结果回调，由CameraProxy在裁剪完成后调用。
 */
public class CameraCore {

    public interface CameraResult {
        /** 裁剪后的图片文件路径 */
        void onSuccess(String filePath);

        void onFail(String message);
    }
}

package com.solnotro.daily.cropimage;

import android.app.Activity;
import android.net.Uri;

/**
 * 
 *  裁剪图片的一些回调接口
 *
 */
public interface CropHandler {

    /**
     * 获取裁剪的参数
     */
    CropParams getCropParams();
    
    /**
     * 获取当前 activity
     */
    Activity getContext();

    /**
     * 当成功的裁剪图片
     */
    void onPhotoCropped(Uri uri);

    /**
     * 图片裁剪取消
     */
    void onCropCancel();

    /**
     * 图片裁剪失败
     * 
     * @param message
     */
    void onCropFailed(String message);
}

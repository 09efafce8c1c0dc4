/*
 * Callback reporting a camera or album image result, its path and a description.
 */
package com.renrovan.sdk.album;

public interface GetImageInterface {
    /**
     * 从相机或相册获取图片的回调
     */
    void GetLocalImageCallBack(boolean b, String localImagePath,String des);
}

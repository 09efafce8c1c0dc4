/*
 * Previews one image: the "image_url" extra becomes a single MediaInfo that uses the url as both
 * its unique id and its address. The one-item list is put under "aics_media_info_list" in the
 * intent before the parent's initView runs, and the parent does the displaying.
 */
package com.renrovan.aics.ui.activity;

import com.renrovan.aics.bean.MediaInfo;

import java.util.ArrayList;

/**
 * 单张图片预览界面: the preview with the one picture of the "image_url" extra.
 */
public class PhotoPreviewActivity extends ImageAndVideoPreviewActivity {

    @Override
    protected void initView() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setUniqueId(getIntent().getStringExtra("image_url"));
        mediaInfo.setUrl(getIntent().getStringExtra("image_url"));
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
        mediaInfoList.add(mediaInfo);
        // This must come before super.initView, so the list is already in the intent when that
        // runs.
        getIntent().putParcelableArrayListExtra("aics_media_info_list", mediaInfoList);
        super.initView();
    }
}

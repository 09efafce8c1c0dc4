// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) picked item, with the members the customer
// service calls, written from those calls.
package com.ypx.imagepicker.bean;

/** A picked picture or video: its path, whether it is a video, and its place in the selection. */
public class ImageItem {
    public String path;
    private boolean isVideo;
    private int selectIndex = -1;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}

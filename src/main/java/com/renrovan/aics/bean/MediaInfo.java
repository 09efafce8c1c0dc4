/*
 * Describes one media item of the preview: an id, a URL and whether it is a video. The parcel
 * format is fixed by order. writeToParcel writes uniqueId, then url, then the video flag as one
 * byte, and the Parcel constructor reads them back in that same order. Any new field must be added
 * at the same position in both, or the later fields will be misread. CREATOR is the static field
 * Android's Parcelable mechanism uses to rebuild single instances and arrays.
 */
package com.renrovan.aics.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One picture or video of the preview: travels in the intent as Parcelable and in a fragment's arguments as Serializable. */
public class MediaInfo implements Parcelable, Serializable {
    private String uniqueId;
    private String url;
    private boolean isVideo;

    public MediaInfo() {
    }

    protected MediaInfo(Parcel in) {
        uniqueId = in.readString();
        url = in.readString();
        // The flag is written as 1 or 0, and any non-zero byte reads back as true.
        isVideo = in.readByte() != 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and a byte, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(url);
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }
}

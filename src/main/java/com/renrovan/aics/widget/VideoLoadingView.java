package com.renrovan.aics.widget;

import android.content.Context;
import android.widget.ProgressBar;

/** The spinner shown over a video while it prepares or buffers. */
public class VideoLoadingView extends ProgressBar {

    public VideoLoadingView(Context context) {
        super(context);
        // The spinner shows no amount, only that the video is busy.
        setIndeterminate(true);
    }
}

// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) base of a preview page's controls (the
// customer service's fork, with its player lists), with the members the customer service calls or overrides,
// written from those uses.
package com.ypx.imagepicker.views.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.selectconfig.BaseSelectConfig;
import com.ypx.imagepicker.presenter.IPickerPresenter;
import com.ypx.imagepicker.views.PickerUiConfig;
import com.ypx.imagepicker.widget.cropimage.CropImageView;

import java.util.ArrayList;

import xyz.doikki.videoplayer.player.VideoView;

/** The controls drawn over the picker's preview pager: built from getLayoutId() and handed to initView. */
public abstract class PreviewControllerView extends FrameLayout {

    public PreviewControllerView(Context context) {
        super(context);
        initView(LayoutInflater.from(context).inflate(getLayoutId(), this, true));
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public abstract void setStatusBar();

    public abstract void initData(BaseSelectConfig selectConfig, IPickerPresenter presenter, PickerUiConfig uiConfig, ArrayList<ImageItem> selectedList);

    public abstract View getCompleteView();

    public abstract void onPageSelected(int position, ImageItem imageItem, int size);

    public abstract void singleTap();

    /** The ExoPlayer views of video pages, which the pager resets. */
    public ArrayList<PlayerView> getExoPlayerViews() {
        return new ArrayList<>();
    }

    /** The other player's views of video pages, which the pager resets. */
    public ArrayList<VideoView> getIjkPlayerViews() {
        return new ArrayList<>();
    }

    /** A page of the pager: a zoomable picture. */
    public View getItemView(Fragment fragment, ImageItem imageItem, IPickerPresenter presenter) {
        CropImageView imageView = new CropImageView(getContext());
        imageView.enable();
        Glide.with(fragment).load(imageItem.getPath()).into(imageView);
        return imageView;
    }

    public int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void onBackPressed() {
        ((Activity) getContext()).onBackPressed();
    }
}

/*
 * Customises the picker's preview screen with its own title bar, a strip of selected items, a
 * selection badge and a send button, and turns video items into playable pages. getItemView builds
 * an ExoPlayer PlayerView when the ExoPlayer classes are present and a VideoView otherwise, and
 * records each one so that onPageSelected can stop them and reset their overlays when the user
 * pages. initData must run after initView, because it uses the views found there; it stores the
 * config, presenter and shared selected list, builds the strip and wires the listeners. Badge taps
 * change selectedList, which the strip adapter also reads, and refreshNextBtn then redraws the
 * badge and the send count.
 */
package com.renrovan.aics.imageselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrovan.aics.thirdtool.htmlspanner.ViewUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.service.ai.R;
import com.ypx.imagepicker.adapter.MultiPreviewAdapter;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.selectconfig.BaseSelectConfig;
import com.ypx.imagepicker.bean.selectconfig.MultiSelectConfig;
import com.ypx.imagepicker.helper.recyclerviewitemhelper.SimpleItemTouchHelperCallback;
import com.ypx.imagepicker.presenter.IPickerPresenter;
import com.ypx.imagepicker.utils.CommonUtil;
import com.ypx.imagepicker.utils.PCornerUtils;
import com.ypx.imagepicker.utils.PStatusBarUtil;
import com.ypx.imagepicker.views.PickerUiConfig;
import com.ypx.imagepicker.views.base.PreviewControllerView;

import java.util.ArrayList;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

public class CustomPreviewControllerView extends PreviewControllerView {


    private LinearLayout mTitleBar, mBackLinearLayout;
    private Button mTvNext;
    private TextView mTvIndex;
    private FrameLayout mBottomLayout;
    /**
     * Pager position from the last onPageSelected call; it is also stored as the item's select
     * index when the badge adds the item.
     */
    private int mCurrentItemPosition;

    private RecyclerView mPreviewRecyclerView;
    private MultiPreviewAdapter previewAdapter;
    private BaseSelectConfig selectConfig;
    private IPickerPresenter presenter;
    /**
     * Item on the page from the last onPageSelected call; it stays null until that first call, and
     * the badge listener and refreshNextBtn both act on it.
     */
    private ImageItem currentImageItem;
    /**
     * The same list instance passed to initData and handed to the strip adapter, so edits here
     * show in the strip once it is notified.
     */
    private ArrayList<ImageItem> selectedList;
    /**
     * Player views created by getItemView, kept so onPageSelected can stop each of them; nothing
     * in this class ever removes entries.
     */
    private ArrayList<PlayerView> exoPlayerViews = new ArrayList<>();
    private ArrayList<VideoView> ijkPlayerViews = new ArrayList<>();

    public CustomPreviewControllerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tgs_aics_layout_custom_preview;
    }

    @Override
    protected void initView(View view) {
        mTitleBar = view.findViewById(R.id.mTitleBar);
        mBackLinearLayout = view.findViewById(R.id.mBackLinearLayout);
        mBottomLayout = view.findViewById(R.id.mBottomLayout);
        mTvNext = view.findViewById(R.id.mTvNext);
        mTvIndex = view.findViewById(R.id.mTvIndex);
        mPreviewRecyclerView = view.findViewById(R.id.mPreviewRecyclerView);
    }

    @Override
    public ArrayList<PlayerView> getExoPlayerViews() {
        return exoPlayerViews;
    }

    @Override
    public ArrayList<VideoView> getIjkPlayerViews() {
        return ijkPlayerViews;
    }

    @Override
    public View getItemView(Fragment fragment, ImageItem imageItem, IPickerPresenter loader) {
        if (imageItem.isVideo()) {
            if (CommonUtil.hasContainExoPlayerClass()) {
                PlayerView playerView = new PlayerView(getContext());

                // The stock controller is turned off because the centred button added by
                // initExoPlayerUI drives playback instead.
                playerView.setUseController(false);
                SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext()).build();
                playerView.setPlayer(player);
                player.setMediaItem(MediaItem.fromUri(imageItem.getPath()));
                player.prepare();
                initExoPlayerUI(playerView);
                exoPlayerViews.add(playerView);
                return playerView;
            } else {
                VideoView playerView = new VideoView(getContext());
                // The VideoView only gets its URL here; start() is called from the overlay button
                // in initIjkPlayerUI.
                playerView.setUrl(imageItem.path);
                initIjkPlayerUI(playerView, imageItem.path);
                ijkPlayerViews.add(playerView);
                return playerView;
            }
        } else {
            return super.getItemView(fragment, imageItem, loader);
        }
    }

    /**
     * Adds a 55 dp centred play/pause button over the PlayerView and ties it to the player; any
     * exception is swallowed, leaving the video without an overlay.
     */
    private void initExoPlayerUI(PlayerView playerView) {
        try {
            Player player = playerView.getPlayer();
            if (player == null) {
                return;
            }
            Button playOrPauseImg = new Button(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dpToPixel(55), ViewUtil.dpToPixel(55));
            layoutParams.gravity = Gravity.CENTER;
            playOrPauseImg.setLayoutParams(layoutParams);
            playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
            // When paused, a tap rewinds an ended video to 0 and plays it, shows the pause icon,
            // then hides the button after 3000 ms if it is still playing; if the user pauses
            // within those 3 s, the button stays.
            playOrPauseImg.setOnClickListener(view1 -> {
                if (player.isPlaying()) {
                    player.pause();
                    playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                } else {
                    if (playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED) {
                        playerView.getPlayer().seekTo(0);
                    }
                    playerView.getPlayer().setPlayWhenReady(true);
                    playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_pause"));
                    new Handler().postDelayed(() -> {
                        if (player.isPlaying()) {
                            playOrPauseImg.setVisibility(GONE);
                        }
                    }, 3000);
                }
            });
            playerView.addView(playOrPauseImg);
            // Tapping the video toggles the button; showing it schedules the same 3 s auto-hide,
            // which only fires while playback continues.
            playerView.setOnClickListener(v -> {
                if (playOrPauseImg.getVisibility() == VISIBLE) {
                    playOrPauseImg.setVisibility(GONE);
                } else {
                    playOrPauseImg.setVisibility(VISIBLE);
                    new Handler().postDelayed(() -> {
                        if (player.isPlaying()) {
                            playOrPauseImg.setVisibility(GONE);
                        }
                    }, 3000);
                }
            });
            // At the end of playback the play icon comes back and is shown, so the next tap goes
            // through the seekTo(0) branch and replays from the start.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) {
                        playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                        playOrPauseImg.setVisibility(VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Same overlay as the ExoPlayer path, plus a full-size cover image that Glide loads from the
     * video path and places under the button.
     */
    private void initIjkPlayerUI(VideoView playerView, String videoUrl) {
        if (playerView == null) {
            return;
        }
        try {
            ImageView imageView = new ImageView(getContext());
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(getContext()).load(videoUrl).into(imageView);
            playerView.addView(imageView, imgParams);

            Button playOrPauseImg = new Button(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dpToPixel(55),
                    ViewUtil.dpToPixel(55));
            layoutParams.gravity = Gravity.CENTER;
            playOrPauseImg.setLayoutParams(layoutParams);

            playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
            playOrPauseImg.setOnClickListener(view1 -> {
                // The cover is hidden 200 ms after every button tap, pausing included; only
                // onPageSelected makes it visible again.
                new Handler().postDelayed(() -> imageView.setVisibility(GONE), 200);
                if (playerView.isPlaying()) {
                    playerView.pause();
                    playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                } else {
                    // After completion the player is released before start() is called again.
                    if (playerView.getCurrentPlayState() == VideoView.STATE_PLAYBACK_COMPLETED) {
                        playerView.release();
                    }
                    playerView.start();
                    playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_pause"));

                    new Handler().postDelayed(() -> {
                        if (playerView.isPlaying()) {
                            playOrPauseImg.setVisibility(GONE);
                        }
                    }, 3000);
                }
            });
            playerView.addView(playOrPauseImg);
            playerView.setOnClickListener(v -> {
                if (playOrPauseImg.getVisibility() == VISIBLE) {
                    playOrPauseImg.setVisibility(GONE);
                } else {
                    playOrPauseImg.setVisibility(VISIBLE);
                    new Handler().postDelayed(() -> {
                        if (playerView.isPlaying()) {
                            playOrPauseImg.setVisibility(GONE);
                        }
                    }, 3000);
                }
            });

            // On completion the play icon returns and the button is shown again.
            playerView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener(){
                @Override
                public void onPlayStateChanged(int playState) {
                    if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                        playOrPauseImg.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                        playOrPauseImg.setVisibility(VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void setStatusBar() {
        // Casts the context to Activity, so this view has to be created with an Activity context.
        PStatusBarUtil.setStatusBar((Activity) getContext(), 0, false, true);
    }

    @Override
    public void initData(BaseSelectConfig config, IPickerPresenter presenter, PickerUiConfig uiConfig, ArrayList<ImageItem> selectList) {
        selectConfig = config;
        this.presenter = presenter;
        selectedList = selectList;

        initPreviewList();
        initListener();
        // Pads the title bar and bottom layout for the safe area, using each one's current bottom
        // padding as the base.
        CommonUtil.setSafeArea(mTitleBar, selectConfig.isLandscape(), mTitleBar.getPaddingBottom());
        CommonUtil.setSafeArea(mBottomLayout, selectConfig.isLandscape(), mBottomLayout.getPaddingBottom());

    }

    /**
     * 预览模式下面的列表
     */
    private void initPreviewList() {
        // Horizontal strip of the selected items; the touch helper is built on the same adapter,
        // so gestures act on selectedList directly.
        mPreviewRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        previewAdapter = new MultiPreviewAdapter(selectedList, presenter);
        mPreviewRecyclerView.setAdapter(previewAdapter);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(previewAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mPreviewRecyclerView);
    }

    private void initListener() {
        // Badge tap: a selected item is removed; otherwise, if the list is already at max count,
        // select mode 0 swaps the list for the current item and any other mode shows the over-max
        // tip. For example, with max 9 and 9 selected in another mode, tapping shows the tip and
        // nothing changes.
        mTvIndex.setOnClickListener(view -> {
            if (selectedList.contains(currentImageItem)) {
                //点击选中，预览模式下反选
                selectedList.remove(currentImageItem);
            } else {
                if (selectedList.size() >= selectConfig.getMaxCount()) {
                    // select mode 0: single selection replaces the current one
                    if (selectConfig instanceof MultiSelectConfig && ((MultiSelectConfig) selectConfig).getSelectMode() == 0) {
                        selectedList.clear();
                        selectedList.add(currentImageItem);
                        refreshNextBtn();
                        // Returns early here, so the strip is refreshed through notifyPreviewList
                        // rather than notifyDataSetChanged.
                        notifyPreviewList();
                        return;
                    }
                    presenter.overMaxCountTip(getContext(), selectConfig.getMaxCount());
                    return;
                }
                //添加选中
                if (!selectedList.contains(currentImageItem)) {
                    selectedList.add(currentImageItem);
                    currentImageItem.setSelectIndex(mCurrentItemPosition);
                    if (mTitleBar.getVisibility() == GONE) singleTap();
                }
            }
            // Full refresh, since an add or a remove can shift every position in the strip.
            previewAdapter.notifyDataSetChanged();
            refreshNextBtn();
        });
        mBackLinearLayout.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public View getCompleteView() {
        // The send button serves as the completion view.
        return mTvNext;
    }

    @Override
    public void onPageSelected(int position, ImageItem imageItem, int size) {
        mCurrentItemPosition = position;
        currentImageItem = imageItem;
        notifyPreviewList();
        refreshNextBtn();
        try {
            if (CommonUtil.hasContainExoPlayerClass()) {
                for (PlayerView playerView : getExoPlayerViews()) {
                    if (playerView == null || playerView.getPlayer() == null) {
                        continue;
                    }
                    playerView.getPlayer().seekTo(0);
                    playerView.getPlayer().pause();
                    // The overlay is found by type among the children, so any Button child gets
                    // the play icon and is made visible.
                    for (int index = 0;index< playerView.getChildCount(); index++) {
                        View child = playerView.getChildAt(index);
                        if (child instanceof Button) {
                            child.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                            child.setVisibility(VISIBLE);
                        }
                    }
                }
            } else {
                for (VideoView ijkPlayerView : getIjkPlayerViews()) {
                    if (ijkPlayerView == null) {
                        continue;
                    }
                    ijkPlayerView.release();
                    for (int index = 0;index< ijkPlayerView.getChildCount(); index++) {
                        View child = ijkPlayerView.getChildAt(index);
                        if (child instanceof Button) {
                            child.setBackground(ResourceUtil.getMipmap(getContext(), "tgs_aics_img_picker_play"));
                            child.setVisibility(VISIBLE);
                        } else if (child instanceof ImageView) {
                            child.setVisibility(VISIBLE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 通知选中列表变化动态变化
     */
    private void notifyPreviewList() {
        previewAdapter.setPreviewImageItem(currentImageItem);
        // 显示预览列表
        if (selectedList.contains(currentImageItem)) {
            int playPosition = selectedList.indexOf(currentImageItem);
            mPreviewRecyclerView.smoothScrollToPosition(playPosition);
        }
    }

    @Override
    public void singleTap() {
    }


    /**
     * Redraws the badge and send button from selectedList and currentImageItem.
     */
    private void refreshNextBtn() {
        // The badge shows the 1-based list position: an item at index 2 shows "3" on a blue
        // rounded background with a white stroke and scrolls the strip to it; an unselected item
        // gets empty text and the unselect icon.
        int index = selectedList.indexOf(currentImageItem);
        if (index >= 0) {
            mTvIndex.setText(String.format("%d", index + 1));
            Drawable drawable = PCornerUtils.cornerDrawableAndStroke(Color.parseColor("#038CF4"), dp(30), dp(1), Color.WHITE);
            mTvIndex.setBackground(drawable);
            mPreviewRecyclerView.scrollToPosition(index);
        } else {
            mTvIndex.setText("");
            mTvIndex.setBackground(getResources().getDrawable(com.ypx.imagepicker.R.mipmap.picker_icon_unselect));
        }
        // An empty list disables send and shows the plain label; otherwise the label carries the
        // count and the max, for example 3 selected with max 9 gives the label followed by
        // "(3/9)".
        if (selectedList == null || selectedList.size() == 0) {
            //取消可点击状态模式
            mTvNext.setText(ResourceUtil.getString(getContext(), "tgs_aics_send"));
            mTvNext.setEnabled(false);
        } else {
            String nextBtnStr;
            nextBtnStr = String.format("%s(%d/%d)", ResourceUtil.getString(getContext(), "tgs_aics_send"), selectedList.size(), selectConfig.getMaxCount());
            mTvNext.setText(nextBtnStr);
            mTvNext.setEnabled(true);
        }
    }
}

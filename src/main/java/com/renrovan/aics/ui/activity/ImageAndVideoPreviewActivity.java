/*
 * Shows a swipeable preview of images and videos: the activity reads a list of MediaInfo and a
 * unique id from its intent, finds the starting index and hands the list to a ViewPager whose
 * adapter builds one MediaPreviewFragment per item. Each fragment inflates either a zoomable image
 * loaded by Glide or a video screen, playing through ExoPlayer when
 * CommonUtil.hasContainExoPlayerClass() is true and through VideoView otherwise, with both driving
 * the same custom controls. Two handlers share the fragment's views: one hides the top and bottom
 * bars five seconds after they are shown during playback, the other refreshes the time labels and
 * seek bar every 200 ms. The fragment's lifecycle pauses the player in onPause and releases it in
 * onDestroy.
 */
package com.renrovan.aics.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.thirdtool.htmlspanner.ViewUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.widget.VideoLoadingView;
import com.ypx.imagepicker.utils.CommonUtil;
import com.ypx.imagepicker.widget.cropimage.CropImageView;

import java.util.ArrayList;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 图片和视频预览界面
 */
public class ImageAndVideoPreviewActivity extends BaseActivity {

    /**
     * Index of the page shown first; it stays 0 when no item matches the requested id.
     */
    private int mCurrentItemPosition;//当前播放文件的条目

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_image_video_preview";
    }

    @Override
    protected void initView() {

        //显示的文件列表
        ArrayList<MediaInfo> mediaInfoList = getIntent().getParcelableArrayListExtra("aics_media_info_list");
        // A missing extra becomes an empty list, so the loop and the adapter see zero items
        // instead of null.
        mediaInfoList = mediaInfoList == null ? new ArrayList<>() : mediaInfoList;
        //当前选中的文件条目
        for (int i = 0; i < mediaInfoList.size(); i++) {
            // Compares each item's unique id with the id passed as "aics_current_media_unique_id"
            // and stops at the first match; for ids [a, b, c] and requested b, the pager opens on
            // index 1.
            if (mediaInfoList.get(i).getUniqueId().equals(getIntent().getStringExtra("aics_current_media_unique_id"))) {
                mCurrentItemPosition = i;
                break;
            }
        }

        ViewPager viewPager = (ViewPager) findViewById("tgs_aics_image_video_viewpager");
        viewPager.setAdapter(new InnerAdapter(getSupportFragmentManager(), mediaInfoList));
        // Keeps one page on each side alive, so neighbouring video pages are already inflated and
        // their players created and prepared before they are swiped in.
        viewPager.setOffscreenPageLimit(1);
        // Jumps straight to the matched page with smoothScroll false, so no animation runs through
        // the earlier pages.
        viewPager.setCurrentItem(mCurrentItemPosition, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends a view click through onBackPressed, closing the preview exactly as the back key does.
     */
    public void finish(View view) {
        onBackPressed();
    }

    /**
     * Supplies one fresh MediaPreviewFragment per list entry; the state adapter may destroy pages
     * far from the current one and recreate them later from their argument bundles.
     */
    static class InnerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<MediaInfo> mediaInfoList;

        public InnerAdapter(@NonNull FragmentManager fm, ArrayList<MediaInfo> mediaInfoList) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume,
            // so a page swiped away goes through onPause, which pauses its video.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            this.mediaInfoList = mediaInfoList;
            // A null list is replaced with an empty one so getCount returns 0 and getItem is never
            // called.
            if(mediaInfoList == null){
                this.mediaInfoList = new ArrayList<>();
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return MediaPreviewFragment.newInstance(mediaInfoList.get(position));
        }

        @Override
        public int getCount() {
            return mediaInfoList.size();
        }

    }

    /**
     * One pager page; onCreateView decides from mediaInfo.isVideo() whether the photo viewer or
     * the video player is built, and only the video branch fills the player and control fields
     * below.
     */
    public static class MediaPreviewFragment extends Fragment {

        private static final String KEY_MEDIA_INFO = "key_media_info";

        private MediaInfo mediaInfo;
        /**
         * Delay, in milliseconds, before the top and bottom control bars are hidden while a video
         * is playing.
         */
        private static final long videoBottomLayoutDismissTime = 5000;//底部布局延迟消失时间（5秒）
        /**
         * Runs videoBottomLayoutRunnable; every path that shows the bars during playback posts it,
         * and pausing, hiding or ending removes it again.
         */
        private final Handler videoBottomLayoutHandler = new Handler();//处理视频播放底部布局显示隐藏
        private final Runnable videoBottomLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                videoPlayerBottomLayout.setVisibility(View.GONE);
                videoPlayerTopLayout.setVisibility(View.GONE);
            }
        };
        /**
         * Drives timerRunnable, which reposts itself every 200 ms and so keeps running until
         * setVideoPlayerEndUI or onDestroy removes it.
         */
        private final Handler timerHandler = new Handler();//更新时间
        private final Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads position and duration from whichever player this fragment created; a field
                // left null because the other branch was taken is skipped.
                if (CommonUtil.hasContainExoPlayerClass()) {//exoplayer
                    if (playerView != null && playerView.getPlayer() != null) {
                        updateVideoTime(playerView.getPlayer().getCurrentPosition(), playerView.getPlayer().getDuration());
                    }
                } else {//ijkplayer
                    if (videoPlayer != null) {
                        updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                    }
                }

                timerHandler.postDelayed(this, 200);
            }
        };


        //PlayerView 视图
        private PlayerView playerView;
        //VideoView 视图
        private VideoView videoPlayer;
        //视频缩略图
        private ImageView previewImg;
        private LinearLayout videoPlayerBottomLayout, videoPlayerTopBackLayout;
        private FrameLayout videoPlayerTopLayout;
        private ImageView imgPlayOrPauseBottom, imgScreenRotation, imgPlayOrPauseCenter, imgBackBottom;
        private TextView txtCurrentTime, txtTotalTime;
        private SeekBar seekBar;
        //进度条
        private VideoLoadingView loadingView;
        //加载错误界面
        private View videoLoadErrorLayout;

        /**
         * The only place arguments are set; MediaInfo is stored with putSerializable, so it has to
         * be Serializable as well as the Parcelable the activity reads from the intent.
         */
        static MediaPreviewFragment newInstance(MediaInfo mediaInfo) {
            MediaPreviewFragment mediaPreviewFragment = new MediaPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_MEDIA_INFO, mediaInfo);
            mediaPreviewFragment.setArguments(bundle);
            return mediaPreviewFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment built without newInstance has no arguments, and mediaInfo then stays
            // null.
            Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            mediaInfo = (MediaInfo) arguments.getSerializable(KEY_MEDIA_INFO);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view;
            // Videos get the player layout and photos the image layout; both are inflated with a
            // null parent, so the pager attaches the returned view itself.
            if (mediaInfo.isVideo()) {
                view = inflater.inflate(ResourceUtil.getLayout(getContext(), "tgs_aics_activity_video_player"), null);
                initVideoPlayerViews(view);
            } else {
                view = inflater.inflate(ResourceUtil.getLayout(getContext(), "tgs_aics_activity_photo_preview"), null);
                initPhotoPreviewViews(view);
            }
            return view;
        }

        /**
         * Builds the video page: controls are bound first, because the player listeners and click
         * handlers set up here use those fields. The loading spinner and error screen are added
         * last to the root so they sit on top of the player.
         */
        private void initVideoPlayerViews(View view) {
            //初始化视频播放部分
            FrameLayout videoLayout = view.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_root_layout"));
            // The custom control overlay is inflated once and later added as a child of whichever
            // player view is created.
            View playerLayout = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(getContext(), "tgs_aics_video_player_layout"), null);
            initVideoPlayerControllerView(playerLayout);
            loadingView = new VideoLoadingView(getContext());
            // Fixes the loading spinner at 50 by 50 dp, centred in the root frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dpToPixel(50), ViewUtil.dpToPixel(50));
            layoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParams);
            videoLoadErrorLayout = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(getContext(), "tgs_aics_video_player_error_layout"), null);
            ImageView errorBackView = videoLoadErrorLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_error_back"));
            // The back arrow on the error screen leaves the preview, since no controls are usable
            // there.
            errorBackView.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });

            if (CommonUtil.hasContainExoPlayerClass()) {
                playerView = new PlayerView(getContext());
                // ExoPlayer's built-in controller is turned off; the inflated overlay provides
                // play, seek and rotation controls instead.
                playerView.setUseController(false);
                playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                playerView.setBackgroundColor(Color.parseColor("#000000"));
                //屏幕点击事件
                playerView.setOnClickListener(v -> {

                    try {
                        // Taps are ignored while the error screen is displayed.
                        if (videoLoadErrorLayout.isShown()) {
                            return;
                        }

                        if (videoPlayerBottomLayout.getVisibility() == View.VISIBLE) {
                            videoPlayerTopLayout.setVisibility(View.GONE);
                            videoPlayerBottomLayout.setVisibility(View.GONE);
                            imgPlayOrPauseCenter.setVisibility(View.GONE);
                            videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                        } else {
                            videoPlayerTopLayout.setVisibility(View.VISIBLE);
                            videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                            if (playerView.getPlayer() != null && playerView.getPlayer().isPlaying()) {
                                videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime);
                            } else {
                                imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception ignore){
                    }
                });

                videoLayout.addView(playerView);
                // The overlay is placed inside the PlayerView so it draws over the video frame.
                playerView.addView(playerLayout);

                //播放器
                SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();

                //播放器状态监听
                exoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        //player.playbackState
                        switch (playbackState) {
                            // READY is reported again after every buffering or seek, so the
                            // controls and icon are refreshed from the player's current state each
                            // time.
                            case Player.STATE_READY:
                                loadingView.setVisibility(View.GONE);
                                // setVideoPlayerInitUI also schedules the auto-hide and starts the
                                // 200 ms timer.
                                setVideoPlayerInitUI(exoPlayer);
                                break;

                            case Player.STATE_BUFFERING:
                                loadingView.setVisibility(View.VISIBLE);
                                // The centre play button is hidden while buffering so it does not
                                // overlap the spinner.
                                imgPlayOrPauseCenter.setVisibility(View.GONE);
                                break;
                            case Player.STATE_IDLE:
                                // The player falls back to idle when loading or decoding fails.
                                if (exoPlayer.getPlayerError() != null) {
                                    loadingView.setVisibility(View.GONE);
                                    videoLoadErrorLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Player.STATE_ENDED:
                                loadingView.setVisibility(View.GONE);
                                // The current-time label is set to the full duration so it reads
                                // the total length once playback ends.
                                txtCurrentTime.setText(Utils.milliseconds2String(exoPlayer.getDuration()));
                                setVideoPlayerEndUI();
                                break;
                            default:
                                break;
                        }
                    }
                });

                playerView.setPlayer(exoPlayer);
                // The media item is set before prepare; prepare is called without
                // setPlayWhenReady, so playback waits for the user to press play.
                exoPlayer.setMediaItem(MediaItem.fromUri(mediaInfo.getUrl()));
                exoPlayer.prepare();

            } else {//ijkplayer

                videoPlayer = new VideoView(getContext());
                videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The VideoView branch gets the same media URL and the same handling of spinner,
                // controls and error screen, driven by VideoView's play states.
                videoPlayer.setUrl(mediaInfo.getUrl());
                videoPlayer.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
                    @Override
                    public void onPlayStateChanged(int playState) {
                        switch (playState) {
                            case VideoView.STATE_PREPARING:
                                loadingView.setVisibility(View.VISIBLE);
                                break;
                            case VideoView.STATE_PREPARED:
                                loadingView.setVisibility(View.GONE);
                                break;
                            case VideoView.STATE_PLAYING:
                                // Controls are initialised only once playback actually begins;
                                // preparing and buffering only toggle the spinner.
                                setVideoPlayerInitUI(null);
                                break;
                            case VideoView.STATE_BUFFERING:
                                loadingView.setVisibility(View.VISIBLE);
                                break;
                            case VideoView.STATE_BUFFERED:
                                loadingView.setVisibility(View.GONE);
                                break;
                            case VideoView.STATE_PLAYBACK_COMPLETED:
                                setVideoPlayerEndUI();
                                break;
                            // A player error hides the spinner and shows the error screen, which
                            // then blocks taps on the video.
                            case VideoView.STATE_ERROR:
                                loadingView.setVisibility(View.GONE);
                                videoLoadErrorLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

                //屏幕点击事件
                videoPlayer.setOnClickListener(v -> {

                    try {
                        if (videoLoadErrorLayout.isShown()) {
                            return;
                        }

                        // Besides the error screen, taps are also ignored while the VideoView is
                        // still preparing.
                        if (videoPlayer.getCurrentPlayState() == VideoView.STATE_PREPARING) {
                            return;
                        }

                        if (videoPlayerBottomLayout.getVisibility() == View.VISIBLE) {
                            videoPlayerBottomLayout.setVisibility(View.GONE);
                            videoPlayerTopLayout.setVisibility(View.GONE);
                            imgPlayOrPauseCenter.setVisibility(View.GONE);
                            videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                        } else {
                            videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                            videoPlayerTopLayout.setVisibility(View.VISIBLE);
                            if (videoPlayer != null && videoPlayer.isPlaying()) {
                                videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime);
                            } else {
                                imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception ignore){
                    }

                });


                // Sets up the idle screen before the views are attached: thumbnail, controls and
                // visible centre play button.
                ijkInitUI();
                // Here the overlay goes inside the VideoView and the VideoView into the root
                // frame, matching the ExoPlayer layering.
                videoPlayer.addView(playerLayout);
                videoLayout.addView(videoPlayer);
            }

            videoLayout.addView(loadingView);
            videoLayout.addView(videoLoadErrorLayout);
            // The error screen starts hidden and is shown only by a player error.
            videoLoadErrorLayout.setVisibility(View.GONE);
        }

        /**
         * 初始化ijkplayerUI
         */
        private void ijkInitUI() {
            // The media URL is loaded into previewImg with Glide so something is shown before
            // playback; updateVideoPlayerStateUI hides it when play is pressed.
            previewImg.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(mediaInfo.getUrl()).into(previewImg);
            // setVideoPlayerInitUI hides the centre play button, so it is made visible again
            // afterwards; reversing these two lines would leave the idle screen with no centre
            // button.
            setVideoPlayerInitUI(null);
            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        /**
         * Binds every control view from the overlay and wires its clicks; all of these fields are
         * null for photo pages.
         */
        private void initVideoPlayerControllerView(View playerLayout) {
            previewImg = playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_preview_img"));
            videoPlayerTopLayout = (FrameLayout) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_top_layout"));
            // Passes isGetNavigationBarHeight ? navigationBarHeight : the layout's own bottom
            // padding, together with ConstantUtil.isLandscape, to setSafeArea, so the bars keep
            // clear of the system bars.
            CommonUtil.setSafeArea(videoPlayerTopLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : videoPlayerTopLayout.getPaddingBottom());

            videoPlayerTopBackLayout = (LinearLayout) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_back_layout"));
            videoPlayerTopBackLayout.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });

            imgScreenRotation = (ImageView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_screen_rotate"));
            // Flips the requested orientation: landscape becomes portrait, and any other value,
            // including unspecified, becomes landscape.
            imgScreenRotation.setOnClickListener(v -> {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            });

            imgPlayOrPauseCenter = (ImageView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_start_center"));
            // The centre button and the bottom play button both run the same play/pause toggle.
            imgPlayOrPauseCenter.setOnClickListener(v -> {
                updateVideoPlayerStateUI();
            });

            videoPlayerBottomLayout = (LinearLayout) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_bottom_layout"));
            CommonUtil.setSafeArea(videoPlayerBottomLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : videoPlayerBottomLayout.getPaddingBottom());
            imgBackBottom = (ImageView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_back"));
            imgBackBottom.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });

            imgPlayOrPauseBottom = (ImageView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_start_bottom"));
            imgPlayOrPauseBottom.setOnClickListener(v -> {
                updateVideoPlayerStateUI();
            });

            txtCurrentTime = (TextView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_current_time"));
            seekBar = (SeekBar) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_bottom_seek_progress"));
            // The seek bar works on a 0 to 100 scale; only releasing the thumb seeks, and dragging
            // changes nothing until then.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (CommonUtil.hasContainExoPlayerClass()) {
                            if (playerView != null && playerView.getPlayer() != null) {
                                // Target time is progress * duration / 100 in long arithmetic,
                                // multiplied first to keep precision; progress 25 on an 80,000 ms
                                // video seeks to 20,000 ms, and playback then resumes.
                                playerView.getPlayer().seekTo(seekBar.getProgress() * playerView.getPlayer().getDuration() / 100);
                                playerView.getPlayer().play();
                                updateVideoTime(playerView.getPlayer().getCurrentPosition(), playerView.getPlayer().getDuration());
                            }
                        } else {
                            if (videoPlayer != null) {
                                // Same calculation for VideoView, after which start() resumes
                                // playback and the labels are refreshed immediately instead of
                                // waiting up to 200 ms for the timer.
                                videoPlayer.seekTo(seekBar.getProgress() * videoPlayer.getDuration() / 100);
                                videoPlayer.start();
                                updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                            }
                        }
                    }catch (Exception ignore){
                    }
                }


            });

            txtTotalTime = (TextView) playerLayout.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_video_player_total_time"));

        }

        //更新视频播放开关键
        private void updateVideoPlayerStateUI() {

            try {
                if (CommonUtil.hasContainExoPlayerClass()) {
                    if (playerView.getPlayer() != null) {
                        if (playerView.getPlayer().isPlaying()) {
                            playerView.getPlayer().pause();
                            //播放按钮
                            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                            videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                        } else {//自动播放
                            // A finished ExoPlayer is sought back to 0 before playWhenReady is
                            // set, so pressing play replays from the start.
                            if (playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED) {//重新播放
                                playerView.getPlayer().seekTo(0);
                            }
                            playerView.getPlayer().setPlayWhenReady(true);
                            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getContext().getPackageName()));
                            imgPlayOrPauseCenter.setVisibility(View.GONE);
                            videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime);
                        }
                    }

                } else {
                    // The thumbnail is hidden on the first press so the video surface underneath
                    // shows.
                    previewImg.setVisibility(View.GONE);
                    if (videoPlayer != null) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            //播放按钮
                            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                            videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                        } else {
                            // A completed VideoView is released first so the following start()
                            // replays the video.
                            if (videoPlayer.getCurrentPlayState() == VideoView.STATE_PLAYBACK_COMPLETED) {//重新播放
                                videoPlayer.release();
                            }
                            videoPlayer.start();
                            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getContext().getPackageName()));
                            imgPlayOrPauseCenter.setVisibility(View.GONE);
                            videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime);
                        }
                    }
                }
            }catch (Exception ignore){
            }

        }

        /**
         * Shows the playing-state controls and picks the play or pause icon from the player's
         * current state. A null argument means the VideoView field is used. It always ends by
         * scheduling the auto-hide and posting the timer runnable.
         */
        private void setVideoPlayerInitUI(SimpleExoPlayer exoPlayer) {
            try {
                videoPlayerTopBackLayout.setVisibility(View.VISIBLE);
                imgScreenRotation.setVisibility(View.VISIBLE);
                imgPlayOrPauseCenter.setVisibility(View.GONE);
                imgPlayOrPauseBottom.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                if (exoPlayer != null) {
                    if (exoPlayer.isPlaying()) {
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getContext().getPackageName()));
                    } else {
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                    }
                    updateVideoTime(exoPlayer.getCurrentPosition(), exoPlayer.getDuration());
                } else {
                    if (videoPlayer.isPlaying()) {
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getContext().getPackageName()));
                    } else {
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                    }
                    updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                }

                // Auto-hide is scheduled every time this runs, including from ijkInitUI before
                // playback has started.
                videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime);
                timerHandler.post(timerRunnable);
            }catch (Exception ignore){
            }
        }

        /**
         * Puts the controls into the finished state: bars and centre button visible, play icon
         * shown, auto-hide and timer stopped, and the seek bar pinned at its maximum of 100.
         */
        private void setVideoPlayerEndUI() {
            try {
                imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                videoPlayerTopLayout.setVisibility(View.VISIBLE);
                videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                timerHandler.removeCallbacks(timerRunnable);
                seekBar.setProgress(100);
            }catch (Exception ignore){
            }
        }

        /**
         * Writes both time labels and sets the seek bar to the percentage played; 30,000 ms of
         * 120,000 ms gives 100 * 30000 / 120000 = 25. A zero duration makes the long division
         * throw, and the catch then leaves the seek bar unchanged while the labels are already
         * updated.
         */
        private void updateVideoTime(long currentPosition, long totalDuration) {
            try {
                txtCurrentTime.setVisibility(View.VISIBLE);
                txtCurrentTime.setText(Utils.milliseconds2String(currentPosition));
                txtTotalTime.setVisibility(View.VISIBLE);
                txtTotalTime.setText(Utils.milliseconds2String(totalDuration));
                long progress = 100 * currentPosition / totalDuration;
                seekBar.setProgress((int) progress);
            } catch (Exception ignore) {
            }
        }

        /**
         * Each time the page is resumed the video bars are shown again; photo pages skip this.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {
                if (mediaInfo.isVideo()) {
                    videoPlayerTopLayout.setVisibility(View.VISIBLE);
                    videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Runs whenever the page stops being the current one, because the adapter resumes only the
         * visible fragment; the player is paused and the controls show the paused state so the
         * user must press play to continue.
         */
        @Override
        public void onPause() {
            super.onPause();
            try {
                if (mediaInfo.isVideo()) {
                    if (CommonUtil.hasContainExoPlayerClass()) {
                        if (playerView != null && playerView.getPlayer() != null) {
                            playerView.getPlayer().pause();
                        }
                    } else {
                        if (videoPlayer != null && videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        }
                    }

                    imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getContext().getPackageName()));
                    imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignore) {
            }
        }


        /**
         * Releases the player and removes both handler callbacks, so neither runnable runs on
         * views or a player belonging to a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            try {
                if (CommonUtil.hasContainExoPlayerClass()) {
                    if (playerView != null && playerView.getPlayer() != null) {
                        playerView.getPlayer().release();
                        // Detaching the released player means later playerView.getPlayer() checks
                        // see null and skip the player.
                        playerView.setPlayer(null);
                    }
                } else {
                    if (videoPlayer != null) {
                        // The VideoView is paused before release; both calls are skipped on photo
                        // pages, where the field is null.
                        videoPlayer.pause();
                        videoPlayer.release();
                    }
                }

                if(videoBottomLayoutHandler != null){
                    videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                }

                if(timerHandler != null){
                    timerHandler.removeCallbacks(timerRunnable);
                }
            } catch (Exception ignore) {
            }
        }


        //初始化图片预览视图
        private void initPhotoPreviewViews(View parent) {
            //返回布局
            LinearLayout backLayout = (LinearLayout) parent.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_photo_preview_back_layout"));
            // The back bar gets the same safe-area padding as the video bars.
            CommonUtil.setSafeArea(backLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : backLayout.getPaddingBottom());
            //进度条
            ProgressBar progressBar = (ProgressBar) parent.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_photo_preview_progress_bar"));
            //加载图片
            CropImageView cropImageView = (CropImageView) parent.findViewById(ResourceUtil.getId(getContext(), "tgs_aics_photo_preview"));
            // Configures CropImageView as a zoomable viewer rather than a cropper: bounce and
            // touch enabled, crop frame and guide lines hidden, zoom capped at 7x.
            cropImageView.setBounceEnable(true);
            cropImageView.enable();
            cropImageView.setShowImageRectLine(false);
            cropImageView.setCanShowTouchLine(false);
            cropImageView.setMaxScale(7f);
            // Glide.with(this) ties the request to the fragment, so Glide cancels it when the
            // fragment is destroyed.
            Glide.with(this).load(mediaInfo.getUrl()).into(new ImageViewTarget<Drawable>(cropImageView) {
                // Left empty on purpose: the image is set only in onResourceReady, where the
                // progress bar is also hidden, so the target never applies placeholders or error
                // drawables to the view.
                @Override
                protected void setResource(@Nullable Drawable resource) {

                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // On failure only the spinner is hidden and the view keeps no image.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    progressBar.setVisibility(View.GONE);
                    // super.onResourceReady calls the empty setResource, so this explicit
                    // setImageDrawable is what actually displays the picture.
                    cropImageView.setImageDrawable(resource);
                }
            });
        }
    }
}

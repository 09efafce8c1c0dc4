/*
 * Plays the video whose address arrives in the "video_url" intent extra. It uses an
 * ExoPlayer-backed PlayerView when CommonUtil reports the ExoPlayer classes present, and a
 * VideoView otherwise. initView builds the chosen player and lays the inflated controller (top
 * bar, centre play button, bottom bar with seek bar and time labels), a loading spinner and an
 * error layout over it, then starts playback. Player state listeners call setVideoPlayerInitUI and
 * setVideoPlayerEndUI, which start or stop two Handler loops: one hides the bars five seconds
 * after they appear, the other refreshes the time labels and seek bar every 200 ms. Every control
 * and lifecycle method re-checks hasContainExoPlayerClass to decide whether to drive playerView or
 * videoPlayer.
 */
package com.renrovan.aics.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrovan.aics.thirdtool.htmlspanner.ViewUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.widget.VideoLoadingView;
import com.ypx.imagepicker.utils.CommonUtil;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视频播放Activity
 */

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Carries the delayed videoBottomLayoutRunnable; its callbacks are removed whenever the bars
     * are hidden by hand, playback pauses or ends, so a pending hide cannot close bars the user is
     * looking at.
     */
    private final Handler videoBottomLayoutHandler = new Handler();
    /**
     * Drives the repeating timerRunnable progress loop, which setVideoPlayerInitUI starts.
     */
    private final Handler timerHandler = new Handler();
    //控制器隐藏时长
    private static final long videoBottomLayoutDismissTime = 5000L;
    /**
     * View fields below are bound by initVideoPlayerControllerView from the controller layout and
     * are read by the player listeners and click handlers.
     */
    private LinearLayout videoPlayerBottomLayout;
    private FrameLayout videoPlayerTopLayout;
    private SeekBar seekBar;
    private TextView txtCurrentTime, txtTotalTime;
    private ImageView imgPlayOrPauseBottom;
    private ImageView imgPlayOrPauseCenter;
    /**
     * Assigned only on the ExoPlayer branch of initView, so it stays null on the VideoView path;
     * hence the null checks elsewhere.
     */
    private PlayerView playerView;
    /**
     * Assigned only on the VideoView branch of initView and null when ExoPlayer is used.
     */
    private VideoView videoPlayer;
    private LinearLayout videoPlayerTopBackLayout;
    private ImageView imgScreenRotation;
    private VideoLoadingView loadingView;
    private View videoLoadErrorLayout;
    private ImageView imgBackBottom;


    @Override
    protected void initView() {
        String videoUrl = getIntent().getStringExtra("video_url");
        // Children are added to this root in order (player, loading view, error layout), so each
        // later child draws over the earlier ones.
        final FrameLayout rootLayout = (FrameLayout) findViewById("tgs_aics_video_player_root_layout");
        // Inflated without a parent and later attached inside the player view, so the controls
        // overlay the video surface.
        View mVideoController = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_video_player_layout"), null);
        // Must run before the listeners below exist, because every listener dereferences the
        // controller view fields it assigns.
        initVideoPlayerControllerView(mVideoController);
        loadingView = new VideoLoadingView(this);
        // The spinner is a fixed 50 dp square centred over the video.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dpToPixel(50), ViewUtil.dpToPixel(50));
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams);
        videoLoadErrorLayout = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_video_player_error_layout"), null);
        // The error layout has its own back button because it covers the controller once shown.
        ImageView imgBack = videoLoadErrorLayout.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_error_back"));
        imgBack.setOnClickListener(v -> onBackPressed());
        //是否包含Exoplayer播放器
        if (CommonUtil.hasContainExoPlayerClass()) {
            playerView = new PlayerView(VideoPlayerActivity.this);
            playerView.setUseController(false);
            playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            playerView.setBackgroundColor(Color.parseColor("#000000"));
            // A tap toggles both bars. Hiding also cancels any pending auto-hide. Showing
            // schedules the five-second hide only while playing; when paused, it reveals the
            // centre play button instead.
            playerView.setOnClickListener(v -> {
                try {
                    //错误页面可见则不处理控制器显示
                    if (videoLoadErrorLayout.isShown()) {
                        return;
                    }
                    if (videoPlayerBottomLayout.getVisibility() == View.VISIBLE) {
                        //隐藏底部控制器
                        videoPlayerTopLayout.setVisibility(View.GONE);
                        videoPlayerBottomLayout.setVisibility(View.GONE);
                        imgPlayOrPauseCenter.setVisibility(View.GONE);
                        videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                    } else {
                        //显示底部控制器
                        videoPlayerTopLayout.setVisibility(View.VISIBLE);
                        videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                        if (playerView.getPlayer() != null && playerView.getPlayer().isPlaying()) {
                            videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime); //五秒后自动隐藏
                        } else {
                            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // Adding the controller as a child of playerView keeps it the same size as the video
            // area.
            rootLayout.addView(playerView);
            playerView.addView(mVideoController);
            //创建播放器实例
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(VideoPlayerActivity.this).build();
            //添加播放器监听
            player.addListener(new Player.Listener() {
                // BUFFERING shows the spinner, and READY hides it and refreshes the controls. IDLE
                // is treated as an error only when getPlayerError is non-null, because the player
                // also reports IDLE without an error, for example before prepare.
                public void onPlaybackStateChanged(int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_ENDED:
                            //播放结束
                            loadingView.setVisibility(View.GONE);
                            // Sets the current-time label to the full duration so both labels
                            // match at the end, rather than showing the last timer tick.
                            txtCurrentTime.setText(Utils.milliseconds2String(player.getDuration()));
                            setVideoPlayerEndUI();
                            break;
                        case Player.STATE_BUFFERING:
                            //数据缓冲中
                            loadingView.setVisibility(View.VISIBLE);
                            imgPlayOrPauseCenter.setVisibility(View.GONE);
                            break;
                        case Player.STATE_READY:
                            //播放器就绪
                            loadingView.setVisibility(View.GONE);
                            // READY is reported again after each rebuffer or seek, so the controls
                            // are re-initialised each time that happens.
                            setVideoPlayerInitUI(player);
                            break;
                        case Player.STATE_IDLE:
                            //视频错误
                            if (player.getPlayerError() != null) {
                                loadingView.setVisibility(View.GONE);
                                videoLoadErrorLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            });
            //设置播放器
            playerView.setPlayer(player);
            // The URL is set, then prepared, then play() requests playback, which begins once the
            // player reaches READY.
            player.setMediaItem(MediaItem.fromUri(videoUrl));
            player.prepare();
            player.play();
        } else {
            //创建播放器
            videoPlayer = new VideoView(VideoPlayerActivity.this);
            // Fallback player filling the root layout; its state listener below maps VideoView
            // states onto the same spinner, init and end UI as the ExoPlayer branch.
            videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            //设置视频路径
            videoPlayer.setUrl(videoUrl);
            //添加状态监听
            videoPlayer.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    switch (playState) {
                        case VideoView.STATE_PREPARING:
                            //准备播放
                            loadingView.setVisibility(View.VISIBLE);
                            break;
                        case VideoView.STATE_PREPARED:
                            //准备完成
                            loadingView.setVisibility(View.GONE);
                            break;
                        case VideoView.STATE_PLAYING:
                            //播放中
                            setVideoPlayerInitUI(null);
                            break;
                        case VideoView.STATE_BUFFERING:
                            //缓冲中
                            loadingView.setVisibility(View.VISIBLE);
                            break;
                        case VideoView.STATE_BUFFERED:
                            //缓冲完成
                            loadingView.setVisibility(View.GONE);
                            break;
                        case VideoView.STATE_PLAYBACK_COMPLETED:
                            //播放结束
                            setVideoPlayerEndUI();
                            break;
                        // An error hides the spinner and shows the error layout, whose visibility
                        // then blocks the tap handler below.
                        case VideoView.STATE_ERROR:
                            //视频错误
                            loadingView.setVisibility(View.GONE);
                            videoLoadErrorLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            videoPlayer.setOnClickListener(v -> {
                try {
                    //错误页面可见则不处理控制器显示
                    if (videoLoadErrorLayout.isShown()) {
                        return;
                    }
                    // Taps are ignored while the VideoView is still preparing, so the controller
                    // cannot be toggled before any media is available.
                    if (videoPlayer.getCurrentPlayState() == VideoView.STATE_PREPARING) {
                        //播放准备过程不允许操作
                        return;
                    }
                    if (videoPlayerBottomLayout.getVisibility() == View.VISIBLE) {
                        //隐藏底部控制器
                        videoPlayerBottomLayout.setVisibility(View.GONE);
                        videoPlayerTopLayout.setVisibility(View.GONE);
                        imgPlayOrPauseCenter.setVisibility(View.GONE);
                        videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                    } else {
                        //显示底部控制器
                        videoPlayerBottomLayout.setVisibility(View.VISIBLE);
                        videoPlayerTopLayout.setVisibility(View.VISIBLE);
                        if (videoPlayer != null && videoPlayer.isPlaying()) {
                            videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime); //五秒后自动隐藏
                        } else {
                            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            //开始准备播放
            videoPlayer.start();
            //添加控制器
            videoPlayer.addView(mVideoController);
            // The VideoView is added to the root before the loading and error views, so they draw
            // above it.
            rootLayout.addView(videoPlayer);
        }
        // The spinner and error layout go last on both branches so they sit above the player, and
        // the error layout starts hidden until an error state shows it.
        rootLayout.addView(loadingView);
        rootLayout.addView(videoLoadErrorLayout);
        videoLoadErrorLayout.setVisibility(View.GONE);
    }

    private void initVideoPlayerControllerView(View mVideoController) {
        // The top and bottom bars receive safe-area padding from CommonUtil.setSafeArea right
        // after lookup, using navigationBarHeight when isGetNavigationBarHeight is set and the
        // bar's own bottom padding otherwise.
        videoPlayerTopLayout = (FrameLayout) mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_top_layout"));
        //兼容水平或垂直方向全面屏幕安全区域
        CommonUtil.setSafeArea(videoPlayerTopLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : videoPlayerTopLayout.getPaddingBottom());
        videoPlayerTopBackLayout = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_back_layout"));
        videoPlayerTopBackLayout.setOnClickListener(v -> onBackPressed());
        imgScreenRotation = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_screen_rotate"));
        // Flips between landscape and portrait by comparing the currently requested orientation.
        // Any value other than LANDSCAPE, including the initial request, counts as portrait, so
        // the first tap switches to landscape.
        imgScreenRotation.setOnClickListener(v -> {
            boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        imgPlayOrPauseCenter = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_start_center"));
        // The centre and bottom play buttons share updateVideoPlayerStateUI, so they always toggle
        // the same state.
        imgPlayOrPauseCenter.setOnClickListener(v -> updateVideoPlayerStateUI());

        videoPlayerBottomLayout = (LinearLayout) mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_bottom_layout"));
        //兼容水平或垂直方向全面屏幕安全区域
        CommonUtil.setSafeArea(videoPlayerBottomLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : videoPlayerBottomLayout.getPaddingBottom());
        imgBackBottom = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_back"));
        imgBackBottom.setOnClickListener(v -> onBackPressed());
        imgPlayOrPauseBottom = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_start_bottom"));
        imgPlayOrPauseBottom.setOnClickListener(v -> updateVideoPlayerStateUI());
        txtCurrentTime = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_current_time"));
        seekBar = (SeekBar) mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_bottom_seek_progress"));
        // Only releasing the thumb causes a seek; the bar's progress is a percentage from 0 to 100
        // kept up to date by updateVideoTime.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (CommonUtil.hasContainExoPlayerClass()) {
                        // The percentage is converted to milliseconds, e.g. progress 40 with a
                        // 90000 ms duration seeks to 36000 ms. Playback then resumes, and the
                        // labels are refreshed at once instead of waiting for the next timer tick.
                        if (playerView != null && playerView.getPlayer() != null) {
                            //跳转到拖动到的位置
                            playerView.getPlayer().seekTo(seekBar.getProgress() * playerView.getPlayer().getDuration() / 100);
                            playerView.getPlayer().play();
                            //更新播放进度
                            updateVideoTime(playerView.getPlayer().getCurrentPosition(), playerView.getPlayer().getDuration());
                        }
                    } else {
                        // Same percentage-to-milliseconds seek, resume and refresh on the
                        // VideoView path.
                        if (videoPlayer != null) {
                            //跳转到拖动到的位置
                            videoPlayer.seekTo(seekBar.getProgress() * videoPlayer.getDuration() / 100);
                            videoPlayer.start();
                            //更新播放进度
                            updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        txtTotalTime = mVideoController.findViewById(ResourceUtil.getId(VideoPlayerActivity.this, "tgs_aics_video_player_total_time"));
    }

    /**
     * Toggles playback on whichever player is active. Pausing shows the play icon and centre
     * button and cancels the auto-hide so the bars stay up. Playing shows the pause icon, hides
     * the centre button and schedules the five-second hide.
     */
    private void updateVideoPlayerStateUI() {
        try {
            if (CommonUtil.hasContainExoPlayerClass()) {
                if (playerView.getPlayer() != null) {
                    if (playerView.getPlayer().isPlaying()) {
                        //暂停播放
                        playerView.getPlayer().pause();
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
                        imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                        videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                    } else {
                        //开始播放
                        if (playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED){
                            // An ended player has nothing left to play, so it is rewound to 0
                            // before playWhenReady restarts it.
                            playerView.getPlayer().seekTo(0);
                        }
                        playerView.getPlayer().setPlayWhenReady(true);
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getPackageName()));
                        imgPlayOrPauseCenter.setVisibility(View.GONE);
                        videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime); //五秒后自动隐藏
                    }
                }
            } else {
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        //暂停播放
                        videoPlayer.pause();
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
                        imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
                        videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
                    } else {
                        //开始播放
                        if (videoPlayer.getCurrentPlayState() == VideoView.STATE_PLAYBACK_COMPLETED) {
                            // A completed VideoView is released first so the start() below begins
                            // playback afresh.
                            videoPlayer.release();
                        }
                        videoPlayer.start();
                        imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getPackageName()));
                        imgPlayOrPauseCenter.setVisibility(View.GONE);
                        videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime); //五秒后自动隐藏
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * A non-null player means the ExoPlayer path; null means state is read from videoPlayer.
     * Either way, the bottom icon is set from the real isPlaying value, the labels are refreshed,
     * the auto-hide is scheduled and the timer loop is posted to run on the next message.
     */
    private void setVideoPlayerInitUI(SimpleExoPlayer player) {
        try {
            videoPlayerTopBackLayout.setVisibility(View.VISIBLE);
            imgScreenRotation.setVisibility(View.VISIBLE);
            imgPlayOrPauseCenter.setVisibility(View.GONE);
            imgPlayOrPauseBottom.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            if (player != null) {
                if (player.isPlaying()) {
                    imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getPackageName()));
                } else {
                    imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
                }
                //更新播放进度
                updateVideoTime(player.getCurrentPosition(), player.getDuration());
            } else {
                if (videoPlayer.isPlaying()) {
                    imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_pause", "mipmap", getPackageName()));
                } else {
                    imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
                }
                //更新播放进度
                updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
            }
            videoBottomLayoutHandler.postDelayed(videoBottomLayoutRunnable, videoBottomLayoutDismissTime); //五秒后自动隐藏
            timerHandler.post(timerRunnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows every control with the play icon, stops both loops and pins the seek bar at 100, since
     * the last timer tick may have stopped short of the end.
     */
    private void setVideoPlayerEndUI() {
        try {
            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
            videoPlayerTopLayout.setVisibility(View.VISIBLE);
            videoPlayerBottomLayout.setVisibility(View.VISIBLE);
            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
            videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
            timerHandler.removeCallbacks(timerRunnable);
            seekBar.setProgress(100);
        } catch (Exception ignored) {
        }
    }


    /**
     * Progress is computed in long arithmetic before the int cast, e.g. 30000 ms of 120000 ms
     * gives 25. A zero duration throws on the division and is swallowed after both labels are
     * already set, leaving the seek bar unchanged.
     */
    private void updateVideoTime(long currentPosition, long duration) {
        try {
            txtCurrentTime.setVisibility(View.VISIBLE);
            txtCurrentTime.setText(Utils.milliseconds2String(currentPosition));
            txtTotalTime.setVisibility(View.VISIBLE);
            txtTotalTime.setText(Utils.milliseconds2String(duration));
            seekBar.setProgress((int) (currentPosition * 100 / duration));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected String getViewName() {
        // initView looks up tgs_aics_video_player_root_layout by name, so the layout named here
        // has to contain that FrameLayout.
        return "tgs_aics_activity_video_player";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The active player is paused when the activity leaves the foreground; the ExoPlayer is
        // paused whether or not it is playing.
        if (CommonUtil.hasContainExoPlayerClass()) {
            if (playerView != null && playerView.getPlayer() != null) {
                playerView.getPlayer().pause();
            }
        } else {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }
        // The icon and centre button are updated 500 ms later on a freshly created Handler rather
        // than on either field handler.
        new Handler().postDelayed(() -> {
            imgPlayOrPauseBottom.setImageResource(getResources().getIdentifier("tgs_aics_video_play", "mipmap", getPackageName()));
            imgPlayOrPauseCenter.setVisibility(View.VISIBLE);
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the bars are shown again on return; playback is not resumed, so the user restarts
        // it with a play button.
        videoPlayerTopLayout.setVisibility(View.VISIBLE);
        videoPlayerBottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the ExoPlayer and detaches it from the view, then stops both loops before the
        // base class tears down.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().release();
            playerView.setPlayer(null);
        }
        videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Releases the active player and stops both loops before super.onBackPressed, so no
            // timer tick queries a released player.
            if (CommonUtil.hasContainExoPlayerClass()) {
                if (playerView != null && playerView.getPlayer() != null) {
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                }
            } else {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.release();
                }
            }
            if (videoBottomLayoutHandler != null) {
                videoBottomLayoutHandler.removeCallbacks(videoBottomLayoutRunnable);
            }
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }


    /**
     * Hides only the top and bottom bars; the centre play button keeps its current visibility.
     */
    private final Runnable videoBottomLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            videoPlayerBottomLayout.setVisibility(View.GONE);
            videoPlayerTopLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Each tick pushes the active player's position and duration through updateVideoTime, which
     * moves the labels and seek bar.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommonUtil.hasContainExoPlayerClass()) {
                if (playerView != null && playerView.getPlayer() != null) {
                    //更新播放进度
                    updateVideoTime(playerView.getPlayer().getCurrentPosition(), playerView.getPlayer().getDuration());
                }
            } else {
                if (videoPlayer != null) {
                    //更新播放进度
                    updateVideoTime(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                }
            }
            // Reschedules itself every 200 ms, so progress keeps refreshing until
            // setVideoPlayerEndUI, onBackPressed or onDestroy removes the callback from timerHandler.
            timerHandler.postDelayed(this, 200);
        }
    };
}

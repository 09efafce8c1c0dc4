/*
 * Robolectric tests for the chat's media features, backed by a local AicsServer. In the first test
 * a picture and a clip are picked in IMActivity and uploaded. The test then compares the uploaded
 * bytes and opens the clip in ImageAndVideoPreviewActivity to play, pause and swipe back to the
 * picture. VideoPlayerActivity and PhotoPreviewActivity are also started straight from intent
 * extras, and the picker's preview controller is driven without any activity flow. The helpers
 * make the media files in a per-test temporary folder and pump the main looper until a condition
 * holds.
 */
package com.renrovan.aics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrovan.aics.imageselector.CustomImgPickerPresenter;
import com.renrovan.aics.imageselector.CustomPreviewControllerView;
import com.renrovan.aics.ui.activity.BaseActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.InputStreamUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.selectconfig.MultiSelectConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.aics.AicsServer;

@RunWith(RobolectricTestRunner.class)
public class AicsMediaTest {
    /**
     * Holds the generated picture and clip; JUnit creates a fresh folder per test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Only the chat test starts a server, so this stays null in the other tests and tearDown skips
     * the socket cleanup.
     */
    private AicsServer server;

    /**
     * Destroys the socket service before stopping the server and clears the static ConstantUtil
     * fields, so a later test does not find the previous test's service or listener.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            ConstantUtil.webSocketService.onDestroy();
            ConstantUtil.webSocketService = null;
            ConstantUtil.getMessageListener = null;
            server.stop();
        }
    }

    /** A picture file, or a clip named .mp4 that holds a tone (Robolectric has no video decoder; ExoPlayer finds the WAV
     * and plays PCM itself). */
    private String file(boolean clip) throws Exception {
        // Twenty seconds of tone, long enough that the clip is still playing while the preview
        // test pauses it.
        return file(clip, 20);
    }

    /**
     * With clip true and seconds 3, this writes 48000 bytes, which is 24000 16-bit mono samples,
     * or 3 s at 8000 Hz; with clip false it writes a 40×30 PNG.
     */
    private String file(boolean clip, int seconds) throws Exception {
        File file = dir.newFile(clip ? "clip.mp4" : "picture.png");
        if (!clip) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            return file.getPath();
        }
        // Sixteen thousand bytes per second, because each of the 8000 samples per second takes two
        // bytes.
        byte[] pcm = new byte[16000 * seconds];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A sine with period 2π·4 ≈ 25 samples, about 318 Hz at 8000 Hz; the amplitude of 8000
            // stays well inside the short range.
            short sample = (short) (8000 * Math.sin(i / 4.0));
            // Low byte first, which matches the little-endian flag (false) passed to AudioFormat
            // below.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // The frame count is pcm.length / 2 because one mono 16-bit frame is two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, file);
        return file.getPath();
    }

    /** The bytes the server holds for the file of the chat message of this content type. */
    private byte[] uploaded(String contentType) throws Exception {
        // Takes the first received frame with this content type; get() throws if no such frame was
        // sent.
        JSONObject frame = server.received.stream().filter(f -> contentType.equals(f.optString("content_type"))).findFirst().get();
        // The frame's content is itself a JSON string, so it is parsed again to reach the first
        // file's URL.
        String url = new JSONObject(frame.getString("content")).getJSONArray("files").getJSONObject(0).getString("url");
        // Downloads the file back from the server, so the test compares what was actually stored
        // rather than what was sent.
        try (InputStream in = new URL(url).openStream()) {
            return InputStreamUtils.readAll(in);
        }
    }

    /** Runs the main looper, its clock moving with real time, until done: the player's UI updates are delayed posts. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 10 ms and also sleeps 10 ms, so ExoPlayer's own
        // threads move on in real time. It gives up after about 30 s without failing, and the
        // callers' asserts report a timeout.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Resolves the view by its resource name through BaseActivity's findViewById(String) overload.
     */
    private static <T extends View> T view(BaseActivity activity, String id) {
        return activity.findViewById(id);
    }

    /**
     * A rightward drag from x 50 to 290 over 30 ms, with eight moves at x = 80, 110, …, 290 timed
     * at t+8 … t+29 ms. The move is fast enough for the ViewPager to flip to the previous page.
     */
    private static void swipeRight(View pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int x = 80; x <= 290; x += 30) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 290, 200, 0));
    }

    @Test
    public void aPictureAndAClipPickedInTheChatAreSentAndTheClipOpensThePreviewThatPlaysPausesAndSwipes() throws Exception {
        server = new AicsServer().start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AicsTest.init(game, server, "");
        // openChat only starts IMActivity; the test builds that activity itself from the started
        // intent.
        AICS.openChat(game, null, false);
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        File clip = new File(file(true));
        // The picture goes in the result's data and the clip in its ClipData, so a single picker
        // result carries both files.
        Intent picked = new Intent().setData(Uri.fromFile(new File(file(false))));
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(clip)));
        chat.findViewById("tgs_aics_im_img_pick").performClick();
        // Clicking the pick button starts the picker for a result, and that same request intent is
        // answered here with RESULT_OK.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor(() -> server.received.stream().filter(f -> f.optString("content_type").matches("PIC|VIDEO")).count() == 2);
        // For the picture, the test checks only that the stored bytes decode as an image. The
        // clip, by contrast, must match byte for byte.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(uploaded("PIC"))));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), uploaded("VIDEO"));

        // The clip's message is the last row, because the test waited for both uploads; its video
        // layout opens the preview.
        View last = chat.messageRecyclerView.getChildAt(chat.messageRecyclerView.getChildCount() - 1);
        last.findViewById(ResourceUtil.getId(chat, "tgs_aics_outcoming_message_video_layout")).performClick();
        ImageAndVideoPreviewActivity activity = Robolectric.buildActivity(ImageAndVideoPreviewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ViewPager pager = view(activity, "tgs_aics_image_video_viewpager");
        // The preview pages are the picture and then the clip, and the preview opens on the tapped
        // clip at index 1.
        assertEquals(1, pager.getCurrentItem());
        View bottomPlay = view(activity, "tgs_aics_video_player_start_bottom");
        // The bottom play button is shown once the player has prepared the clip.
        waitFor(() -> bottomPlay.getVisibility() == View.VISIBLE);
        PlayerView player = (PlayerView) ((ViewGroup) view(activity, "tgs_aics_video_player_root_layout")).getChildAt(0);
        view(activity, "tgs_aics_video_player_start_center").performClick();
        waitFor(() -> player.getPlayer().isPlaying());
        assertTrue(player.getPlayer().isPlaying());
        // The bottom button toggles playback off, which clears playWhenReady and brings back the
        // centre start button.
        bottomPlay.performClick();
        assertFalse(player.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, view(activity, "tgs_aics_video_player_start_center").getVisibility());

        // Swiping right from page 1 leads back to page 0, the picture, whose drawable is loaded
        // asynchronously.
        swipeRight(pager);
        assertEquals(0, pager.getCurrentItem());
        ImageView picture = view(activity, "tgs_aics_photo_preview");
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void playerAndPhotoPreviewOpenFromTheirExtras() throws Exception {
        // A 3-second clip, so playback reaches STATE_ENDED well inside waitFor's limit of about 30
        // s.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_url", file(true, 3));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        PlayerView playerView = (PlayerView) ((ViewGroup) view(player, "tgs_aics_video_player_root_layout")).getChildAt(0);
        waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // At the end the seek bar sits at 100, full scale, and the centre start button is shown
        // again for a replay.
        assertEquals(100, ((SeekBar) view(player, "tgs_aics_video_player_bottom_seek_progress")).getProgress());
        assertEquals(View.VISIBLE, view(player, "tgs_aics_video_player_start_center").getVisibility());

        intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).putExtra("image_url", file(false));
        PhotoPreviewActivity photo = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ImageView picture = view(photo, "tgs_aics_photo_preview");
        waitFor(() -> picture.getDrawable() != null);
        // An activity started with only image_url gets a one-page pager.
        assertEquals(1, ((ViewPager) view(photo, "tgs_aics_image_video_viewpager")).getAdapter().getCount());
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void pickerPreviewTogglesTheSelectionWithinTheMaxCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomPreviewControllerView controller = new CustomPreviewControllerView(activity);
        MultiSelectConfig config = new MultiSelectConfig();
        // A maximum of 1 makes the second pick exceed the limit; select mode 1 refuses that pick
        // with a toast, while mode 0 replaces the earlier pick.
        config.setMaxCount(1);
        config.setSelectMode(1);
        ArrayList<ImageItem> selected = new ArrayList<>();
        controller.initData(config, new CustomImgPickerPresenter(), null, selected);
        ImageItem first = new ImageItem();
        ImageItem second = new ImageItem();
        TextView index = controller.findViewById(com.renrovan.service.ai.R.id.mTvIndex);
        TextView next = (TextView) controller.getCompleteView();

        // Arguments are the page position, the shown item and the total count of 2; each click on
        // the index view toggles the shown item.
        controller.onPageSelected(0, first, 2);
        index.performClick();
        assertEquals(Arrays.asList(first), selected);
        assertEquals("1", index.getText().toString());
        // The complete button reports the picked count against the maximum.
        assertEquals("Send(1/1)", next.getText().toString());

        controller.onPageSelected(1, second, 2);
        index.performClick();
        assertEquals("You can pick up to 1 items.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(first), selected);
        // In mode 0 the same click drops first and picks second, and a further click deselects it,
        // which leaves the list empty and disables the complete button.
        config.setSelectMode(0);
        index.performClick();
        assertEquals(Arrays.asList(second), selected);
        index.performClick();
        assertTrue(selected.isEmpty());
        assertFalse(next.isEnabled());
    }
}

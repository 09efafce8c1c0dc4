/*
 * Exercises the media viewers. A blank PNG and a WAV tone are written to temp files and uploaded
 * with the chat's multipart client. Their served URLs are then fed to the preview pager, the video
 * player and the photo preview. The pager opens on the clip, plays and pauses it, and is swiped
 * back to the picture, while the other two screens each take a single URL from their intent. Views
 * are read by resource name through view and player, and each result is printed after a waitFor on
 * its visible effect.
 */
package com.caldaza.example;

import static com.caldaza.example.AicsScenario.waitFor;
import static com.caldaza.example.Play.say;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.ui.activity.BaseActivity;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The media preview: a picture and a clip uploaded to the stand-in, previewed, played, paused and swiped. */
class AicsMediaScenario {

    /** Uploads a file as the chat does and answers the URL the stand-in serves it at. */
    private static String upload(File file, String type) throws Exception {
        // The finished upload's reply carries the URL the file is served at, which the screens
        // below load.
        HttpPostMultipart upload = new HttpPostMultipart(null);
        upload.addFilePartWithContentType("file", file, type);
        return upload.finish().getFileUrl();
    }

    /**
     * The cast to T is unchecked, so a wrong view type fails only where the caller uses the
     * result.
     */
    private static <T extends View> T view(BaseActivity activity, String id) {
        return activity.findViewById(id);
    }

    private static PlayerView player(BaseActivity activity) {
        // The player view is the first child of the root layout, both in the preview and in the
        // full player screen.
        return (PlayerView) ((ViewGroup) view(activity, "tgs_aics_video_player_root_layout")).getChildAt(0);
    }

    private static MediaInfo media(String id, String url, boolean video) {
        MediaInfo info = new MediaInfo();
        info.setUniqueId(id);
        info.setUrl(url);
        info.setVideo(video);
        return info;
    }

    static void play(Activity game) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // A 64 by 48 RGB image left at its default all-black pixels, enough for the picture
        // viewers to decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Robolectric has no video decoder: the clip is 20 s of tone, which ExoPlayer plays through its own PCM path.
        File clip = File.createTempFile("clip", ".wav");
        // 320000 bytes hold 160000 16-bit samples, one per frame of the 8000 Hz mono format passed
        // below.
        byte[] pcm = new byte[320000];
        for (int i = 0; i < pcm.length / 2; i++) {
            // The amplitude is 8000 of a 32767 maximum. One cycle spans 2π·4, about 25 samples, so
            // at 8000 Hz the tone is near 318 Hz.
            short sample = (short) (8000 * Math.sin(i / 4.0));
            // Low byte first, matching the little-endian flag given to AudioFormat.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, clip);
        String pictureUrl = upload(picture, "image/png");
        String clipUrl = upload(clip, "audio/wav");
        say("media served at " + pictureUrl + " and " + clipUrl);

        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(media("pic-1", pictureUrl, false));
        list.add(media("clip-1", clipUrl, true));
        // The start id clip-1 selects the second list entry, so the pager opens on page 1.
        ImageAndVideoPreviewActivity preview = Robolectric.buildActivity(ImageAndVideoPreviewActivity.class,
                new Intent(game, ImageAndVideoPreviewActivity.class).putParcelableArrayListExtra("aics_media_info_list", list)
                        .putExtra("aics_current_media_unique_id", "clip-1")).setup().get();
        ViewPager pager = view(preview, "tgs_aics_image_video_viewpager");
        say("preview opened on page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + " (the clip)");
        View bottomPlay = view(preview, "tgs_aics_video_player_start_bottom");
        // The bottom play button appearing is taken as the sign the player is prepared, so the
        // duration read next is known.
        waitFor(() -> bottomPlay.getVisibility() == View.VISIBLE);
        say("player ready, duration " + player(preview).getPlayer().getDuration() + " ms");
        view(preview, "tgs_aics_video_player_start_center").performClick();
        waitFor(() -> player(preview).getPlayer().isPlaying());
        say("play tapped: playing=" + player(preview).getPlayer().isPlaying());
        // While playing, the bottom button pauses, and the centre play button is expected to show
        // again.
        bottomPlay.performClick();
        say("pause tapped: playing=" + player(preview).getPlayer().isPlaying() + ", play button shown="
                + (view(preview, "tgs_aics_video_player_start_center").getVisibility() == View.VISIBLE));

        // A drag from x 50 to 290 at a fixed y, made of eight moves 30 px apart timed t+8 to t+29
        // and a lift at t+30. Moving right turns the pager back from the clip to the picture on
        // page 0.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int x = 80; x <= 290; x += 30) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 290, 200, 0));
        ImageView shown = view(preview, "tgs_aics_photo_preview");
        waitFor(() -> shown.getDrawable() != null);
        say("swiped right: page " + pager.getCurrentItem() + ", picture shown=" + (shown.getDrawable() != null));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(game, VideoPlayerActivity.class).putExtra("video_url", clipUrl)).setup().get();
        // The clip has to play through its whole length before STATE_ENDED, so this wait can take
        // most of the tone's duration.
        waitFor(() -> player(player).getPlayer().getPlaybackState() == Player.STATE_ENDED);
        say("video player from video_url: played to the end=" + (player(player).getPlayer().getPlaybackState() == Player.STATE_ENDED));

        PhotoPreviewActivity photo = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(game, PhotoPreviewActivity.class).putExtra("image_url", pictureUrl)).setup().get();
        ImageView photoView = view(photo, "tgs_aics_photo_preview");
        // The drawable is set only once the served PNG has been fetched and decoded, so the check
        // follows the wait.
        waitFor(() -> photoView.getDrawable() != null);
        say("photo preview from image_url: picture shown=" + (photoView.getDrawable() != null));
    }
}

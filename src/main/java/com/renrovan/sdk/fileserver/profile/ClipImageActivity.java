/*
 * Shows the image from the launching Intent's data URI in one of two crop views, chosen by the
 * "type" extra, and returns the cropped result. onCreate locks portrait, adds inset padding on API
 * 35 targets, reads the type and an optional serialized ProfileTailorConfig, and wires the
 * buttons. onResume loads the image. OK crops, compresses to JPEG toward a byte budget into a file
 * under FileUtil.getSDCardPath, and returns its file URI with RESULT_OK. Back and cancel return
 * RESULT_CANCELED. Failures return RESULT_ERROR_CROP_PHOTO with a message under
 * EXTRA_ERROR_CROP_PHOTO_KEY.
 */
package com.renrovan.sdk.fileserver.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovan.sdk.android.R;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.fileserver.profile.utils.FileUtil;
import com.renrovan.sdk.fileserver.profile.view.ClipViewLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TGS...ClipImageActivity";

	/**
	 * TYPE_QQ selects clipViewLayout1 and is the default when the extra is absent; any other value
	 * selects clipViewLayout2.
	 */
	public static final int TYPE_QQ = 1;
	public static final int TYPE_WECHAT = 2;
	/** The max quality. */
    public static final int DEFAULT_MAX_QUALITY = 100;
    /** The default target image size in bytes. */
    public static final int DEFAULT_MAX_IMAGE_SIZE = 50 * 1024;
	/** Type. */
	private int type;
	
	/**
	 * Result code and extra key that a caller checks to tell a crop failure from cancel or
	 * success.
	 */
	public static final String EXTRA_ERROR_CROP_PHOTO_KEY = "CLIPIMAGEACTIVITY_ERROR";
	public static final int RESULT_ERROR_CROP_PHOTO = 1001;
	
	private ClipViewLayout clipViewLayout1;
	private ClipViewLayout clipViewLayout2;
	private ImageView back;
	private TextView btnCancel;
	private TextView btnOk;
	/**
	 * Supplies the target byte size; when null, compression falls back to DEFAULT_MAX_IMAGE_SIZE.
	 */
	private ProfileTailorConfig tailorConfig = null;
	/**
	 * Cached status bar height; 0 means not yet found, so the lookup repeats while the resource is
	 * missing.
	 */
	private int statusBarHeight;

	/**
	 * Reads the platform "status_bar_height" dimen. If the resource is missing it returns and
	 * caches 0. On an exception it returns 20dp without caching, e.g. density 3.0 gives (int)(60 +
	 * 0.5) = 60 pixels.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight != 0) {
			return statusBarHeight;
		}
		try {
			int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
			int height;
			if(resourceId > 0) {
				height = getResources().getDimensionPixelSize(resourceId);
			} else {
				height = 0;
			}
			statusBarHeight = height;
			return statusBarHeight;
		} catch (Exception e) {
			return (int) (20 * getResources().getDisplayMetrics().density + 0.5);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the activity starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdkfileserver_clip_image);
		LinearLayout rootLayout = findViewById(R.id.clip_image_activity_root_layout);

		// Only when both the app's target SDK and the device are API 35 or higher does the root
		// layout pad itself from window insets.
		if (getApplicationInfo().targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35) {
			rootLayout.setOnApplyWindowInsetsListener((v, insets) -> {
				DisplayCutout displayCutout = insets.getDisplayCutout();
				Insets barInsets = insets.getInsets(WindowInsets.Type.navigationBars());

				if (displayCutout != null) {// Adjust padding according to the size of the notch area
					// Uses the larger of the left and right safe insets on both sides so the
					// content stays horizontally centered.
					int horPadding = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
					rootLayout.setPadding(horPadding,
							displayCutout.getSafeInsetTop(),
							horPadding,
							barInsets.bottom);
				} else {
					// With no cutout, it keeps the existing side padding and uses the status bar
					// height as top padding.
					rootLayout.setPadding(rootLayout.getPaddingLeft(),
							getStatusBarHeight(),
							rootLayout.getPaddingRight(),
							barInsets.bottom);
				}
				return insets;
			});
			// Requests a fresh inset dispatch so the listener runs with the current insets.
			rootLayout.requestApplyInsets(); // Let the layout re-request Window Insets.
		}

		type = getIntent().getIntExtra("type", TYPE_QQ);
		try {
			// An absent extra gives null, and a cast failure is caught and also gives null, so the
			// default size budget applies.
			tailorConfig = (ProfileTailorConfig) getIntent().getSerializableExtra("tailor_config");
		} catch (Exception e) {
			tailorConfig = null;
		}

		initView();
		
	}

	public void initView(){
		clipViewLayout1 = findViewById(R.id.clipViewLayout1);
		clipViewLayout2 = findViewById(R.id.clipViewLayout2);
		back = findViewById(R.id.iv_back);
		btnCancel = findViewById(R.id.btn_cancel);
		btnOk = findViewById(R.id.bt_ok);
		back.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, so the image source is set again each time the activity returns to
		// the foreground.
		if(type==TYPE_QQ){
			clipViewLayout1.setVisibility(View.VISIBLE);
			clipViewLayout2.setVisibility(View.GONE);
			clipViewLayout1.setImageSrc(getIntent().getData());
		} else {
			clipViewLayout2.setVisibility(View.VISIBLE);
			clipViewLayout1.setVisibility(View.GONE);
			clipViewLayout2.setImageSrc(getIntent().getData());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			cancelAndBack();
		} else if (id == R.id.btn_cancel) {
			cancelAndBack();
		} else if (id == R.id.bt_ok) {
			generateUriAndReturn();
		}
	}

	private void cancelAndBack(){
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void errorAndBack(String err){
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ERROR_CROP_PHOTO_KEY, err);
		setResult(RESULT_ERROR_CROP_PHOTO, intent);
		finish();
	}
	
	/**
	 * Crops from the visible view, writes the compressed JPEG to a new file, then returns its URI.
	 * Each failure path sets an error result and finishes.
	 */
	private void generateUriAndReturn(){
		// The newly clipped image is obtained
		Bitmap zoomedCropBitmap = null;
		if(type==TYPE_QQ){
			zoomedCropBitmap = clipViewLayout1.clip();
		} else {
			zoomedCropBitmap = clipViewLayout2.clip();
		}
		
		if (zoomedCropBitmap == null) {
			Debug.E(TAG, "zoomedCropBitmap == null");
			errorAndBack("zoomedCropBitmap == null");
			return;
		}
		
		// In order to avoid duplicate file name generation, the file name is generated in the manner of "file type + timestamp + generation timestamp"
		final String cropPhotoFileName = "cropped_" + System.currentTimeMillis()
				+ "_for_" + System.currentTimeMillis() + ".jpg";
		
		File zoomedCropPhotoFile = new File(FileUtil.getSDCardPath(this), cropPhotoFileName);
		Uri zoomedCropPhotoFileUri = Uri.fromFile(zoomedCropPhotoFile);
		
		if (zoomedCropPhotoFileUri != null) { // Save the clipped image
			OutputStream zoomedCropPhotoOutputStream = null;
			try { 
				Debug.D(TAG, "Compress image file." + zoomedCropPhotoFile);
				// -1 marks "no configured size"; compressImage treats any value of 0 or less as
				// DEFAULT_MAX_IMAGE_SIZE.
				long tailSize = -1;
				if (tailorConfig != null) {
					tailSize = tailorConfig.getSize();
				}
				zoomedCropPhotoOutputStream = this.getContentResolver().openOutputStream(zoomedCropPhotoFileUri);
				if (zoomedCropPhotoOutputStream != null) {
					compressImage(zoomedCropBitmap, Bitmap.CompressFormat.JPEG, DEFAULT_MAX_QUALITY, zoomedCropPhotoOutputStream, tailSize);
				} else {
					errorAndBack("zoom image not read");
					return;
				}
			} catch (Exception fileNotFoundException) {
				Debug.E(TAG, "Cannot open file: " + zoomedCropPhotoFileUri, fileNotFoundException);
				errorAndBack("Cannot open file: " + zoomedCropPhotoFileUri);
				return;
			} finally {
				if (zoomedCropPhotoOutputStream != null) {
					try { 
						zoomedCropPhotoOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Returns the URI of a clipped image
			try {
				// This is reached only when the write succeeded, so no error result has been set
				// before this setResult.
				zoomedCropPhotoFileUri = Uri.fromFile(zoomedCropPhotoFile);
				if (zoomedCropPhotoFileUri != null) {
					Intent intent = new Intent();
					intent.setData(zoomedCropPhotoFileUri);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					errorAndBack("crop image not exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorAndBack("crop image error" + e.toString());
			}
		} else {
			errorAndBack("fromFile image file not exist at: " + zoomedCropPhotoFile);
		}
		
	}

	/**
	 * Compresses into memory, then writes once to the stream. Each retry recompresses at the
	 * current options and then lowers it by 10, so attempts run at 100, 100, 90, and so on down to
	 * 10. The loop stops when a measured output fits the size or options reaches 0. In the latter
	 * case the quality-10 output is written even if it is still too large. Null photo or stream
	 * writes nothing.
	 */
	private void compressImage(Bitmap photo, Bitmap.CompressFormat format, int quality, OutputStream stream, long size) throws IOException {
        if (photo != null && stream != null) {
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
 
            // Any quality outside 1..100 becomes 100.
            if (quality <= 0 || quality > 100) {
                quality = DEFAULT_MAX_QUALITY;
            }
 
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = quality;
            photo.compress(format, options, baos);
            long length = 0;

            // A size of 0 or less becomes 51200 bytes (50 * 1024).
            if (size <= 0) {
                size = DEFAULT_MAX_IMAGE_SIZE;
            }

            while (options > 0) {

                // if file size < size, exit.
                length = baos.toByteArray().length;
                if (length <= size) {
                    break;
                }

                // retry compress.
                baos.reset();
                photo.compress(format, options, baos);

                // Lower the quality by 10 for the next attempt.
                options -= 10;
            }
            // The logged options value is the next quality to try, not necessarily the one
            // written.
            Debug.D(TAG, "Compress image.size=" + size + " options=" + options + " length=" + length);
            // The stream is closed by the caller, not here.
            baos.writeTo(stream);
        }
    }


}

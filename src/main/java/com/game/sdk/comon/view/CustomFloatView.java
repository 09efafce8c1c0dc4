/*
 * Runs as a started service whose only job is one overlay window. onCreate adds a Button at the
 * screen's top-left through the WindowManager, and onDestroy removes it, so the button is shown
 * while the service runs. A tap goes straight to GameSdk's dashboard.
 */
package com.game.sdk.comon.view;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.caldaza.R;
import com.game.sdk.comon.game.GameSdk;

/** The floating button drawn over the game (needs the overlay permission); a tap opens the dashboard. */
public class CustomFloatView extends Service {
    private WindowManager windowManager;
    private View floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Button button = new Button(this);
        button.setText(R.string.float_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdk.getInstance().dashboardNew();
            }
        });
        // TYPE_APPLICATION_OVERLAY needs API level 26 or later. FLAG_NOT_FOCUSABLE keeps key input
        // with the game underneath, while the button itself still takes taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        floatView = button;
        windowManager.addView(floatView, params);
    }

    @Override
    public void onDestroy() {
        // Without this the window would outlive the service; it relies on onCreate having added
        // floatView.
        windowManager.removeView(floatView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

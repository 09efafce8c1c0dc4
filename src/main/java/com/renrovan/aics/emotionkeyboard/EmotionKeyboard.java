package com.renrovan.aics.emotionkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat's input between the soft keyboard and the emoji panel: the emoji button opens the panel (where
 * the keyboard was, as high as it was) or, when open, goes back to the keyboard; a touch on the input closes the
 * panel; Back closes the panel first.
 */
public class EmotionKeyboard {
    private final Activity activity;
    private final InputMethodManager inputManager;
    private View emotionView;
    private View contentView;
    private EditText editText;
    private int navigationBarHeight;
    private int keyboardHeight;

    private EmotionKeyboard(Activity activity) {
        this.activity = activity;
        this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        this.emotionView = emotionView;
        return this;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        this.editText = editText;
        // The EditText gets focus first, so the keyboard opened later has a target.
        editText.requestFocus();
        editText.setOnTouchListener((v, event) -> {
            // setEmotionView must come before any touch, since emotionView is used here unchecked.
            // Returning false lets the EditText still place its cursor.
            if (event.getAction() == MotionEvent.ACTION_UP && emotionView.isShown()) {
                hideEmotionLayout(true);
            }
            return false;
        });
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        // setEmotionView and bindToEditText must both come before the first click.
        emotionButton.setOnClickListener(v -> {
            if (emotionView.isShown()) {
                hideEmotionLayout(true);
            } else {
                showEmotionLayout();
            }
        });
        return this;
    }

    public EmotionKeyboard setNavigationBarHeight(int navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
        return this;
    }

    public EmotionKeyboard build() {
        // ADJUST_RESIZE shrinks the window above the keyboard, which is what getSoftInputHeight
        // measures. ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // bindToEditText must come before build, since this reads the EditText's window token.
        hideSoftInput();
        return this;
    }

    /** True when Back only closed the emoji panel. */
    public boolean interceptBackPress() {
        // Back with the panel open closes it without reopening the keyboard.
        if (emotionView.isShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private void showEmotionLayout() {
        // The height is measured before the keyboard is hidden, because afterwards the frame is
        // whole and the reading is 0.
        int softInputHeight = getSoftInputHeight();
        // A 0 reading keeps the height from the last time the keyboard was seen. On a first open
        // with the keyboard closed, the panel keeps its layout height.
        if (softInputHeight > 0) {
            keyboardHeight = softInputHeight;
        }
        if (keyboardHeight > 0) {
            // The height is set before the panel becomes visible, so its first layout already uses
            // it.
            emotionView.getLayoutParams().height = keyboardHeight;
        }
        hideSoftInput();
        emotionView.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.requestLayout();
        }
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        emotionView.setVisibility(View.GONE);
        if (showSoftInput) {
            editText.requestFocus();
            // Focus is requested first, because showSoftInput acts on the focused view.
            inputManager.showSoftInput(editText, 0);
        }
    }

    private void hideSoftInput() {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** The keyboard's height now: what the window's visible frame lost at the bottom, less the navigation bar. */
    private int getSoftInputHeight() {
        Rect frame = new Rect();
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(frame);
        // For example, root height 2340, frame bottom 1300 and navigation bar 130 give 910. The
        // result is never negative.
        return Math.max(0, decor.getRootView().getHeight() - frame.bottom - navigationBarHeight);
    }
}

/*
 * Called with true when the app comes back and false when it leaves.
 */
package com.renrovan.sdk.activity;

import android.app.Activity;

public interface OnForegroundChange extends Listener {

	public void OnForegroundChanged(boolean isFront,Activity activity);

}

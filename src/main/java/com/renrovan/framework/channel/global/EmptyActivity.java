/*
 * Activity that finishes itself as soon as it starts, showing nothing.
 */
package com.renrovan.framework.channel.global;

import android.app.Activity;

public class EmptyActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        this.finish();
    }
}

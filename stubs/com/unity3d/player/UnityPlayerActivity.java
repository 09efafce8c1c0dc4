/*
 * Stand-in for Unity's player activity (the Unity engine is not rebuilt): the activity the game runs in. It only
 * publishes itself as UnityPlayer.currentActivity, as the engine's does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

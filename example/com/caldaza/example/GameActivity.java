package com.caldaza.example;

import android.content.Intent;

import com.game.sdk.comon.game.GameSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Stands for the game's own activity: Unity's player activity, which publishes itself as the current activity. It
 * prints the results of the activities it started, as a Catappult purchase's wallet answer, and hands them to GameSdk,
 * as the game does.
 */
public class GameActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Play.say("GameActivity.onActivityResult(" + requestCode + ", " + resultCode + ", "
                + (data == null ? null : data.getExtras()) + ")");
        GameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

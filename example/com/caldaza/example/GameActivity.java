package com.caldaza.example;

import android.content.Intent;

import com.game.sdk.comon.game.GameSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Stands for the game's own activity: Unity's player activity, which publishes itself as the current activity; it hands
 * the answers of the screens it started to GameSdk, as the game does.
 */
public class GameActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

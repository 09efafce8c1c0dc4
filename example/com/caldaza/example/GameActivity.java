package com.caldaza.example;

import com.unity3d.player.UnityPlayerActivity;

/** Stands for the game's own activity: Unity's player activity, which publishes itself as the current activity. */
public class GameActivity extends UnityPlayerActivity {
}

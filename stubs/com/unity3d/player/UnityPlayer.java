/*
 * Stand-in for Unity's player class (the Unity engine is not rebuilt): the game sets the activity it runs in here,
 * and the SDK reads it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

/*
 * Returns the activity the Unity player currently exposes, and that activity's application. Either
 * result is null when the Unity player class cannot be loaded or the lookup throws.
 */
package com.renrovan.sdk.unity;

import android.app.Activity;
import android.app.Application;

import com.renrovan.sdk.debug.Debug;

public class UnityPlayer
{
    public static Activity getCurrentActivity()
    {
        Activity ret = null;

        try {
            // The class is loaded by name first, so that its absence raises a
            // ClassNotFoundException, which the catch below handles.
            Class.forName("com.unity3d.player.UnityPlayer");
            ret = com.unity3d.player.UnityPlayer.currentActivity;
        } catch (Exception e) {
            Debug.D("Exception get current activity.e=" + e);
        }

        return ret;
    }

    public static Application getApplication()
    {
        Application ret = null;

        Activity current = getCurrentActivity();
        if (current != null) {
            ret = current.getApplication();
        }

        return ret;
    }
}

/*
 * Tracks the resumed activity through a weak reference and turns resume, stop and destroy events
 * into one foreground/background hook that subclasses override.
 */
package com.renrovan.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	private WeakReference<Activity> mCurrentActivity;

	@Override
	public void onActivityCreated(final Activity activity,final Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(final Activity activity) {}

	/**
	 * Foreground fires only when no previous activity is still held. Going from A to B resumes B
	 * before A stops, so A is still current and nothing fires. Resuming after a full background
	 * starts from null and fires.
	 */
	@Override
	public void onActivityResumed(final Activity activity) {
		WeakReference<Activity> weakActivity = this.mCurrentActivity;
		this.mCurrentActivity = activity != null?new WeakReference<Activity>(activity):null;
		Activity background = weakActivity != null?weakActivity.get():null;
		if(background == null) {
			onActivityBackgroundChange(true,activity);
		}
	}

	@Override
	public void onActivityPaused(final Activity activity) {
	}

	@Override
	public void onActivityStopped(final Activity activity) {
		this.backgroundCurrent(activity);
	}

	@Override
	public void onActivitySaveInstanceState(final Activity activity,final Bundle outState) {}

	@Override
	public void onActivityDestroyed(final Activity activity) {
		this.backgroundCurrent(activity);
	}

	/**
	 * Only the tracked activity counts, so A stopping after B resumed is ignored; the current one
	 * stopping or being destroyed clears tracking and reports background.
	 */
	private boolean backgroundCurrent(final Activity activity) {
		Activity currentActivity = activity != null?this.getCurrentActivity():null;
		if(currentActivity != null&&currentActivity == activity) {
			final WeakReference<Activity> weakReference = this.mCurrentActivity;
			this.mCurrentActivity = null;
			if(weakReference != null) {
				weakReference.clear();
			}
			onActivityBackgroundChange(false,activity);
			return true;
		} else {
			return false;
		}
	}

	public final Activity getCurrentActivity() {
		WeakReference<Activity> weakActivity = this.mCurrentActivity;
		return weakActivity != null?weakActivity.get():null;
	}

	protected void onActivityBackgroundChange(boolean isFront,Activity activity) {
	}

}

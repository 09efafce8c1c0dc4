/*
 * Keeps a map of listeners and registers one set of activity lifecycle callbacks with the
 * Application only while the map has entries. When the app leaves or returns to the foreground,
 * the callbacks call each listener that implements OnForegroundChange. put and remove both end in
 * checkRegister, so registration follows whether the map is empty.
 */
package com.renrovan.sdk.activity;

import android.app.Activity;
import android.app.Application;

import com.renrovan.sdk.unity.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityLifecycle {
	private final Application mApplication;
	
	/**
	 * Created lazily by put and reset to null by remove once it empties; the map itself is the
	 * lock for iteration and changes.
	 */
	private Map<Object,Listener> mListeners;
	
	private final ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
		@Override
		protected void onActivityBackgroundChange(boolean isFront,Activity activity) {
			super.onActivityBackgroundChange(isFront,activity);
			Map<Object,Listener> listeners = mListeners;
			if(listeners == null) {
				return;
			}
			synchronized(listeners) {
				Set<Object> set = listeners.keySet();
				if(set == null) {
					return;
				}
				// A key that itself implements OnForegroundChange is called directly, as with
				// put(listener) where the key is the listener; otherwise the mapped value is
				// checked and called.
				for(Object cls: set) {
					if(cls == null) {
						continue;
					}
					if(cls instanceof OnForegroundChange) {
						((OnForegroundChange) cls).OnForegroundChanged(isFront,activity);
						// give the Unity activity its window focus back when it returns to the foreground
						if(mActivity instanceof com.unity3d.player.UnityPlayerActivity&&isFront) {
							mActivity.onWindowFocusChanged(true);
						}
					} else {
						Object o = listeners.get(cls);
						if(o != null && o instanceof OnForegroundChange) {
							((OnForegroundChange) o).OnForegroundChanged(isFront,activity);
							// give the Unity activity its window focus back when it returns to the foreground
							if(mActivity instanceof com.unity3d.player.UnityPlayerActivity&&isFront) {
								mActivity.onWindowFocusChanged(true);
							}
						}
					}
				}
			}
		}
	};

	public ActivityLifecycle(Application application) {
		super();
		this.mApplication = application;
	}

	
	public ActivityLifecycle() {
		this(UnityPlayer.getCurrentActivity());
	}
	
	/**
	 * A null activity leaves both the Application and mActivity unset, so checkRegister can never
	 * register the callbacks.
	 */
	public ActivityLifecycle(Activity activity) {
		this(activity != null?activity.getApplication():null);
		mActivity=activity;
	}

	public Object put(Listener listener) {
		return put(null,listener);
	}
	
	/**
	 * Stores the listener under key, or under the listener itself when key is null, and returns
	 * that key for a later remove; a null listener stores nothing and just returns key.
	 */
	public Object put(Object key,Listener listener) {
		if(listener != null) {
			Map<Object,Listener> listeners = this.mListeners;
			if(listeners == null) {
				listeners = new HashMap<Object,Listener>();
				this.mListeners = listeners;
			}
			synchronized(listeners) {
				listeners.put(key != null?key:listener,listener);
				checkRegister();
				listeners = null;
			}
			return key != null?key:listener;
		} else {
			return key;
		}
	}
	
	public Listener remove(Object key) {
		Map<Object,Listener> listeners = key != null?this.mListeners:null;
		if(listeners != null) {
			synchronized(listeners) {
				Listener listener = listeners.remove(key);
				if(listeners.size() <= 0) {
					this.mListeners = null;
					checkRegister();
				}
				return listener;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Unregisters first so repeated calls never leave the callbacks registered twice, then
	 * registers again only while listeners remain; returns false only when there is no
	 * Application.
	 */
	public boolean checkRegister() {
		Application application = this.mApplication;
		if(application != null) {
			application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
			Map<Object,Listener> listeners = mListeners;
			if(listeners != null&&listeners.size() > 0) {
				application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
			}
			return true;
		} else {
			return false;
		}
	}

	public Activity getCurrentActivity() {
		return this.mActivityLifecycleCallbacks.getCurrentActivity();
	}
	
	private Activity mActivity;




}

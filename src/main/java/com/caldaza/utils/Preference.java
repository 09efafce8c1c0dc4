package com.caldaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The com.caldaza preference store: cookies, notification flags, whether the dashboard shows. */
public class Preference {
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREF_MAIN_ACTIVITY, Context.MODE_PRIVATE);
    }

    /** A copy (a HashSet): the caller may change it. */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        // The set SharedPreferences returns must not be modified, hence the copy. defValue must
        // not be null when the key may be absent.
        return new HashSet<>(pref(context).getStringSet(key, defValue));
    }

    public static void save(Context context, String key, Set<String> value) {
        // apply writes to disk in the background, and reads in this process see the change at
        // once.
        pref(context).edit().putStringSet(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        pref(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        pref(context).edit().remove(key).apply();
    }
}

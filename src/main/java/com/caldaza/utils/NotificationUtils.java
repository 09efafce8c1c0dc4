package com.caldaza.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The ids of the news not seen yet (the notification badges), kept in Preference under SHARED_PREF_NOTIFICATONS. */
public class NotificationUtils {
    public static boolean hasNtf(Context context, int id) {
        // Ids are stored as decimal strings, so the int is converted before the lookup.
        return Preference.getStringSet(context, Constants.SHARED_PREF_NOTIFICATONS, new HashSet<String>()).contains(String.valueOf(id));
    }

    public static void removeNtf(Context context, int id) {
        // getStringSet returns a copy, so the removal only takes effect through the save below.
        Set<String> ids = Preference.getStringSet(context, Constants.SHARED_PREF_NOTIFICATONS, new HashSet<String>());
        ids.remove(String.valueOf(id));
        Preference.save(context, Constants.SHARED_PREF_NOTIFICATONS, ids);
    }
}

package com.renrovan.sdk.fileserver.profile.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the profile screens write their files: the app's own external files folder, or its
 * internal files folder when no external storage is mounted.
 */
public class FileUtil {

    public static String getSDCardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // When no external storage is mounted, getExternalFilesDir returns null and the internal
        // files folder is used.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}

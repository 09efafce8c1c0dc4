/*
 * Static helpers for thread checks, quiet closing, result callbacks and small text file reads and
 * writes. The two notify...TryInUiThread methods hop to the activity's UI thread when called from
 * another thread and then reach the plain notify... methods, which call the callback directly. The
 * file helpers accept either a String path or a File. A String is turned into a File and handled
 * by a recursive call, and failures are logged and mapped to a fallback value, not thrown.
 */
package com.renrovan.sdk.utils;

import android.app.Activity;
import android.os.Looper;

import com.renrovan.sdk.core.OnFinish;
import com.renrovan.sdk.core.OnSDKFinish;
import com.renrovan.sdk.debug.Debug;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class Utils
{
    /**
     * A thread that never prepared a Looper has a null myLooper, so such a thread counts as not
     * the UI thread.
     */
    public static boolean isUiThread()
    {
        Looper uiLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        return uiLooper != null && myLooper != null && uiLooper == myLooper;
    }

    /**
     * Each closeable is closed on its own, so a null entry is skipped and a failing close is
     * logged without stopping the rest.
     */
    public static void closeSafe(Closeable...cs)
    {
        if (cs != null) {
            for (Closeable c : cs) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        Debug.D("Exception close safe.e=" + e);
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a null callback. When an activity is given and the caller is off the
     * UI thread, the call is posted and true is returned at once, before the callback has run.
     * With a null activity, the callback runs on the calling thread.
     */
    public static <T> boolean notifyFinishTryInUiThread(final Activity inActivity, final int code,
                                                        final String msg, final T arg, final OnFinish<T> onFinish)
    {
        boolean ok = true;

        do {
            if (onFinish == null) {
                ok = false;
                break;
            }

            final Activity activity = inActivity;

            if (activity != null && !Utils.isUiThread()) {
                ok = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The re-entry now runs on the UI thread, so it falls through to
                        // notifyFinish instead of posting again.
                        notifyFinishTryInUiThread(activity, code, msg, arg, onFinish);
                    }
                });
                break;
            }

            ok = notifyFinish(code, msg, arg, onFinish);
        } while (false);

        return ok;
    }

    /**
     * Passes code, msg and arg through unchanged, nulls included, and returns false only when
     * onFinish is null.
     */
    public static <T> boolean notifyFinish(final int code, final String msg,
                                           final T arg, final OnFinish<T> onFinish)
    {
        boolean ok = true;

        do {
            if (onFinish == null) {
                ok = false;
                break;
            }

            onFinish.onFinish(code, msg, arg);
        } while (false);

        return ok;
    }

    /**
     * Follows the same threading rules as notifyFinishTryInUiThread, but for the string-only
     * OnSDKFinish callback.
     */
    public static boolean notifySdkFinishTryInUiThread(final Activity inActivity, final int code,
                                                       final String msg, final String arg, final OnSDKFinish onFinish)
    {
        boolean ok = true;

        do {
            if (onFinish == null) {
                ok = false;
                break;
            }

            final Activity activity = inActivity;

            if (activity != null && !Utils.isUiThread()) {
                ok = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifySdkFinishTryInUiThread(activity, code, msg, arg, onFinish);
                    }
                });
                break;
            }

            ok = notifySdkFinish(code, msg, arg, onFinish);
        } while (false);

        return ok;
    }

    public static boolean notifySdkFinish(final int code, final String msg,
                                          final String arg, final OnSDKFinish onFinish)
    {
        boolean ok = true;

        do {
            if (onFinish == null) {
                ok = false;
                break;
            }

            // Null strings become empty strings here, so the SDK callback never receives null for
            // msg or arg.
            onFinish.onSdkFinish(code, msg != null ? msg : "", arg != null ? arg : "");
        } while (false);

        return ok;
    }

    /**
     * Returns the file's length after writing, or -1 on any failure. With append set, this is the
     * total size, not the number of bytes written. For example, appending "abc" to a 10-byte file
     * returns 13.
     */
    public static long writeTextIntoFile(Object absOrRelFilePath, String text, boolean autoCreate, boolean append)
    {
        long len = -1;

        FileOutputStream stream = null;

        try {
            do {
                if (absOrRelFilePath == null) {
                    Debug.D("Fail write text into file while file path invalid." + absOrRelFilePath);
                    break;
                }

                File file = null;
                if (absOrRelFilePath instanceof String) {
                    String path = (String)absOrRelFilePath;
                    if (path.length() <= 0) {
                        Debug.D("Fail write text into file while file path invalid." + absOrRelFilePath);
                        break;
                    }
                    // A String path is wrapped in a File and handled by the File branch of a
                    // recursive call, whose result is returned as is. An empty path is rejected
                    // before this.
                    len = writeTextIntoFile(new File(path), text, autoCreate, append);
                    break;
                } else if (absOrRelFilePath instanceof File) {
                    file = (File)absOrRelFilePath;
                } else {
                    Debug.D("Not support read file as text." + absOrRelFilePath);
                    break;
                }

                // Passing null text deletes the file and leaves len at -1, whether or not the
                // delete succeeded.
                if (text == null) {
                    boolean deleted = file.delete();
                    Debug.D("Delete file while write NULL text into file.succeed=" + deleted + " " + absOrRelFilePath);
                    break;
                }

                // Missing parent folders are created before the file itself. Without autoCreate, a
                // missing file ends the write with -1.
                if (!file.exists() && autoCreate) {
                    Debug.D("To auto create file before write text into file." + absOrRelFilePath);
                    File folder = file.getParentFile();
                    if (folder != null && !folder.exists()) {
                        folder.mkdirs();
                    }
                    file.createNewFile();
                }

                if (!file.exists()) {
                    Debug.D("Fail write text into file while file not exist or create fail.autoCreate=" + autoCreate + " " + absOrRelFilePath);
                    break;
                }

                stream = new FileOutputStream(file, append);
                stream.write(text.getBytes("utf-8"));
                stream.flush();

                len = file.exists() ? file.length() : -1;
            } while (false);
        } catch (Exception e) {
            Debug.D("Exception write text info file.e=" + e + " filePath=" + absOrRelFilePath);
        } finally {
            Utils.closeSafe(stream);
        }

        return len;
    }

    /**
     * Returns the file's content, or ifFail when the path is null, empty, of another type, points
     * to no file, or reading throws.
     */
    public static String readFileAsText(Object absOrRelFilePath, String ifFail)
    {
        String file2Text = ifFail;

        BufferedReader br = null;

        try {
            do {
                if (absOrRelFilePath == null) {
                    Debug.D("Fail read file as text while file path invalid.");
                    break;
                }

                File file = null;
                if (absOrRelFilePath instanceof String) {
                    String path = (String)absOrRelFilePath;
                    if (path.length() <= 0) {
                        Debug.D("Fail read file as text while file path invalid." + absOrRelFilePath);
                        break;
                    }
                    file2Text = readFileAsText(new File(path), ifFail);
                    break;
                } else if (absOrRelFilePath instanceof File) {
                    file = (File)absOrRelFilePath;
                } else {
                    Debug.D("Not support read file as text." + absOrRelFilePath);
                    break;
                }

                if (!file.exists()) {
                    break;
                }

                StringBuilder sb = new StringBuilder();
                // readLine strips line terminators and nothing is added back, so lines are joined
                // directly. For example, "a\nb" reads as "ab".
                for (br = new BufferedReader(new FileReader(file)); ; ) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }

                file2Text = sb.toString();
            } while (false);
        } catch (Exception e) {
            Debug.D("Exception read file as text.e=" + e + " filePath=" + absOrRelFilePath);
        } finally {
            closeSafe(br);
        }

        return file2Text;
    }
}

package com.renrovan.aics.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.bean.Message;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {
    private static final String PREFS = "tgs_aics";
    private static final String KEY_GAME_LANGUAGE = "game_language";
    private static final String EMOJI_FOLDER = "tgsemoji";
    private static final Pattern EMOJI = Pattern.compile("\\[([^\\[\\]]+)\\]");

    // ---- time, sizes, numbers

    public static long getRealTimeStamp() {
        return System.currentTimeMillis();
    }

    /** 65000 ms gives "01:05"; an hour or more gives "1:01:05". */
    public static String milliseconds2String(long milliseconds) {
        long seconds = Math.max(0, milliseconds) / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Today's messages show the time only, older ones the date too. */
    public static CharSequence messageTimeFormat(Context context, long timestamp) {
        String pattern = DateUtils.isToday(timestamp) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    public static long getFileSizeInBytes(Context context, File file) {
        return file.length();
    }

    public static String getFileSize(Context context, long sizeInBytes) {
        return Formatter.formatFileSize(context, sizeInBytes);
    }

    public static boolean isFileSizeGreaterThan100MB(long sizeInBytes) {
        return isFileSizeGreaterThanMB(sizeInBytes, 100);
    }

    public static boolean isFileSizeGreaterThanMB(long sizeInBytes, int mb) {
        return sizeInBytes > mb * 1024L * 1024L;
    }

    /** 12.5f gives "12.5", 3f gives "3". */
    public static String formatNumber(float number) {
        String text = String.valueOf(Math.round(number * 100) / 100f);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---- text

    public static CharSequence getColoredText(String text, int start, int end, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }

    /** The emoji names in assets/tgsemoji, without ".png". */
    public static ArrayList<String> getListOfAssetsCertainFolder(Context context, String folder) {
        ArrayList<String> names = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(folder);
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(".png")) {
                        names.add(file.substring(0, file.length() - 4));
                    }
                }
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return names;
    }

    /** Shows each [name] token whose picture is in assets/tgsemoji as that picture, sized to the input's text. */
    public static CharSequence getEmotionContent(Context context, EditText editText, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = (int) editText.getTextSize();
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            try (InputStream in = context.getAssets().open(EMOJI_FOLDER + "/" + matcher.group(1) + ".png")) {
                Drawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // not an emoji: the token stays text
            }
        }
        return builder;
    }

    /** [name] tokens become <img> tags for the assets' emoji pictures. */
    public static String parseEmoji2HtmlImg(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return EMOJI.matcher(text).replaceAll("<img src=\"file:///android_asset/" + EMOJI_FOLDER + "/$1.png\"/>");
    }

    // ---- UI

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public static void copy2Clipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("aics", text));
    }

    /** Tells the player a denied permission is needed and offers the app's settings page. */
    public static void showPermissionTipsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getString(activity, "tgs_aics_permission_tips"))
                .setNegativeButton(ResourceUtil.getString(activity, "tgs_aics_cancel"), null)
                .setPositiveButton(ResourceUtil.getString(activity, "tgs_aics_confirm"), (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }

    /** A round seek-bar thumb. */
    public static Bitmap createThumbImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#038cf4"));
        new Canvas(bitmap).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return bitmap;
    }

    // ---- app and device

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The game language AICS.init stored, for a process the system recreated. */
    public static String getGameLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GAME_LANGUAGE, "");
    }

    public static void setGameLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_GAME_LANGUAGE, language).apply();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The Authorization header of the part's HTTP calls: the account token, or nothing for a device. */
    public static String headerValue() {
        return TextUtils.isEmpty(ConstantUtil.InitParams.accountToken) ? "" : "Bearer " + ConstantUtil.InitParams.accountToken;
    }

    /** Whether a message was sent under the identity in use now (device or account). */
    public static boolean isTheSameWorkOrderIdentity(Message message) {
        if (message.getMessageContent() == null) {
            return true;
        }
        String accountType = TextUtils.isEmpty(ConstantUtil.InitParams.accountToken) ? "device" : "character";
        if (!accountType.equals(message.getMessageContent().getAccountType())) {
            return false;
        }
        return !"device".equals(accountType) || TextUtils.equals(ConstantUtil.InitParams.udid, message.getMessageContent().getUdid());
    }

    // ---- files

    public static boolean isVideoType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type != null && type.startsWith("video/");
    }

    public static boolean isSpecifiedType(String path, List<String> extensions) {
        if (path == null || extensions == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /** "image/png" for a path whose extension is listed under "image" as "png". */
    public static String buildMimeTypeByFilePath(String path, Map<String, List<String>> allowedFileTypeMap) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (Map.Entry<String, List<String>> entry : allowedFileTypeMap.entrySet()) {
            if (isSpecifiedType(path, entry.getValue())) {
                return entry.getKey() + "/" + extension;
            }
        }
        return "application/octet-stream";
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return uri.getLastPathSegment();
    }

    /** A file path for a picked item: its own path where the provider tells it, else a copy in the cache. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no DATA column: copied below
        }
        File copy = new File(context.getCacheDir(), "aics_pick_" + System.currentTimeMillis() + "_" + getFileNameFromUri(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /** A JPEG of the picture at quality 80, under a name of its own in the cache; a file whose name is no picture's
     * (a video) is returned as it is. */
    public static File getCompressBitmapPath(Context context, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        Bitmap bitmap = type != null && type.startsWith("image/") ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return new File(path);
        }
        try {
            File out = File.createTempFile("aics_compress_", ".jpg", context.getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            return out;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return new File(path);
        }
    }

    /** Zips the files into a new folder; returns the zip's path, or null when that failed. */
    public static String createFolderAndCompressFiles(String[] filePaths, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File zip = new File(dir, "logs_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String path : filePaths) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
            return zip.getPath();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /** Deletes the zip and then its folder. */
    public static void cleanupAtPath(String dirPath, String filePath) {
        new File(filePath).delete();
        File dir = new File(dirPath);
        File[] rest = dir.listFiles();
        if (rest != null) {
            for (File file : rest) {
                file.delete();
            }
        }
        dir.delete();
    }

    // ---- questionnaire html

    /**
     * Questionnaire HTML as styled text. Each <img> is fetched (so call it off the main thread when the HTML
     * has pictures) and drawn screen-wide less screenPadding dp; with a listener, a tapped link calls
     * onClick(href) and a tapped picture onViewImage(src).
     */
    public static CharSequence getClickableHtml(String html, Context context, QuestionnaireRecyclerAdapter.IHtmlHrefClickListener listener,
                                                float textSize, int screenPadding) {
        int maxWidth = getScreenWidth(context) - dp(context, screenPadding);
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, source -> {
            try (InputStream in = new java.net.URL(source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                int width = Math.min(maxWidth, bitmap.getWidth() * 3);
                drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
                return drawable;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                return null;
            }
        }, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        if (listener == null) {
            return builder;
        }
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            String href = span.getURL();
            replaceSpan(builder, span, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(href);
                }
            });
        }
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            String src = span.getSource();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onViewImage(src);
                }
            }, builder.getSpanStart(span), builder.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static void replaceSpan(SpannableStringBuilder builder, Object old, Object span) {
        int start = builder.getSpanStart(old);
        int end = builder.getSpanEnd(old);
        builder.removeSpan(old);
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

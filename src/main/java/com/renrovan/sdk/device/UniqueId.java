/*
 * Builds device identifiers: a 15-digit pseudo ID from build field lengths, the Android ID from
 * secure settings, and a 32-character uppercase MD5 hex ID. getUniqueID concatenates
 * getPesudoUniqueID with getIMEI. Because getIMEI returns null, string concatenation appends the
 * literal text "null" before hashing, so on a given device the hash depends only on the build
 * fields.
 */
package com.renrovan.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device ID
 */
public class UniqueId {

    /**
     * A null field counts as length 0, so a missing build value contributes the digit 0 instead of
     * throwing.
     */
    private int textLength(String text) {
        if (text != null) {
            return text.length();
        } else {
            return 0;
        }
    }

    /**
     * 15 digits built from device build information: "35" followed by one digit per build field.
     */
    public String getPesudoUniqueID() {
        // Each of the 13 fields adds one digit, its length mod 10, after the two-digit prefix. For
        // example, a BRAND of "google" (length 6) adds 6, and a 12-character MODEL adds 2, giving
        // 15 characters in all.
        String sNo = "35";
        sNo += textLength(Build.BOARD) % 10;
        sNo += textLength(Build.BRAND) % 10;
        sNo += textLength(Build.CPU_ABI) % 10;
        sNo += textLength(Build.DEVICE) % 10;
        sNo += textLength(Build.DISPLAY) % 10;
        sNo += textLength(Build.HOST) % 10;
        sNo += textLength(Build.ID) % 10;
        sNo += textLength(Build.MANUFACTURER) % 10;
        sNo += textLength(Build.MODEL) % 10;
        sNo += textLength(Build.PRODUCT) % 10;
        sNo += textLength(Build.TAGS) % 10;
        sNo += textLength(Build.TYPE) % 10;
        sNo += textLength(Build.USER) % 10;
        return sNo;
    }

    /**
     * Android ID.
     */
    public String getAndroidID(Context context) {
        // A null context yields null rather than a settings lookup.
        if (context != null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    /**
     * unique ID
     */
    public String getUniqueID(Context context) {
        String m_szLongID = getPesudoUniqueID() + getIMEI(context);
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Uses the string's char count as the byte count; the input is digits plus "null", all
        // ASCII, so both counts match.
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        // Each of the 16 digest bytes becomes two hex characters. For example, byte 0x0A becomes
        // "0" plus "a", and after uppercasing "0A", for 32 characters total.
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF) m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }

        // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    /**
     * IMEI. Always null.
     */
    public String getIMEI(Context context) {
        return null;
    }

}

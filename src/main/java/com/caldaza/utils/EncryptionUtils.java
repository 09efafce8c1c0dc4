package com.caldaza.utils;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "sign" value of a signed call: the SHA-256 (hex) of the app key and the session token, joined by "|", and of the
 * account id too when one is given. The server computes the same from the call's app key and bearer.
 */
public class EncryptionUtils {
    public static String getSignedString(Context context) {
        // For example, app key "k" and token "t" hash the text "k|t".
        return sha256(GameConfigs.getInstance().getAppKey() + "|" + AuthenConfigs.getInstance().getAccessToken());
    }

    public static String getSignedString(Context context, String accountId) {
        // For example, account "7" makes the hashed text "k|t|7". A null account adds the text
        // "null".
        return sha256(GameConfigs.getInstance().getAppKey() + "|" + AuthenConfigs.getInstance().getAccessToken() + "|" + accountId);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x treats the byte as unsigned, so each byte gives two lowercase digits and
                // the result is 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Platform name constants; some values differ from their field names, e.g. GOOGLE_PLAY holds
 * "GooglePlusV3", so compare stored strings against the values.
 */
package com.renrovan.sdk.core;

public interface Platform {
    String GOOGLE_PLAY = "GooglePlusV3";
    String GOOGLE_PLAY_GAMES = "GooglePlayGames";
    String FACEBOOK = "Facebook";
    String TWITTER = "Twitter";
    String Email = "Email";
    String VK = "VK";
    String Line = "Line";
    String ANONYMOUS = "Anonymous";
    String FunTap = "FunTap";
    String ANDROID_GLOBAL = "AndroidGlobal";
    String HuaweiHms = "HuaweiHms";
}

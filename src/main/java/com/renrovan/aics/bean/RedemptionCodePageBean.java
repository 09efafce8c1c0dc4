package com.renrovan.aics.bean;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * How the server styles the redemption-code page (/redemption/code/config): the title bar, and the content with its
 * label, input, redeem button and instructions. HttpApi fills the public fields; the values are the server's text
 * (colours "#RRGGBB" or "#AARRGGBB", sizes in sp or dp with an optional "px"/"sp"/"dp" suffix, weights "bold" or
 * 100-900). An empty or unreadable value gives the default named at each conversion.
 */
public class RedemptionCodePageBean extends BaseDataBean {
    public TitleConfig titleConfig;
    public ContentConfig contentConfig;

    public static class TextConfigBean {
        public String color;
        public String text;
        public String fontWeight;
        public String fontSize;

        /** 0 when absent (the layout's size stays). */
        public float convertFontSize() {
            // The unit is dropped, not converted: "16px", "16sp" and "16" all give 16.
            return parseNumber(fontSize);
        }

        /** Black when absent. */
        public int convertTextColor() {
            return parseColor(color, Color.BLACK);
        }

        /** Bold for "bold", "bolder" or a weight of 600 and more. */
        public Typeface convertTypeface() {
            if (TextUtils.isEmpty(fontWeight)) {
                return Typeface.DEFAULT;
            }
            // Lower-cased first so "Bold" and "BOLD" count as bold.
            String weight = fontWeight.trim().toLowerCase();
            // A non-numeric weight such as "normal" parses to 0, so it stays regular.
            return weight.startsWith("bold") || parseNumber(weight) >= 600 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
    }

    public static class TitleConfig extends TextConfigBean {
        public String backgroundImg;
        public String cancelImg;
        /** "left" moves the close button to the left; anything else keeps it on the right. */
        public String cancelPosition;
    }

    public static class ContentConfig {
        public String backgroundImg;
        public TextConfigBean contentTitle;
        public TextConfigBean instructions;
        public InputBean inputBean;
        public RedeemButtonBean redeemButton;
    }

    public static class InputBean extends TextConfigBean {
        public String bgColor;
        public String bgRadius;
        public String placeHolderColor;
        public String placeHolderText;

        /** Grey when absent. */
        public int convertPhTextColor() {
            return parseColor(placeHolderColor, Color.GRAY);
        }

        /** A rounded rectangle in bgColor (white when absent), corners of bgRadius dp. */
        public Drawable convertInputBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(parseColor(bgColor, Color.WHITE));
            // bgRadius is read as dp and scaled by the system density: "8" on a density-2 screen
            // gives 16 px corners.
            drawable.setCornerRadius(parseNumber(bgRadius) * Resources.getSystem().getDisplayMetrics().density);
            return drawable;
        }
    }

    public static class RedeemButtonBean extends TextConfigBean {
        public String backgroundImg;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot read, which also gives
     * the fallback.
     */
    static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * "12.5dp" gives 12.5. Empty text or text that is not a number gives 0.
     */
    static float parseNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Only a unit at the very end goes, in any case. Float.parseFloat also ignores any
            // spaces left before it.
            return Float.parseFloat(value.trim().replaceAll("(?i)(px|sp|dp)$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

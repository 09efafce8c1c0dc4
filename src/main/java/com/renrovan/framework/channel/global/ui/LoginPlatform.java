/*
 * Holds one picker entry. Only the platform is fixed at construction; every other field starts
 * null and is filled through setters that return the same instance, so the calls can be chained.
 * The class does not check, copy or clear any of the values it is given.
 */
package com.renrovan.framework.channel.global.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the platform picker: the platform name reported to the game, its label, icons and
 * background, and for Email the action, address and code of the last tap.
 */
public class LoginPlatform {
    /**
     * Set once by the constructor, so an entry always reports the platform it was created for.
     */
    private final String platform;
    /**
     * Typed Object, so callers choose what kind of label value to store, and getName hands it back
     * unchanged.
     */
    private Object name;
    private Drawable icon;
    private Drawable iconBind;
    private Drawable background;
    /**
     * This field and the two email fields keep whatever the last setter call stored until they are
     * set again.
     */
    private String action;
    private String emailAddress;
    private String emailCode;

    public LoginPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public Object getName() {
        return name;
    }

    public LoginPlatform setName(Object name) {
        this.name = name;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public LoginPlatform setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public Drawable getIconBind() {
        return iconBind;
    }

    public LoginPlatform setIconBind(Drawable iconBind) {
        this.iconBind = iconBind;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public LoginPlatform setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public String getAction() {
        return action;
    }

    public LoginPlatform setAction(String action) {
        this.action = action;
        return this;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public LoginPlatform setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public String getEmailCode() {
        return emailCode;
    }

    public LoginPlatform setEmailCode(String emailCode) {
        this.emailCode = emailCode;
        return this;
    }
}

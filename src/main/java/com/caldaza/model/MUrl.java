package com.caldaza.model;

import android.net.Uri;

/** A page address as the web pages pass it around: the full URL given. */
public class MUrl {
    private final String url;

    public MUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the whole URL as given, not only its path part.
     */
    public String getPath() {
        return url;
    }

    public Uri toUri() {
        return Uri.parse(url);
    }
}

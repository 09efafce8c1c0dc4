/*
 * Carries a web load request as JSON with a URL and an optional title, either built through the
 * setters or parsed from a JSON string.
 */
package com.renrovan.sdk.webview;

import com.renrovan.sdk.json.Json;

import org.json.JSONException;

public class WebLoadArgs extends Json
{
    private static final String LOAD_URL = "loadUrl";
    private static final String TITLE = "title";

    public WebLoadArgs() {}

    public WebLoadArgs(String json) throws JSONException
    {
        super(json);
    }

    public WebLoadArgs setLoadUrl(String loadUrl)
    {
        return putSafe(this, LOAD_URL, loadUrl);
    }

    public String getLoadUrl()
    {
        return optString(LOAD_URL);
    }

    public WebLoadArgs setTitle(String title)
    {
        return putSafe(this, TITLE, title);
    }

    public String getTitle()
    {
        // The explicit null fallback lets callers tell an absent title apart from a given one.
        // TGSWebView hides the title bar when this is null.
        return optString(TITLE, null);
    }
}

/*
 * Wraps a WebResourceRequest and forwards every getter to it. When the wrapped request is null,
 * each getter returns null, or false for the boolean checks, instead of throwing.
 */
package com.renrovan.sdk.pay.paypal;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

public class UrlInterrupter implements WebResourceRequest {

    /**
     * Set only by the constructor and may be null.
     */
    private WebResourceRequest mRequest;

    /**
     * A null request is accepted, and every override then returns its fallback value.
     */
    public UrlInterrupter(WebResourceRequest request) {
        mRequest = request;
    }

    @Override
    public Uri getUrl() {
        if (null != mRequest) {
            return mRequest.getUrl();
        }
        return null;
    }

    @Override
    public boolean isForMainFrame() {
        if (null != mRequest) {
            return mRequest.isForMainFrame();
        }
        return false;
    }

    @Override
    public boolean isRedirect() {
        if (null != mRequest) {
            return mRequest.isRedirect();
        }
        return false;
    }

    @Override
    public boolean hasGesture() {
        if (null != mRequest) {
            return mRequest.hasGesture();
        }
        return false;
    }

    @Override
    public String getMethod() {
        if (null != mRequest) {
            return mRequest.getMethod();
        }
        return null;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        if (null != mRequest) {
            return mRequest.getRequestHeaders();
        }
        // Null headers here mean the wrapped request is absent, not that it has no headers.
        return null;
    }
}

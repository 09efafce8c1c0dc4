/*
 * Keeps form fields in the order they were added and turns them into a URL-encoded body.
 */
package com.renrovan.aics.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The form fields of a request body. */
public class HttpParam {
    private final List<HttpPostParam> params;

    private HttpParam(Builder builder) {
        // Shares the builder's list, so fields added after build also appear here.
        params = builder.params;
    }

    public List<HttpPostParam> getParams() {
        return params;
    }

    /** application/x-www-form-urlencoded text of the fields. */
    public String encode() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (HttpPostParam param : params) {
            // '&' goes only between fields; no fields give an empty string.
            if (body.length() > 0) {
                body.append('&');
            }
            // Example: name "a b" with value null encodes as "a+b=", since a space becomes '+' and
            // null is sent as empty.
            body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    public static class Builder {
        private final List<HttpPostParam> params = new ArrayList<>();

        public Builder addParameter(String name, String value) {
            params.add(new HttpPostParam(name, value));
            return this;
        }

        public HttpParam build() {
            return new HttpParam(this);
        }
    }
}

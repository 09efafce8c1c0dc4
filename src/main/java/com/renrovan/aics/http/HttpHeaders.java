/*
 * Wraps a map from each header name to its list of values, filled by copying entries from another
 * map.
 */
package com.renrovan.aics.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Header names with their values, for a request or from a response. */
public class HttpHeaders {
    private final Map<String, List<String>> headers;

    private HttpHeaders(Builder builder) {
        // The built object shares the builder's map, so entries added to the builder after build
        // also show here.
        headers = builder.headers;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public static class Builder {
        private final Map<String, List<String>> headers = new HashMap<>();

        public Builder header(Map<String, List<String>> headers) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Entries with a null key are dropped, as HttpURLConnection uses one for its
                // status line; a name given again replaces the earlier list.
                if (entry.getKey() != null) {
                    this.headers.put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(this);
        }
    }
}

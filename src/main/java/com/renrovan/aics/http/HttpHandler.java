/*
 * Creates Calls that share the same connect and read timeouts, in milliseconds; the Builder
 * defaults both to 30000 ms.
 */
package com.renrovan.aics.http;

/** Timeouts for the calls it makes. */
public class HttpHandler {
    private final int connectTimeout;
    private final int readTimeout;

    private HttpHandler(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    /**
     * Only pairs the request with the timeouts; nothing is sent until Call.request runs.
     */
    public Call newCall(Request request) {
        return new Call(request, connectTimeout, readTimeout);
    }

    public static class Builder {
        private int connectTimeout = 30000;
        private int readTimeout = 30000;

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public HttpHandler build() {
            return new HttpHandler(this);
        }
    }
}

/*
 * Holds the parts of one HTTP request, built through Builder. The url, method and parameters are
 * fixed once built, while the header is attached afterwards with setHeader.
 */
package com.renrovan.aics.http;

/** One HTTP request: URL, method, form fields and headers. */
public class Request {
    private final String url;
    private final String method;
    private final HttpParam parameter;
    /**
     * Not final and not taken from the Builder, so it stays null until setHeader is called.
     */
    private HttpHeaders header;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        parameter = builder.parameter;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HttpParam getParameter() {
        return parameter;
    }

    public HttpHeaders getHeader() {
        return header;
    }

    public void setHeader(HttpHeaders header) {
        this.header = header;
    }

    public static class Builder {
        private String url;
        /**
         * A builder that never calls get or post yields GET; calling both keeps whichever came
         * last.
         */
        private String method = "GET";
        private HttpParam parameter;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder parameter(HttpParam parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder get() {
            method = "GET";
            return this;
        }

        public Builder post() {
            method = "POST";
            return this;
        }

        /**
         * Nothing is checked here, so a url or parameter never given reaches the Request as null.
         */
        public Request build() {
            return new Request(this);
        }
    }
}

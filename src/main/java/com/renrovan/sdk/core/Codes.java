package com.renrovan.sdk.core;

/**
 * Result codes for SDK callbacks, 2000 for success and 2001 to 2009 for the failure kinds. Callers
 * compare against these exact numbers, so existing values must not be renumbered.
 */
public interface Codes {
    /**
     * Success
     */
    int CODE_SUCCEED = 2000;
    /**
     * Failed
     */
    int CODE_FAIL = 2001;
    /**
     * Failed to authorize the thirdparty
     */
    int CODE_TOKEN_REQUEST_FAIL = 2002;
    /**
     * Thirdparty returns 'cancel'
     */
    int CODE_CANCELED = 2003;
    /**
     * Thirdparty login/bind/switch/pay returns no valid token, eg.
     * if block preLogin for bind will // return
     * CODE_REJECT
     */
    int CODE_REJECT = 2004;
    /**
     * Invalid args for sdk api
     */
    int CODE_ARGS_INVALID = 2005;
    /**
     * page not found
     */
    int CODE_NOT_FOUND = 2006;
    /**
     * Error
     */
    int CODE_ERROR = 2007;
    /**
     * Request timeout
     */
    int CODE_TIMEOUT = 2008;
    /**
     * Exception
     */
    int CODE_EXCEPTION = 2009;
}

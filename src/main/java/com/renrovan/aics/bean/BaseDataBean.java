package com.renrovan.aics.bean;

/** The standard status fields of a server answer, copied as they come. */
public class BaseDataBean {
    public boolean success;
    /**
     * code and errorCode are kept as strings, exactly as the server sends them.
     */
    public String code;
    public String errorMsg;
    public String errorCode;
    public String message;

    public boolean isSuccess() {
        return success;
    }
}

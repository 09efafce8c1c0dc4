package com.renrovan.aics.bean;

/** Outcome of one call: success flag, message (or the result, e.g. an address) and error code. */
public class BaseBean {
    private boolean success;
    /**
     * Starts empty rather than null, so getMsg is never null unless set so.
     */
    private String msg = "";
    /**
     * 0 until set.
     */
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

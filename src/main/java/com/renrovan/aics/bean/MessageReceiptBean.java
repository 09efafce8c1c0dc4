/*
 * Parses the server's acknowledgement of a sent frame from a JSON string. parseJSON does not
 * throw. Text that is not valid JSON is logged and gives a bean with success false, code 0 and an
 * empty message, so a garbled receipt reads as a failure. Keys missing from valid JSON also fall
 * back to false, 0 and "".
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/** The server's receipt for a sent frame: {"success":..,"error_code":..,"error_msg":..}. */
public class MessageReceiptBean {
    private boolean success;
    private int errCode;
    private String errorMsg = "";

    public static MessageReceiptBean parseJSON(String jsonString) {
        MessageReceiptBean bean = new MessageReceiptBean();
        try {
            // The JSONObject constructor throws JSONException for text that is not a JSON object.
            // The catch below turns that into the default bean.
            JSONObject object = new JSONObject(jsonString);
            bean.success = object.optBoolean("success");
            bean.errCode = object.optInt("error_code");
            // optString gives "" when error_msg is missing, which matches the field's initial
            // value.
            bean.errorMsg = object.optString("error_msg");
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return bean;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

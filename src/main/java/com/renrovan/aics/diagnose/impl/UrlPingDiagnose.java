/*
 * Checks each configured URL by issuing a GET through DiagnoseManager.request on a manager task,
 * and reports one "pingUrl" Result per KeyValue, using the key's title as the UI label when it has
 * one. The response text is either recognised as a host-name resolution failure or parsed as a
 * RequestResponse for its HTTP code, message and body. A code of 200 or 302 counts as success.
 * Null or empty entries, or a null manager, are reported failed at once on the calling thread, and
 * a null or empty list yields a single null result.
 */
package com.renrovan.aics.diagnose.impl;

import android.content.Context;

import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.JsonObject;
import com.renrovan.aics.diagnose.KeyValue;
import com.renrovan.aics.diagnose.KeyValuesDiagnose;
import com.renrovan.aics.diagnose.RequestResponse;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.utils.D;
import com.renrovan.aics.utils.Utils;

import java.util.List;

/**
 * 诊断工具： 地址ping诊断
 */
public class UrlPingDiagnose extends KeyValuesDiagnose {
    /**
     * When true, the first 100 characters of the response body are added to the result data under
     * "content".
     */
    private boolean mContentLoad = false;

    /**
     * @param keyValues Key作为uiTitle
     */
    public UrlPingDiagnose(List<KeyValue> keyValues) {
        super(keyValues);
    }

    /**
     * 加载内容（默认不加载）
     *
     * @param contentLoad 加载内容
     */
    public UrlPingDiagnose setContentLoad(boolean contentLoad) {
        mContentLoad = contentLoad;
        return this;
    }

    @Override
    protected void onExecute(final Context context, Config config, final DiagnoseManager manager, final OnDiagnoseResultUpdate listener) {
        final List<KeyValue> keyValues = getKeyValues();

        int count = keyValues != null ? keyValues.size() : -1;
        if (count <= 0) {
            D.D("Fail execute url ping diagnose while count empty." + count);
            listener.onDiagnoseResultUpdate(null);
        } else {
            for (final KeyValue keyValue : keyValues) {

                // A null entry still gets a Result, with a null source, so the listener receives
                // one update per list element.
                final String url = keyValue != null ? keyValue.getValueText() : null;
                final Result result = new Result().setSource(url)
                        .setType("pingUrl")
                        .setSucceed(false)
                        .setStartTime(System.currentTimeMillis());

                if (keyValue != null && keyValue.length() > 0) {
                    if (manager != null) {
                        manager.execute(() -> {
                            String uiKey=url;
                            String uiValue="";
                            String msg = "No address associated with hostname";
                            // Overwritten by setSucceed(success) or by the catch below before the
                            // result is delivered.
                            result.setSucceed(true);
                            boolean success = false;
                            long startTime = System.currentTimeMillis();
                            String content = null;
                            int statusCode = 0;
                            try {
                                result.setStartTime(startTime);
                                String responseJson = manager.request("GET", url);
                                // The fixed text "No address associated with hostname" in the raw
                                // response marks a resolution failure. It then counts as 200, and
                                // so as success, whenever the device reports a network connection,
                                // and as -1 otherwise, with an empty body.
                                if (responseJson.contains(msg)) {
                                    // 无法解析主机名时，按网络是否连通给出状态码
                                    statusCode = !Utils.isNetworkConnected(context) ? -1 : 200;
                                    content = "";
                                } else {
                                    RequestResponse response = responseJson != null ? new RequestResponse(responseJson) : null;

                                    // msg is reused here so the logged and stored message come
                                    // from the parsed response instead of the fixed resolution
                                    // text.
                                    msg = response != null ? response.getMessage() : null;
                                    content = response != null ? response.getDataAsText() : null;

                                    statusCode = response != null ? response.getHttpCode() : 0;
                                }
                                JsonObject responseData = new JsonObject().putSafe("httpCode", statusCode)
                                        .putSafe("contentLength", content != null ? content.length() : -1);
                                // Any other code, including the 0 used when no response could be
                                // parsed, leaves the result failed.
                                success = statusCode == 200 || statusCode == 302;

                                D.D("Executed url ping diagnose." + statusCode + " GET message=" + msg + " size=" + (url != null ? url.length() : -1));

                                result.setSucceed(success).setData(responseData).setMessage(msg);

                                if (mContentLoad) {
                                    // Bodies over 100 characters are cut to their first 100;
                                    // shorter or null bodies are stored as they are.
                                    String contentSub = content != null && content.length() > 100 ? content.substring(0, 100) : content;
                                    responseData.putSafe("content", contentSub);
                                }

                            } catch (Exception e) {
                                D.D("Exception execute url ping diagnose." + "e=" + e);
                                result.setSucceed(false).setMessage("Exception. e=" + e);
                                e.printStackTrace();
                            }
                            String title = keyValue != null ? keyValue.getTitle() : null;
                            String errorMsg = result != null ? result.getMessage() : null;

                            long endTime = System.currentTimeMillis();
                            // The title replaces the URL as the UI key only when it is non-empty.
                            uiKey = title != null && title.length() > 0 ? title : uiKey;
                            // A successful check shows text such as "200/153ms" when the request
                            // returned 200 after 153 ms; a failure shows the stored message or
                            // exception text instead.
                            if (success) {
                                uiValue = statusCode + "/" + (endTime - startTime) + "ms";
                            }else if(errorMsg!=null){
                                uiValue = errorMsg;
                            }
                            result.putUiData(uiKey,uiValue);
                            listener.onDiagnoseResultUpdate(result.setEndTime(endTime));
                        });
                    } else {
                        D.D("DiagnoseManager is null.");
                        result.setSucceed(false).setEndTime(System.currentTimeMillis()).setMessage("DiagnoseManager is null." + "url=" + keyValue);

                        listener.onDiagnoseResultUpdate(result);
                    }
                } else {
                    D.D("Url is empty,Not need url ping diagnose.");
                    result.setSucceed(false).setEndTime(System.currentTimeMillis()).setMessage("Url is empty,Not need ping." + "url=" + keyValue);

                    listener.onDiagnoseResultUpdate(result);
                }
            }
        }
    }

    @Override
    public Object getName() {
        Object obj = super.getName();
        // Falls back to "Services" when the superclass supplies no name.
        return obj!=null?obj:"Services";
    }

}

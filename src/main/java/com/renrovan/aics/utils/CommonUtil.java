package com.renrovan.aics.utils;

import android.text.TextUtils;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.listener.IBaseBeanListener;

public class CommonUtil {

    /**
     * Asks the locator (ConstantUtil.locatorUrl) for the service's address and keeps it in InitParams.aicsUrl. An
     * answer that names no aics service is a failure. The listener runs on a pool thread.
     */
    public static void getAicsServerAddress(IBaseBeanListener listener) {
        HttpApi.getInstance().getAicsServerAddress(ConstantUtil.locatorUrl, ConstantUtil.clientId, bean -> {
            if (bean.isSuccess() && TextUtils.isEmpty(bean.getMsg())) {
                BaseBean failure = new BaseBean();
                failure.setSuccess(false);
                failure.setMsg("the locator names no aics service");
                bean = failure;
            } else if (bean.isSuccess()) {
                ConstantUtil.InitParams.aicsUrl = bean.getMsg();
            }
            if (listener != null) {
                listener.onResult(bean);
            }
        });
    }
}

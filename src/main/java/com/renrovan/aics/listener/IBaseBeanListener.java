/*
 * Callback that receives a single BaseBean result through onResult.
 */
package com.renrovan.aics.listener;

import com.renrovan.aics.bean.BaseBean;

public interface IBaseBeanListener {
    void onResult(BaseBean bean);
}

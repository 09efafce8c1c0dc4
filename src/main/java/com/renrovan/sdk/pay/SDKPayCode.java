package com.renrovan.sdk.pay;

/**
 * Result codes shared by the payment callbacks; success is positive, all failure kinds negative.
 */
public interface SDKPayCode {

    /** 未初始化。 */
    int NONE_INITIAL = -3;

    /** 失败。 */
    int FAIL = -2;

    /** 取消。 */
    int CANCEL = -1;

    /** 成功。 */
    int SUCCEED = 1;
}

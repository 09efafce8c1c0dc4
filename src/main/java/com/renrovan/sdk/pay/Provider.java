package com.renrovan.sdk.pay;

/**
 * Identifiers for the payment platforms.
 */
public interface Provider {

    //渠道聚合平台
    public final static  String AGGREGATE = "aggregate";

    //渠道 FLEXION 支付平台。
    public final static  String FLEXION = "flexion";

    //渠道 googleChannelPay 支付平台。
    public final static String GOOGLE_CHANNEL_PAY = "googleChannelPay";
}

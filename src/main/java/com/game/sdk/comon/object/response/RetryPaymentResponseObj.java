package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;

/** Answer to the call that re-sends a purchase found in the Google Play history. */
public class RetryPaymentResponseObj extends BaseObj {
}

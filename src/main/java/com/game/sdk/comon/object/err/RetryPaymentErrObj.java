package com.game.sdk.comon.object.err;

import com.game.sdk.comon.object.BaseObj;

/** A failed payment call: status and message from the game server or the network. */
public class RetryPaymentErrObj extends BaseObj {
}

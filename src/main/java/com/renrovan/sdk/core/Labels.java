/*
 * Shared string constants, most of them key names and one-word values, implicitly public, static
 * and final because they are interface fields.
 */
package com.renrovan.sdk.core;

public interface Labels {
    String PLATFORM = "platform";
    String ACTION = "action";
    String EMAIL_ADDRESS = "emailAddress";
    String EMAIL_CODE = "emailCode";
    String LANGUAGE = "language";
    String BIND_PLATFORM = "bindPlatform";

    String BIND = "bind";
    String SWITCH_ACCOUNT = "switchAccount";
    String CLOSE = "close";
    String ID = "id";
    String NAME = "name";
    String DATA = "data";
    String GAME_ID = "gameId";

    String GAME_ID_K1D2 = "k1d2";
    String GAME_ID_K1D23 = "k1d23";
}

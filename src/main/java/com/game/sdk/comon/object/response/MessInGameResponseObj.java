/*
 * Puts the list of in-game messages under data, beside the status and message that BaseObj gives
 * every answer.
 */
package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.MessInGameObj;
import java.util.ArrayList;

/** Answer to the in-game messages call. */
public class MessInGameResponseObj extends BaseObj {
    private ArrayList<MessInGameObj> data;

    public ArrayList<MessInGameObj> getData() {
        return data;
    }
}

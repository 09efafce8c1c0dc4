/*
 * Builds a request's field list. The common fields (game, client, device id, platform) come first,
 * with the language after them for getPostParams. The caller's map follows, each key and value
 * turned into text.
 */
package com.renrovan.aics.http;

import android.content.Context;

import com.renrovan.aics.utils.ConstantUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters every call carries, added to the call's own. */
public class HttpParamUtils {

    @SuppressWarnings("rawtypes")
    public static HttpPostParam[] getPostParams(Context context, Map map) {
        Map<String, String> params = commonParams();
        params.put("language_code", ConstantUtil.InitParams.gameLanguage);
        return merge(params, map);
    }

    /** For calls that name their language themselves. */
    @SuppressWarnings("rawtypes")
    public static HttpPostParam[] getPostParamsWithoutLanguage(Context context, Map map) {
        return merge(commonParams(), map);
    }

    /** Bodies come as plain UTF-8 JSON. */
    public static String decodeResponse(String response) {
        // Returns the text unchanged.
        return response;
    }

    private static Map<String, String> commonParams() {
        // Insertion order is kept, so the common fields lead and the caller's new keys follow in
        // their own order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", ConstantUtil.InitParams.gameId);
        params.put("client_id", ConstantUtil.clientId);
        params.put("udid", ConstantUtil.InitParams.udid);
        params.put("platform", "android");
        return params;
    }

    @SuppressWarnings("rawtypes")
    private static HttpPostParam[] merge(Map<String, String> params, Map map) {
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // A caller key equal to a common one replaces its value in place. Example:
            // {"platform":"ios","page":2} leaves platform=ios fourth and appends page="2". A null
            // value becomes "".
            params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        HttpPostParam[] result = new HttpPostParam[params.size()];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A common field whose source value is null is sent as "".
            result[i++] = new HttpPostParam(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return result;
    }
}

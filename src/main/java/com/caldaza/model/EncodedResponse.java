package com.caldaza.model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The envelope of a signed call's answer: {"data": Base64 of the answer's text}. */
public class EncodedResponse {
    private String data;

    /** A body that is no such envelope throws IllegalArgumentException. */
    public static EncodedResponse parse(String json) {
        EncodedResponse response = new EncodedResponse();
        try {
            // Throws when the key is missing. A non-string value comes back as its text.
            response.data = new JSONObject(json).getString("data");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not an encoded response: " + json, e);
        }
        return response;
    }

    public String getDecodedData() {
        // Invalid Base64 throws IllegalArgumentException. The decoded bytes are read as UTF-8.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}

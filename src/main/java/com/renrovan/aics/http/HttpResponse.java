/*
 * Holds a finished response's status code, raw body bytes and headers, all set once through
 * Builder. Each body read decodes the bytes again through InputStreamUtils and HttpParamUtils. Any
 * decoding failure becomes an empty string, which the JSON helpers then parse.
 */
package com.renrovan.aics.http;

import android.util.Log;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.InputStreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse{
    private int responseCode;
    private byte[] responseStream;
    private HttpHeaders headers;

    
  HttpResponse(Builder builder) {
    this.responseCode = builder.responseCode;
    responseStream = builder.responseStream;
    headers = builder.headers;
  }
  
  public int getResponseCode(){
    return responseCode;
  }
  /**
   * Only status 200 counts as success. A 204, or a Builder left at its default code of -1, is a
   * failure and makes HttpRequest throw.
   */
  public boolean isSuccess() {
	  return getResponseCode() == 200;
  }

  public HttpHeaders getHeaders() {
    return headers;
  }

  /**
   * Decoded response body, or "" if it cannot be read.
   * @return
   */
  public String asString(){
    try {
      return HttpParamUtils.decodeResponse(InputStreamUtils.byteToString(responseStream));
    } catch (Exception e) {
      Log.e("aics.HttpResponse", "ass ex:");
      ErrorUtils.printExceptionInfo(e);
      return "";
    }
  }

  /**
   * An empty or unreadable body makes JSONObject throw JSONException.
   */
  public JSONObject asJsonObject() throws JSONException {
    return new JSONObject(asString());
  }

  public JSONArray asJsonArray() throws JSONException {
    // an empty body yields an empty array
    if (asString().length() == 0) {
      return new JSONArray();
    }

    // asString is called again here, so the bytes are decoded a second time.
    return new JSONArray(asString());
  }

  public static class Builder {
	    int responseCode = -1;
	    byte[] responseStream;
	    HttpHeaders headers;

	    public HttpResponse.Builder code(int code) {
	      this.responseCode = code;
	      return this;
	    }
	    public Builder responseStream(byte[] stream) {
		      this.responseStream = stream;
		      return this;
		    }

		    public Builder header(HttpHeaders headers) {
		      this.headers = headers;
		      return this;
		    }

		    public HttpResponse build() {
		      return new HttpResponse(this);
		    }
  }
}

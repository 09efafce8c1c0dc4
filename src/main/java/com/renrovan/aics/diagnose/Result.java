/*
 * Collects one check's outcome through chained setters, and the diagnose screen reads it back
 * through the getters. The UI lines are the only state guarded by a lock, so a checking thread can
 * add lines while the screen reads them. toJson puts every field into one JSON object.
 */
package com.renrovan.aics.diagnose;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One result of a diagnose: what was checked (source, type), whether it worked, when, a message, its data, and the
 * lines the screen shows for it (title and value). toString gives it as JSON text, the form it is uploaded in.
 */
public class Result {
    private String mSource;
    private String mType;
    private boolean mSucceed;
    private long mStartTime;
    private long mEndTime;
    private String mMessage;
    private JSONObject mData;
    /**
     * Insertion order is kept, so lines show in the order they were put; a title put again keeps
     * its first place and takes the new value.
     */
    private final Map<String, String> mUiData = new LinkedHashMap<>();

    public Result() {
    }

    public Result(boolean succeed, String message) {
        mSucceed = succeed;
        mMessage = message;
    }

    public Result setSource(String source) {
        mSource = source;
        return this;
    }

    public Result setType(String type) {
        mType = type;
        return this;
    }

    public Result setSucceed(boolean succeed) {
        mSucceed = succeed;
        return this;
    }

    public Result setStartTime(long startTime) {
        mStartTime = startTime;
        return this;
    }

    public Result setEndTime(long endTime) {
        mEndTime = endTime;
        return this;
    }

    public Result setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Result setData(JSONObject data) {
        mData = data;
        return this;
    }

    /**
     * Locks the same map as getUiData, so a line added from a worker thread never meets a read in
     * progress.
     */
    public Result putUiData(String title, String value) {
        synchronized (mUiData) {
            mUiData.put(title, value);
        }
        return this;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public String getMessage() {
        return mMessage;
    }

    public JSONObject getData() {
        return mData;
    }

    /**
     * Returns a copy made under the lock, so the caller can iterate it while other threads keep
     * adding lines.
     */
    public Map<String, String> getUiData() {
        synchronized (mUiData) {
            return new LinkedHashMap<>(mUiData);
        }
    }

    public JsonObject toJson() {
        // A null source, type, message or data is left out of the text, since JSONObject.put with
        // a null value removes the key; the UI lines go in as a nested object.
        return new JsonObject().putSafe("source", mSource).putSafe("type", mType).putSafe("succeed", mSucceed)
                .putSafe("startTime", mStartTime).putSafe("endTime", mEndTime).putSafe("message", mMessage)
                .putSafe("data", mData).putSafe("ui", new JSONObject(getUiData()));
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}

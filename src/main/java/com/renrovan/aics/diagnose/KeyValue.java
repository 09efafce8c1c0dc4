package com.renrovan.aics.diagnose;

/** A titled target of a diagnose, e.g. "Service" and its address. */
public class KeyValue {
    private final String mTitle;
    private final String mValue;

    public KeyValue(String title, String value) {
        mTitle = title;
        mValue = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValueText() {
        return mValue;
    }

    /** The length of the value (0 for none). */
    public int length() {
        // A null value counts as length 0, not an error.
        return mValue != null ? mValue.length() : 0;
    }

    @Override
    public String toString() {
        // Null parts print as the word null, e.g. "Service=null".
        return mTitle + "=" + mValue;
    }
}

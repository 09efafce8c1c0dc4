package com.renrovan.aics.diagnose;

import java.util.List;

/** A diagnose of a list of titled targets, one result each. */
public abstract class KeyValuesDiagnose extends AICSDiagnose {
    private final List<KeyValue> mKeyValues;

    public KeyValuesDiagnose(List<KeyValue> keyValues) {
        // The list is kept as given, so later changes to it change getTotal.
        mKeyValues = keyValues;
    }

    public List<KeyValue> getKeyValues() {
        return mKeyValues;
    }

    @Override
    public int getTotal() {
        // A null list counts as no targets.
        return mKeyValues != null ? mKeyValues.size() : 0;
    }
}

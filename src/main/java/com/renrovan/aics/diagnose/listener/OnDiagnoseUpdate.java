package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.IDiagnose;

/** An item changed (null: the whole diagnose changed state). Called from any thread. */
public interface OnDiagnoseUpdate {
    /**
     * A listener that touches views must post to the main thread first.
     */
    void onDiagnoseUpdate(IDiagnose diagnose);
}

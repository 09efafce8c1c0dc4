package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.Result;

/** A diagnose hands in one of its results (null: it had nothing to check). */
public interface OnDiagnoseResultUpdate {
    /**
     * TGSTraceroute calls this once per trace, from the task it gives to manager.execute.
     */
    void onDiagnoseResultUpdate(Result result);
}

package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.Result;

/** The diagnose finished with status (DiagnoseManager.STATUS_SUCCEED or STATUS_FAILED) and its whole result. */
public interface OnDiagnoseFinish {
    void onDiagnoseFinish(int status, Result result);
}

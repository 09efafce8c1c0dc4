package com.renrovan.aics.diagnose;

import java.util.List;

/** One item of the network diagnose: what it checks, its progress and the results it gave. */
public interface IDiagnose {
    /**
     * The default status. The list shows any status that is not running, succeeded or failed as
     * waiting.
     */
    int STATUS_WAITING = 0;

    /**
     * Shown as the item's title. If it is null, the list shows the simple name of the item's
     * class.
     */
    Object getName();

    /** How many results the item gives. */
    int getTotal();

    /** The time it is expected to take, in milliseconds. */
    long getIntendTime();

    /** Items run in ascending order. */
    int getExecuteOrder();

    /** STATUS_WAITING, DiagnoseManager.STATUS_RUNNING, STATUS_SUCCEED or STATUS_FAILED. */
    int getStatus();

    /** The results so far (a null entry: the item had nothing to check). */
    List<Result> getResults();

    /** Whether the list shows the item's results under it. */
    void setOpenChildren(boolean open);

    boolean isOpenChildren();
}

package com.renrovan.aics.diagnose;

import android.content.Context;

import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An item of the network diagnose. onExecute starts the checks and hands each result to the listener, from any
 * thread; the item is finished when it has given getTotal() results (one null result when it had nothing to check).
 * It succeeds when every result succeeded.
 */
public abstract class AICSDiagnose implements IDiagnose {
    private final List<Result> mResults = Collections.synchronizedList(new ArrayList<>());
    private volatile int mStatus = STATUS_WAITING;
    private volatile boolean mOpenChildren;

    protected abstract void onExecute(Context context, Config config, DiagnoseManager manager, OnDiagnoseResultUpdate listener);

    /** Runs the item; update is called after each result, done once when the item is finished. */
    void execute(Context context, Config config, DiagnoseManager manager, Runnable update, Runnable done) {
        // Clears the results of an earlier run, so the item can be run again.
        mResults.clear();
        mStatus = DiagnoseManager.STATUS_RUNNING;
        // At least one result is awaited even when getTotal() is 0, which matches the single null
        // result an item gives when it had nothing to check.
        int expected = Math.max(getTotal(), 1);
        update.run();
        onExecute(context, config, manager, result -> {
            boolean finished;
            synchronized (mResults) {
                // Results past the expected count are dropped, so a late callback cannot finish
                // the item twice or change its status.
                if (mResults.size() >= expected) {
                    return;
                }
                mResults.add(result);
                // Decided inside the lock, so only the caller that adds the last result sees
                // finished and runs done, once.
                finished = mResults.size() >= expected;
                if (finished) {
                    boolean succeed = true;
                    for (Result r : mResults) {
                        // A null result counts as a failure.
                        succeed &= r != null && r.isSucceed();
                    }
                    mStatus = succeed ? DiagnoseManager.STATUS_SUCCEED : DiagnoseManager.STATUS_FAILED;
                }
            }
            // Called outside the lock, so a slow listener does not hold up results coming from
            // other threads.
            update.run();
            if (finished) {
                done.run();
            }
        });
    }

    @Override
    public Object getName() {
        return null;
    }

    @Override
    public int getTotal() {
        return 1;
    }

    /** Two seconds a result unless the item knows better. */
    @Override
    public long getIntendTime() {
        return getTotal() * 2000L;
    }

    @Override
    public int getExecuteOrder() {
        return 0;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public List<Result> getResults() {
        synchronized (mResults) {
            return new ArrayList<>(mResults);
        }
    }

    @Override
    public void setOpenChildren(boolean open) {
        mOpenChildren = open;
    }

    @Override
    public boolean isOpenChildren() {
        return mOpenChildren;
    }
}

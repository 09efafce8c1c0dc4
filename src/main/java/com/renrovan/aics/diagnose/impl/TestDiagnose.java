/*
 * Schedules a random number of one-second tasks on the DiagnoseManager, each reporting a
 * successful Result whose message and UI data combine the constructor index with the task number.
 * getTotal picks the count once and caches it in mRandom, so onExecute and any other caller of
 * getTotal see the same number.
 */
package com.renrovan.aics.diagnose.impl;

import android.content.Context;
import android.util.Log;

import com.renrovan.aics.diagnose.AICSDiagnose;
import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.Random;

public class TestDiagnose extends AICSDiagnose {
    private final int mIndex;
    /**
     * Zero until getTotal first runs; after that it holds a value from 1 to 10 for the object's
     * lifetime.
     */
    private int mRandom;

    public TestDiagnose(int index) {
        mIndex = index;
    }

    @Override
    protected void onExecute(Context context, Config config, DiagnoseManager manager, final OnDiagnoseResultUpdate listener) {
        int total = getTotal();
        Log.d("diagnose", "开始执行 "+total);

        for (int i = 0; i < total; i++) {
            // Copied to a final local so each lambda captures its own task number rather than the
            // changing loop variable.
            final int current = i;
            manager.execute(() -> {
                Log.d("diagnose", "sssss "+current+" "+total);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                listener.onDiagnoseResultUpdate(new Result(true,mIndex+"结果"+current)
                        .putUiData("Test"+current,"结果"+current));
            });
        }
    }

    @Override
    public Object getName() {
        return TestDiagnose.class.getSimpleName();
    }

    @Override
    public int getTotal() {
        if(mRandom<=0){
            // nextInt(10) yields 0 to 9, so adding 1 gives 1 to 10 and the field never stays at
            // zero after this.
            mRandom=new Random().nextInt(10)+1;
        }
        return mRandom;
    }
}

/*
 * Runs a traceroute for each KeyValue's URL through one shared TGSTraceroute instance, passing the
 * key's title, the per-hop timeout, the maximum TTL and the DiagnoseManager. Each route's Result
 * is forwarded to the listener as "netTraceRoute". Entries with an empty URL are reported failed
 * at once, and a null or empty list yields a single null result. getIntendTime estimates the run
 * length from the entry count and the configured maximum TTL.
 */
package com.renrovan.aics.diagnose.impl;

import android.content.Context;

import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.KeyValue;
import com.renrovan.aics.diagnose.KeyValuesDiagnose;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.impl.traceroute.TGSTraceroute;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.utils.D;

import java.util.List;

/**
 * 诊断工具： 地址TraceroutngDiagnose诊断
 */
public class UrlsTracerouteDiagnose extends KeyValuesDiagnose {
    /**
     * Values of zero or less fall back to 2 in onExecute.
     */
    private int mTtlTimeOut;
    /**
     * Values of zero or less fall back to 5 in onExecute.
     */
    private int mMaxTTL;

    /**
     * @param keyValues Key作为标题
     */
    public UrlsTracerouteDiagnose(List<KeyValue> keyValues) {
        super(keyValues);
    }

    /**
     * 每一跳的超时时间（未设置或小于等于0时默认2）
     */
    public UrlsTracerouteDiagnose setTtlTimeOut(int ttlTimeOut) {
        this.mTtlTimeOut = ttlTimeOut;
        return this;
    }

    /**
     * 每一条规则的最大追踪次数
     */
    public UrlsTracerouteDiagnose setMaxTTL(int maxTTL) {
        this.mMaxTTL = maxTTL;
        return this;
    }

    @Override
    protected void onExecute(Context context, Config config, DiagnoseManager manager, final OnDiagnoseResultUpdate listener) {
        List<KeyValue> keyValues = super.getKeyValues();
        if (keyValues == null || keyValues.size() <= 0) {
            D.D("Fail execute url trace route while count empty.");
            listener.onDiagnoseResultUpdate(null);
        } else {
            TGSTraceroute tr = new TGSTraceroute();
            int ttlTimeOut = mTtlTimeOut > 0 ? mTtlTimeOut : 2;
            int maxTTL = mMaxTTL > 0 ? mMaxTTL : 5;
            for (KeyValue keyValue : keyValues) {
                // Captured per entry so each callback stamps its own start time, even though the
                // tracing finishes later.
                final long startTime = System.currentTimeMillis();
                final String url = keyValue != null ? keyValue.getValueText() : null;
                final Result result = new Result().setSource(url)
                        .setType("netTraceRoute")
                        .setSucceed(false)
                        .setStartTime(startTime);
                if (url != null && url.length() > 0) {
                    D.D("Start url trace route." + keyValue);
                    tr.startTraceroute(keyValue.getTitle(), url, ttlTimeOut, maxTTL, manager, (result1) -> {
                        // A null from the tracer becomes a failed "None result", so the listener
                        // never gets null for a non-empty URL.
                        if (result1 == null) {
                            result1 = new Result(false, "None result");
                        }
                        // Start time, source and type are reapplied here because the Result comes
                        // from the tracer rather than the one built above.
                        result1.setStartTime(startTime).setEndTime(System.currentTimeMillis()).setSource(url).setType("netTraceRoute");
                        listener.onDiagnoseResultUpdate(result1);
                    });
                } else {
                    result.setSucceed(false).setEndTime(System.currentTimeMillis()).setMessage("Url is empty,Not need start trace route.");

                    listener.onDiagnoseResultUpdate(result);
                }
            }
        }
    }

    @Override
    public long getIntendTime() {
        int count = this.getTotal();
        int maxTTL = mMaxTTL;
        int perTTLTime=5000;
        // Allows five seconds per TTL step per entry. Three entries with mMaxTTL unset (0, clamped
        // to 1 here) give 3 × 1 × 5000 = 15000 ms, while mMaxTTL 10 gives 150000 ms.
        return count>0 ? count * (maxTTL < 1 ? 1 : maxTTL) * perTTLTime : 0;
    }

    @Override
    public Object getName() {
        Object obj = super.getName();
        // Falls back to "TraceRoute" when the superclass supplies no name.
        return obj!=null?obj:"TraceRoute";
    }

    @Override
    public int getExecuteOrder() {
        return 100000;
    }
}

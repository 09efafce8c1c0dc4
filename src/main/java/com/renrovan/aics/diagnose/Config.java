package com.renrovan.aics.diagnose;

import com.renrovan.aics.diagnose.impl.TcpUrlsDiagnose;
import com.renrovan.aics.diagnose.impl.UrlPingDiagnose;
import com.renrovan.aics.diagnose.impl.UrlsTracerouteDiagnose;

import java.util.ArrayList;
import java.util.List;

/**
 * What the diagnose checks: the addresses to request (title and URL), the host:port pairs to connect to, and the
 * hosts to trace (none: no route trace). Each run gets new items from it.
 */
public class Config {
    private final List<KeyValue> mUrls;
    private final String[] mTcpAddresses;
    private final List<KeyValue> mTraceHosts;

    public Config(List<KeyValue> urls, String[] tcpAddresses, List<KeyValue> traceHosts) {
        mUrls = urls;
        mTcpAddresses = tcpAddresses;
        mTraceHosts = traceHosts;
    }

    /**
     * New items on each call, so no results carry over between runs. The request and TCP items are
     * always added, even on empty lists. The route trace is added only with hosts. Run order comes
     * from getExecuteOrder, not from this list.
     */
    public List<IDiagnose> createDiagnoses() {
        List<IDiagnose> diagnoses = new ArrayList<>();
        diagnoses.add(new UrlPingDiagnose(mUrls));
        diagnoses.add(new TcpUrlsDiagnose(mTcpAddresses));
        if (mTraceHosts != null && !mTraceHosts.isEmpty()) {
            diagnoses.add(new UrlsTracerouteDiagnose(mTraceHosts));
        }
        return diagnoses;
    }
}

/*
 * Runs a TCP reachability check against each "host:port" string given to the constructor,
 * scheduling one task per non-empty entry on the DiagnoseManager and reporting one Result per
 * entry to the listener. Each task splits the entry at its last colon, parses the port, opens a
 * Socket, writes a short fixed message and derives a bytes-per-second figure from how long the
 * write took. Empty entries are reported failed at once on the calling thread. A null or
 * zero-length array yields a single null result instead.
 */
package com.renrovan.aics.diagnose.impl;

import android.content.Context;

import com.renrovan.aics.diagnose.AICSDiagnose;
import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.utils.D;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 诊断工具： Tcp连接诊断
 */
public class TcpUrlsDiagnose extends AICSDiagnose {
    /**
     * Kept as passed in; getTotal reports its length as the number of results to expect.
     */
    private final String[] mUrls;

    /**
     * @param urls 如：xxx.xxx.xxx:80
     */
    public TcpUrlsDiagnose(String... urls) {
        super();
        mUrls = urls;
    }

    @Override
    protected void onExecute(final Context context, Config config, DiagnoseManager manager, final OnDiagnoseResultUpdate listener) {
        final String[] urls = mUrls;

        // A null array maps to -1 so it falls into the same branch as a zero-length one, which
        // reports one null result.
        int count = urls != null ? urls.length : -1;
        if (count <= 0) {
            D.D("Fail tcp url while count empty.");
            listener.onDiagnoseResultUpdate(null);
        } else {
            for (int index = 0; index < count; index++) {
                String url = urls[index];

                // Built before the emptiness check so both branches report a Result already tagged
                // with the source and the "tcpConnect" type.
                final Result result = new Result()
                        .setSource(url)
                        .setType("tcpConnect")
                        .setSucceed(false)
                        .setStartTime(System.currentTimeMillis());

                if (url != null && url.length() > 0) {

                    manager.execute(() -> {
                        // The start time is reset inside the task so the measured span excludes
                        // time spent waiting in the manager's queue.
                        result.setStartTime(System.currentTimeMillis());
                        connectDiagnose(url, result);
                        result.setEndTime(System.currentTimeMillis());
                        listener.onDiagnoseResultUpdate(result);
                    });

                } else {
                    result.setSucceed(false).setEndTime(System.currentTimeMillis()).setMessage("Url is empty,Not need tcp connect." + "url=" + url);

                    listener.onDiagnoseResultUpdate(result);
                }
            }
        }
    }

    private void connectDiagnose(String url, Result result) {
        if (result == null) {
            return;
        }
        if (url == null || url.length() <= 0) {
            D.D("Fail connect tcp while url invalid." + url);
            result.setMessage("Url invalid." + url).setSucceed(false);
            return;
        }
        String addr = url;
        // For "example.org:80" the last colon is at index 11, giving host "example.org" and port
        // text "80"; a string without any colon stops here.
        int portSperatorIndex = addr.lastIndexOf(":");
        if (portSperatorIndex < 0 || portSperatorIndex >= addr.length()) {
            D.D("Fail connect tcp while url without port." + url);
            result.setMessage("Url without port." + url).setSucceed(false);
            return;
        }
        String portStr = null;
        String path = null;
        int port = -1;
        try {
            // The text after the colon must parse as a positive int: "host:" gives an empty string
            // that makes parseInt throw and lands in the catch below, and "host:0" is rejected by
            // the check.
            portStr = addr.substring(portSperatorIndex + 1);

            //判断端口
            port = Integer.parseInt(portStr);
            if (port <= 0) {
                D.D("Fail connect tcp while url port invalid." + "port=" + port + " " + url);
                result.setMessage("Url port invalid." + "port=" + port + " " + url).setSucceed(false);
                return;
            }
        } catch (Exception e) {
            D.D("Fail connect tcp while url port exception." + "e=" + e + " " + url);
            result.setMessage("Url port exception." + "e=" + e + " " + url).setSucceed(false);
            return;
        }

        //测试网络连接
        Boolean testSuccess = null;
        Double speed = 0.0;
        Socket socket = null;
        try {
            path = addr.substring(0, portSperatorIndex);
            socket = new Socket(path, port);
            //测试网速
            String testMsg = "This is a test message";
            long beginTime = System.currentTimeMillis();
            byte[] sendBytes = testMsg.getBytes("UTF-8");

            //执行通讯
            OutputStream out = socket.getOutputStream();
            out.write(sendBytes);
            out.flush();

            //计算速度
            long endTime = System.currentTimeMillis();
            // Only the write and flush are timed, not the connect. A 22-byte message written
            // within the same millisecond would divide by zero, so the span is clamped to one
            // second and the rate becomes 22.0 bytes/sec.
            double seconds = (endTime - beginTime) / 1000.;
            if (seconds <= 0) {
                seconds = 1;
            }
            int bytes = sendBytes.length;
            double rate = bytes / seconds;
            D.D("TCP Test. Speed: " + "path=" + path + " port=" + port + " speed=" + rate + " bytes/sec");

            testSuccess = true;
            speed = rate;
        } catch (IOException e) {
            testSuccess = false;
            D.D("Exception connect tcp." + "e=" + e + " " + url);
            result.setMessage("Url tcp exception." + "e=" + e + " " + url).setSucceed(testSuccess);
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        // Only true when the write finished without an IOException; on failure the message was
        // already set in the catch.
        if (testSuccess != null && testSuccess) {
            result.setMessage(speed + " bytes/sec").setSucceed(true);
            // The UI entry is keyed by the full host:port string, with the rate as its text.
            result.putUiData(url, speed + " bytes/sec");
        }
    }

    @Override
    public int getTotal() {
        // Null and empty entries are counted too, since each of them still produces one Result in
        // onExecute.
        return mUrls != null ? mUrls.length : 0;
    }
}

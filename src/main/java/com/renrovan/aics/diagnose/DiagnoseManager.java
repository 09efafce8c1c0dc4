/*
 * Runs the network diagnose as a process-wide singleton. startDiagnose sorts the items by execute
 * order and starts one background thread. That thread runs each item in turn and waits on a latch
 * the item's done callback counts down. It then collects every item's status and results into one
 * Result, which becomes the latest result and sets the manager's status. A run number guards
 * shared state: removeDiagnose(null) bumps it and releases the current latch, so the old thread
 * stops at its next check and publishes nothing.
 */
package com.renrovan.aics.diagnose;

import android.content.Context;

import com.renrovan.aics.diagnose.listener.OnDiagnoseFinish;
import com.renrovan.aics.diagnose.listener.OnDiagnoseUpdate;
import com.renrovan.aics.diagnose.utils.D;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the network diagnose: its items one after the other (in execute order), each doing its checks on the
 * manager's threads; tells the listeners of each change; at the end gives the whole result to the finish callback.
 * Status: 0 idle, STATUS_RUNNING, then STATUS_SUCCEED (every item worked) or STATUS_FAILED.
 */
public class DiagnoseManager {
    public static final int STATUS_RUNNING = 10001;
    public static final int STATUS_SUCCEED = 10002;
    public static final int STATUS_FAILED = 10003;

    private static final DiagnoseManager INSTANCE = new DiagnoseManager();

    private final List<OnDiagnoseUpdate> mListeners = new CopyOnWriteArrayList<>();
    private final List<IDiagnose> mDiagnoses = new CopyOnWriteArrayList<>();
    /**
     * The cached pool creates threads as checks need them; nothing here shuts it down.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private volatile int mStatus;
    private volatile Config mConfig;
    private volatile Result mLatestResult;
    /**
     * Latch of the item now running, kept so removeDiagnose can release the waiting thread.
     */
    private volatile CountDownLatch mCurrent;
    /**
     * Incremented by each start and each stop, and read or written only while holding the
     * manager's lock.
     */
    private int mRun;

    public static DiagnoseManager getInstance() {
        return INSTANCE;
    }

    /** What a start without its own config checks. */
    public void setConfig(Config config) {
        mConfig = config;
    }

    public void addListener(OnDiagnoseUpdate listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnDiagnoseUpdate listener) {
        mListeners.remove(listener);
    }

    public int getStatus() {
        return mStatus;
    }

    public List<IDiagnose> getAllDiagnoses() {
        return new ArrayList<>(mDiagnoses);
    }

    public Result getLatestResult() {
        return mLatestResult;
    }

    /**
     * Starts a diagnose of diagnoses (null: new items from config, null: the config set before). false when one is
     * running already or there is nothing to check.
     */
    public synchronized boolean startDiagnose(Context context, Config config, List<IDiagnose> diagnoses, OnDiagnoseFinish finish) {
        Config useConfig = config != null ? config : mConfig;
        // Refuses a second start while one runs. It also refuses when neither items nor a config
        // are available, e.g. config is null and setConfig was never called.
        if (mStatus == STATUS_RUNNING || (diagnoses == null && useConfig == null)) {
            return false;
        }
        List<IDiagnose> items = new ArrayList<>(diagnoses != null ? diagnoses : useConfig.createDiagnoses());
        // Collections.sort is stable, so items with equal execute order keep the order they were
        // given in.
        Collections.sort(items, (a, b) -> Integer.compare(a.getExecuteOrder(), b.getExecuteOrder()));
        mDiagnoses.clear();
        mDiagnoses.addAll(items);
        mStatus = STATUS_RUNNING;
        // This run's number; the thread compares it with mRun to learn that it was stopped or
        // replaced by a newer start.
        int run = ++mRun;
        // The thread keeps the application context rather than the caller's.
        Context app = context.getApplicationContext();
        // A null item tells listeners that the run as a whole changed.
        notifyUpdate(null);
        new Thread(() -> runAll(app, useConfig, items, run, finish), "aics-diagnose").start();
        return true;
    }

    private void runAll(Context context, Config config, List<IDiagnose> items, int run, OnDiagnoseFinish finish) {
        long start = System.currentTimeMillis();
        for (IDiagnose item : items) {
            CountDownLatch latch = new CountDownLatch(1);
            // Checked under the lock before each item, so a stop between items ends the loop
            // before the next one starts.
            synchronized (this) {
                if (run != mRun) {
                    return;
                }
                mCurrent = latch;
            }
            ((AICSDiagnose) item).execute(context, config, this, () -> notifyUpdate(item), latch::countDown);
            try {
                latch.await();
            } catch (InterruptedException e) {
                return;
            }
        }
        boolean succeed = true;
        int passed = 0;
        JSONArray array = new JSONArray();
        for (IDiagnose item : items) {
            // An item passes only with STATUS_SUCCEED. With 3 items of which 2 succeed, the
            // message reads "2/3 succeeded" and the run fails.
            boolean ok = item.getStatus() == STATUS_SUCCEED;
            succeed &= ok;
            passed += ok ? 1 : 0;
            JSONArray results = new JSONArray();
            for (Result result : item.getResults()) {
                // A null result, as an item with nothing to check gives, is kept as JSON null so
                // positions still line up.
                results.put(result != null ? result.toJson() : JSONObject.NULL);
            }
            // When getName returns null, as AICSDiagnose's default does, the class's simple name
            // is used instead.
            array.put(new JsonObject().putSafe("name", String.valueOf(item.getName() != null ? item.getName() : item.getClass().getSimpleName()))
                    .putSafe("succeed", ok).putSafe("results", results));
        }
        Result result = new Result(succeed, passed + "/" + items.size() + " succeeded").setType("netDiagnosis")
                .setStartTime(start).setEndTime(System.currentTimeMillis()).setData(new JsonObject().putSafe("diagnoses", array));
        int status = succeed ? STATUS_SUCCEED : STATUS_FAILED;
        synchronized (this) {
            // Checked again before publishing, so a run that was stopped or replaced by a newer
            // start leaves the latest result and status untouched.
            if (run != mRun) {
                return;
            }
            mLatestResult = result;
            mStatus = status;
        }
        D.D("Diagnose finished." + status + " " + result.getMessage());
        notifyUpdate(null);
        if (finish != null) {
            // Called on the diagnose thread, not on the thread that started the run.
            finish.onDiagnoseFinish(status, result);
        }
    }

    /** Takes the item off the list; null takes all off and stops a running diagnose (it then reports nothing). */
    public synchronized void removeDiagnose(IDiagnose diagnose) {
        if (diagnose != null) {
            mDiagnoses.remove(diagnose);
            return;
        }
        mDiagnoses.clear();
        // Bumped before the latch is released, so the woken thread sees the new number at its next
        // check and returns without reporting.
        mRun++;
        if (mCurrent != null) {
            mCurrent.countDown();
        }
        if (mStatus == STATUS_RUNNING) {
            // Goes back to idle so a new start is allowed at once, even while the stopped item may
            // still be running checks on the pool.
            mStatus = 0;
        }
    }

    /** Runs a check on the manager's threads. */
    public void execute(Runnable runnable) {
        mPool.execute(runnable);
    }

    /**
     * An HTTP request (redirects not followed), answered as {"httpCode","message","data"}; a failure as
     * {"httpCode":0,"message":<the exception>}.
     */
    public String request(String method, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A redirect comes back as its 3xx code instead of being followed.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Codes of 400 and up read the error stream, which may be null; data is then built
            // from an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new JsonObject().putSafe("httpCode", code).putSafe("message", connection.getResponseMessage())
                    .putSafe("data", body.toString("UTF-8")).toString();
        } catch (Exception e) {
            // Any failure, including a connect or read that exceeds its 10-second timeout, gives
            // httpCode 0 with the exception's text as message.
            return new JsonObject().putSafe("httpCode", 0).putSafe("message", String.valueOf(e)).toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyUpdate(IDiagnose diagnose) {
        for (OnDiagnoseUpdate listener : mListeners) {
            // Listeners are called on whichever thread reports: the caller's at start, otherwise
            // the diagnose thread or an item's thread. The copy-on-write list lets listeners be
            // added or removed during this loop.
            listener.onDiagnoseUpdate(diagnose);
        }
    }
}

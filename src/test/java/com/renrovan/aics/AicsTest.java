/*
 * Runs the game-facing AICS calls (init, getUnreadMessageCount, report, uploadLog) against a local
 * AicsServer under Robolectric, checking both what the game's callbacks receive and what the
 * server records. Every test first goes through init, which registers the bound WebSocketService
 * binder the SDK will look up and waits until the socket is open. ConstantUtil's static fields
 * carry the service, the message listener and the message stash between the SDK and the tests, so
 * tearDown resets them and stops the server after each test. ImTest and QuestionnaireTest reuse
 * the static waitFor and init.
 */
package com.renrovan.aics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.websocket.WebSocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.aics.AicsServer;

@RunWith(RobolectricTestRunner.class)
public class AicsTest {
    private AicsServer server;
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own freshly
     * set-up game activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // After a failed init no service is created, so the field stays null and only the resets
        // below run.
        if (ConstantUtil.webSocketService != null) {
            ConstantUtil.webSocketService.onDestroy();
        }
        // These statics outlive a test in the same JVM; a leftover listener or stashed message
        // would change the next test's counts.
        ConstantUtil.webSocketService = null;
        ConstantUtil.getMessageListener = null;
        ConstantUtil.tmpStashMessageList.clear();
        server.stop();
    }

    /**
     * Polls up to 3000 rounds, each running the main looper's pending tasks and sleeping 10 ms, so
     * roughly 30 s at most; on timeout it returns quietly and the assertions that follow report
     * the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            // Callbacks the SDK posts to the main thread run only when the test idles the looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The names are passed to the server as the services its locator lists: with only "collector"
     * init fails, and with no names it succeeds.
     */
    private BaseBean init(String... services) throws Exception {
        server = new AicsServer(services).start();
        return init(game, server, "");
    }

    /** init as the game calls it; the system's part (creating the bound service) is played here. */
    static BaseBean init(Activity game, AicsServer server, String extraConfig) throws Exception {
        // buildService does not call onCreate; only the binder from onBind is registered, so the
        // SDK's bindService finds it, and onCreate runs later only after a successful init.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, WebSocketService.class), service.get().onBind(null));
        AtomicReference<BaseBean> result = new AtomicReference<>();
        // extraConfig is appended after the udid field, so it must start with a comma, as ImTest's
        // logFilePath entry does.
        AICS.init(game, "{\"locatorUrl\":\"" + server.locatorUrl() + "\",\"clientId\":\"app1\",\"gameId\":\"g1\","
                + "\"gameLanguage\":\"en\",\"udid\":\"dev1\"" + extraConfig + "}", result::set);
        waitFor(() -> result.get() != null);
        if (result.get().isSuccess()) {
            service.create();
            // Waits until the created service has published itself in ConstantUtil and its client
            // is open, which the later count and push checks need.
            waitFor(() -> ConstantUtil.webSocketService != null && ConstantUtil.webSocketService.client.isOpen());
        }
        return result.get();
    }

    @Test
    public void initFailsWhenTheLocatorNamesNoAicsService() throws Exception {
        BaseBean result = init("collector");
        assertFalse(result.isSuccess());
        assertEquals("the locator names no aics service", result.getMsg());
        assertEquals(null, ConstantUtil.webSocketService);
    }

    @Test
    public void pushedMessagesReachTheListenerOrTheStashAndAreCounted() throws Exception {
        BaseBean result = init();
        assertTrue(result.isSuccess());
        // On success the result's message carries the aics endpoint resolved from the locator, and
        // the collector URL is stored in InitParams.
        assertEquals("http://127.0.0.1:" + server.port() + "/aics", result.getMsg());
        assertEquals("http://127.0.0.1:" + server.port() + "/collector", ConstantUtil.InitParams.collectorUrl);
        assertTrue(ConstantUtil.webSocketService.client.isOpen());

        List<Integer> unread = new CopyOnWriteArrayList<>();
        // This first request is answered with 0, the first entry of the "[0, 2]" checked below.
        AICS.getUnreadMessageCount(game, unread::add);
        waitFor(() -> unread.size() == 1);
        List<Message> got = new CopyOnWriteArrayList<>();
        // With a listener set, a pushed chat message is handed to it rather than stashed.
        ConstantUtil.getMessageListener = got::add;
        server.pushChat("hello");
        waitFor(() -> got.size() == 1);
        assertEquals("hello", got.get(0).getMessageContent().getContent());
        assertEquals(Message.MessageSource.CUSTOMER, got.get(0).getMessageSource());
        // Gives any count callback time to arrive, so the later "[0, 2]" proves the message
        // delivered to the listener brought none.
        Thread.sleep(300); // time for a count the shown message must not bring

        ConstantUtil.getMessageListener = null;
        // With no listener the push is stashed, and the callback given to getUnreadMessageCount
        // earlier is called again with the server's count, 2 for the two pushes.
        server.pushChat("are you there?");
        waitFor(() -> ConstantUtil.tmpStashMessageList.size() == 1 && unread.size() == 2);
        assertEquals("are you there?", ConstantUtil.tmpStashMessageList.get(0).getMessageContent().getContent());
        // a shown message is the screen's to count; a stashed one brings the server's count
        assertEquals("[0, 2]", unread.toString());

        AtomicInteger fromServer = new AtomicInteger(-1);
        AICS.getUnreadMessageCount(game, fromServer::set);
        waitFor(() -> fromServer.get() >= 0);
        assertEquals(2, fromServer.get());
    }

    @Test
    public void reportAndLogReachTheServer() throws Exception {
        init();
        List<BaseDataBean> reports = new CopyOnWriteArrayList<>();
        // The second report leaves been_reported_cid and reason empty, which the server refuses;
        // callbacks may arrive in either order, so they are told apart by their success flag
        // below.
        AICS.report(game, "me", "c42", "Troll", "bad words", "abuse", "world", "s1", "en", "", 1700000000000L, reports::add);
        AICS.report(game, "me", "", "Troll", "bad words", "", "world", "s1", "en", "", 1700000000000L, reports::add);
        AtomicReference<BaseBean> log = new AtomicReference<>();
        AICS.uploadLog("client log line", log::set);
        waitFor(() -> reports.size() == 2 && log.get() != null);
        BaseDataBean ok = reports.get(0).success ? reports.get(0) : reports.get(1);
        BaseDataBean refused = reports.get(0).success ? reports.get(1) : reports.get(0);
        assertEquals("report on Troll received", ok.message);
        assertFalse(refused.success);
        assertEquals("been_reported_cid and reason are required", refused.errorMsg);
        assertTrue(log.get().isSuccess());
        assertTrue(server.received.toString().contains("\"log\":\"client log line\""));
        // The millisecond timestamp passed as a long is sent to the server as a string field.
        assertTrue(server.received.toString().contains("\"been_reported_talk_at\":\"1700000000000\""));
    }
}

/*
 * Runs the whole customer-service example. It starts the local AicsServer, wires up the websocket
 * service as Android would, and inits the library against the server's locator. It then checks the
 * live connection, a pushed message, the unread count, a report and a log upload. Next it runs the
 * other scenarios in order on the same activity and server and tears the connection down. Finally
 * it inits against a second server to show the failure path.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.renrovan.aics.AICS;
import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.websocket.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.aics.AicsServer;

/** The customer service: init against the locator, the live connection, a pushed message, unread count, report, log. */
class AicsScenario {
    /** Runs the main looper until done, as the game's frames would. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 3000 rounds of due main-looper tasks, each followed by a 10 ms sleep, for
        // about 30 s in all. It does not move the looper clock, and it returns quietly when time
        // runs out.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        AicsServer server = new AicsServer().start();
        say("customer-service stand-in on " + server.locatorUrl());
        // Android's part: the service that init starts and binds is created here, as the system would.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class);
        // Makes the bindService call for WebSocketService receive this binder, since no system is
        // there to create the service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, WebSocketService.class), service.get().onBind(null));

        AtomicReference<BaseBean> init = new AtomicReference<>();
        String config = "{\"locatorUrl\":\"" + server.locatorUrl() + "\",\"clientId\":\"example-app\",\"gameId\":\"caldaza\","
                + "\"gameLanguage\":\"en\",\"gameVersion\":\"1.0\"}";
        // The callback fills init from a network reply, so the next line polls for it.
        AICS.init(activity, config, init::set);
        waitFor(() -> init.get() != null);
        say("init: success=" + init.get().isSuccess() + ", aics address " + init.get().getMsg()
                + ", collector " + ConstantUtil.InitParams.collectorUrl);
        // The service is created after init has answered. The next wait needs both the static
        // service reference and an open client.
        service.create();
        waitFor(() -> ConstantUtil.webSocketService != null && ConstantUtil.webSocketService.client.isOpen());
        say("live connection open: " + ConstantUtil.webSocketService.client.getURI());

        AtomicBoolean counted = new AtomicBoolean();
        AICS.getUnreadMessageCount(activity, count -> {
            say("onUnreadMessageCount(" + count + ")");
            counted.set(true);
        });
        waitFor(counted::get);
        // Reset after the first count, so the wait below needs a second callback after the push.
        counted.set(false);
        server.pushChat("Hello, this is support. How can we help?");
        waitFor(() -> !ConstantUtil.tmpStashMessageList.isEmpty() && counted.get());
        say("pushed message kept for the chat screen: \""
                + ConstantUtil.tmpStashMessageList.get(0).getMessageContent().getContent() + "\"");

        AtomicReference<BaseDataBean> report = new AtomicReference<>();
        AICS.report(activity, "Hero", "c-1001", "Troll", "spam in world chat", "abuse", "world", "s1", "en", "",
                System.currentTimeMillis(), report::set);
        AtomicReference<BaseBean> log = new AtomicReference<>();
        AICS.uploadLog("example log: level 3 loaded", log::set);
        waitFor(() -> report.get() != null && log.get() != null);
        say("report: success=" + report.get().success + ", \"" + report.get().message + "\"");
        say("log upload to the collector: success=" + log.get().isSuccess());
        AicsRechargeScenario.play(activity, server);
        AicsMediaScenario.play(activity);
        // The chat scenario pushes a reply through this server, so the connection must still be
        // open when it runs.
        AicsChatScenario.play(game, server);
        AicsQuestionnaireScenario.play(activity, server);
        AicsFaqScenario.play(activity, server);
        // The connection is destroyed and the static reference cleared before the server stops, so
        // the init below starts without them.
        ConstantUtil.webSocketService.onDestroy();
        ConstantUtil.webSocketService = null;
        server.stop();

        AicsServer noAics = new AicsServer("collector").start();
        AtomicReference<BaseBean> failed = new AtomicReference<>();
        // Only the locator URL changes. The second server is built with the single name collector,
        // and the callback is expected to report failure with a message.
        AICS.init(activity, config.replace(server.locatorUrl(), noAics.locatorUrl()), failed::set);
        waitFor(() -> failed.get() != null);
        say("init at a locator without aics: success=" + failed.get().isSuccess() + ", \"" + failed.get().getMsg() + "\"");
        noAics.stop();
    }
}

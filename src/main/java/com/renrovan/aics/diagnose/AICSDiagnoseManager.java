package com.renrovan.aics.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renrovan.aics.diagnose.view.DiagnoseActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the network diagnose of the customer service's own addresses (the service and the log collector the
 * locator named): a request to each, a TCP connection to each host:port, and with traceRoute also the route to the
 * service's host.
 */
public class AICSDiagnoseManager {

    public static void startDiagnose(Activity activity, boolean traceRoute) {
        List<KeyValue> urls = new ArrayList<>();
        // Kept in insertion order without duplicates: when both URLs share host and port, the
        // connection is checked once.
        Set<String> addresses = new LinkedHashSet<>();
        List<KeyValue> hosts = new ArrayList<>();
        String[][] targets = {{"tgs_aics_diagnose_target_service", ConstantUtil.InitParams.aicsUrl},
                {"tgs_aics_diagnose_target_collector", ConstantUtil.InitParams.collectorUrl}};
        for (String[] target : targets) {
            // A target with no URL is skipped; with neither set, every list in the config is
            // empty.
            if (TextUtils.isEmpty(target[1])) {
                continue;
            }
            String title = ResourceUtil.getString(activity, target[0]);
            urls.add(new KeyValue(title, target[1]));
            Uri uri = Uri.parse(target[1]);
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            addresses.add(uri.getHost() + ":" + port);
            // Only the first target with a URL is traced: the service when it is set, otherwise
            // the collector.
            if (traceRoute && hosts.isEmpty()) {
                hosts.add(new KeyValue(title, uri.getHost()));
            }
        }
        DiagnoseManager.getInstance().setConfig(new Config(urls, addresses.toArray(new String[0]), hosts));
        activity.startActivity(new Intent(activity, DiagnoseActivity.class));
    }
}

/*
 * Keeps the latest query string for each host from "nmbtsw" view intents so it can be fetched
 * once. process stores each accepted link, replacing an earlier one for the same host, and
 * getDeepLink returns the value and removes it.
 */
package com.zalvovan.btsw;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DeepLink {
    private static final String TAG = "BTSW - DeepLink";
    private static final String SCHEME = "nmbtsw";
    private Map<String, String> receivedDeepLinks = new HashMap<>();

    public static class DeepLinkHolder {
        final static DeepLink instance = new DeepLink();
    }

    public void process(Intent intent) {
        if (null == intent) {
            return;
        }

        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }

        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            if (null == uri) {
                return;
            }

            // getScheme() is null for a link with no scheme; the resulting exception is caught
            // below and the link is dropped.
            if (!uri.getScheme().equals(SCHEME)) {
                return;
            }

            String host = uri.getHost();
            String query = uri.getQuery();
            if (TextUtils.isEmpty(host)) {
                return;
            }

            if (TextUtils.isEmpty(query)) {
                return;
            }

            if (this.receivedDeepLinks.containsKey(host)) {
                this.receivedDeepLinks.remove(host);
            }
            this.receivedDeepLinks.put(host, query);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static DeepLink getInstance() {
        return DeepLinkHolder.instance;
    }

    /**
     * The value is consumed on read: a second call for the same host returns "" until a new link
     * arrives.
     */
    public static String getDeepLink(String host) {
        if (DeepLink.getInstance().receivedDeepLinks.containsKey(host)) {
            String value = DeepLink.getInstance().receivedDeepLinks.get(host);
            DeepLink.getInstance().receivedDeepLinks.remove(host);

            return value;
        }

        return "";
    }
}

package com.minonix.iportal.util;

import com.loopj.android.http.AsyncHttpClient;

public class SeuHttpClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    /** The shared client, sending the user agent that the welcome screen stored. */
    public static AsyncHttpClient getClient() {
        String userAgent = PreferenceUtil.getInstance(SeuMobileUtil.getContext()).queryPersistSys("user-agent");
        if (userAgent != null) {
            client.setUserAgent(userAgent);
        }
        return client;
    }
}

package com.minonix.iportal.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.minonix.iportal.util.SeuLogUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * JSON answer handler of the portal server's requests; a failure is logged.
 */
public class SudyJsonHttpResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        SeuLogUtil.error("SudyHttp", "status " + statusCode + ": " + errorResponse);
        SeuLogUtil.error(throwable);
    }
}

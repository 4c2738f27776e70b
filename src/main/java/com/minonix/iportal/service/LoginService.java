/*
 * A single shared instance checks the stored login with the portal server asynchronously.
 * checkAuth reads the stored user's id and token and posts them through the shared client. On a
 * successful answer it clears the stored user unless result is "1", then runs the caller's
 * callback.
 */
package com.minonix.iportal.service;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginService {

    private static final LoginService instance = new LoginService();

    public static LoginService getInstance() {
        return instance;
    }

    /**
     * Asks the portal server whether the stored user's login still holds, and clears the stored
     * user when it does not. onChecked, when given, runs once the answer is in.
     */
    public void checkAuth(final Runnable onChecked) {
        JSONObject user = SeuMobileUtil.getCurrentUser();
        RequestParams params = new RequestParams();
        // optLong gives 0 when the stored user has no id.
        params.put("userId", user.optLong("id"));
        params.put("token", user.optString("token"));
        SeuHttpClient.getClient().post(Urls.CheckAuth_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing result reads as "" and counts as a refusal, just like any value other
                // than "1".
                if (!"1".equals(response.optString("result"))) {
                    PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys(SeuMobileUtil.CURRENT_USER, null);
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onFailure, so the callback also runs when
                // the request fails.
                if (onChecked != null) {
                    onChecked.run();
                }
            }
        });
    }
}

package com.minonix.iportal.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.event.InitClientConfigEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InitUtil {

    /** Persistent key of the client config's bottom bar flag. */
    public static String enter_bottom_tag = "Enter_Bottom_Tag";

    private final Context context;

    public InitUtil(Context context) {
        this.context = context;
    }

    /**
     * Loads the client config from the portal server, stores its flags under "Enter_App_Tag" and
     * enter_bottom_tag, then posts InitClientConfigEvent.
     */
    public void init() {
        SeuHttpClient.getClient().post(Urls.ClientConfig_URL, new RequestParams(), new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                PreferenceUtil preferences = PreferenceUtil.getInstance(context);
                preferences.savePersistSys("Enter_App_Tag", String.valueOf(response.optBoolean("enterAppTag")));
                preferences.savePersistSys(enter_bottom_tag, String.valueOf(response.optBoolean("enterBottomTag")));
                EventBus.getDefault().post(new InitClientConfigEvent());
            }
        });
    }

    /** Fetches the advert from the portal server and stores it under "advert". */
    public void upgradeAdvert() {
        SeuHttpClient.getClient().post(Urls.Advert_URL, new RequestParams(), new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject advert = response.optJSONObject("advert");
                if (advert != null) {
                    PreferenceUtil.getInstance(context).savePersistSys("advert", advert.toString());
                }
            }
        });
    }
}

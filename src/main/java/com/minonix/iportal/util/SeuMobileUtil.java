package com.minonix.iportal.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SeuMobileUtil {

    /** Persistent flag: the user agreement has been accepted. */
    public static final String NEED_PRIVACY_TAG = "need_privacy_tag";
    /** Cache flag: resources are to be fetched from the network again. */
    public static final String isNeedGetNet = "isNeedGetNet";
    /** Persistent key of the logged-in user: a JSON object with its id and token. */
    public static final String CURRENT_USER = "current_user";

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /** The stored logged-in user, or null when there is none. */
    public static JSONObject getCurrentUser() {
        String user = PreferenceUtil.getInstance(context).queryPersistSys(CURRENT_USER);
        try {
            return user == null ? null : new JSONObject(user);
        } catch (JSONException e) {
            SeuLogUtil.error(e);
            return null;
        }
    }

    /** The stored user's id, 0 when there is none. */
    public static long getCurrentUserId() {
        JSONObject user = getCurrentUser();
        return user == null ? 0 : user.optLong("id");
    }

    /** Registers this device with the portal server for the stored user's notifications. */
    public static void regApns() {
        RequestParams params = new RequestParams();
        params.put("userId", getCurrentUserId());
        params.put("mobileId", getUserSerialNoMd5(context));
        params.put("mobileType", "android");
        SeuHttpClient.getClient().post(Urls.RegApns_URL, params, new SudyJsonHttpResponseHandler());
    }

    /** MD5 of the device id, as 32 hex digits. */
    public static String getUserSerialNoMd5(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}

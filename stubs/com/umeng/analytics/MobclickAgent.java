// Stand-in for the analytics service's agent, which is not served: it only logs the events it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", eventId + " " + map);
    }
}

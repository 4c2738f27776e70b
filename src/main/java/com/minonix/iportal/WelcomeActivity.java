/*
 * Runs the app's launch screen, which holds back startup until the user accepts the privacy
 * agreement and grants runtime permissions, then calls processingNextSetUp to do the setup work.
 * Setup stores a WebView-based user agent, loads configuration through InitUtil, uploads saved
 * crash logs and device statistics, and re-checks login when a user is cached. Permission outcomes
 * arrive in onRequestPermissionsResult, or in onResume after the user returns from the system
 * settings page, which the isManualSetPermission flag tracks. The activity is subscribed to
 * EventBus from onResume until onDestroy, and an InitClientConfigEvent posted in that window can
 * trigger the advert upgrade.
 */
package com.minonix.iportal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.event.InitClientConfigEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignUtil;
import com.minonix.iportal.util.Urls;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends SudyActivity {

    /**
     * Set just before the app settings page is opened; onResume reads and clears it, so the
     * permission recheck runs once per return from settings and not on every resume.
     */
    private boolean isManualSetPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("devuser", "wel onCreate");
        // From API 28, this lets the window draw into a short-edge display cutout, and it is
        // written to the window attributes before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);

        // The signature check runs only when TargetType is 201.
        if (Urls.TargetType == 201) {
            SignUtil.CheckSign(activity);
        }
        // The agreement dialog is skipped when the persisted privacy flag is true or TargetType is
        // 319; otherwise confirming the dialog leads into the same permission-then-setup branch
        // below.
        if (PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG) || Urls.TargetType == 319) {
            // Runtime permissions exist only from API 23, so below that, or when TargetType is
            // 329, setup runs at once instead of being handed to checkXPermissions as its
            // callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Urls.TargetType != 329) {
                PermissionsUtil.checkXPermissions(activity, () -> processingNextSetUp());
            } else {
                processingNextSetUp();
            }
        } else {
            AlertDialogUtil.agreeDialog(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Urls.TargetType != 329) {
                        PermissionsUtil.checkXPermissions(activity, () -> processingNextSetUp());
                    } else {
                        processingNextSetUp();
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // Declining the agreement closes the launch screen, so processingNextSetUp is
                    // never reached on this path.
                    finish();
                }
            });
        }

        // The analytics event is sent on every onCreate, whatever the user later does with the
        // dialog.
        Map<String, Object> map = new HashMap<>();
        map.put("className", "WelcomeActivity");
        map.put("eventId", "welcome");
        map.put("value", "启动页");
        MobclickAgent.onEventObject(this, "welcome", map);


        Log.e("devuser", "path:" + SettingManager.DIALOG_APK_PATH);
        // The UUID is only logged and is not kept anywhere.
        String s = UUID.randomUUID().toString();
        Log.e("devuser", "随机数:" + s);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the dangerous-permissions request code is handled. The helper hands back the
        // permissions still missing: a non-empty list reopens the manual-grant alert, and an empty
        // list continues setup. onResume applies the same rule.
        if (PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS == requestCode) {
            PermissionsUtil.checkPermissionsIsAllGranted(this, object -> {
                List<String> needGrantedPermissions = (List<String>) object;
                if (needGrantedPermissions.size() > 0) {
                    showManualSetAlert();
                } else {
                    processingNextSetUp();
                }
            });
        }
    }

    /**
     * The alert cannot be dismissed and has only a positive button, so the user's one way out is
     * to visit the settings page.
     */
    private void showManualSetAlert() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.app_name) + "需要请求读取手机状态、内存读写权限,请允许。")
                .setPositiveButton("去允许", (dialogInterface, i) -> {
                    Intent localIntent = new Intent();
                    // GINGERBREAD is API 9 and FROYO is API 8, so the two branches cover every
                    // level: the app details page for this package on 9 and above, and the legacy
                    // InstalledAppDetails component at 8 and below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    // The flag is raised before leaving, so that onResume rechecks permissions
                    // when the user comes back from settings.
                    isManualSetPermission = true;
                    startActivity(localIntent);
                })
                .create().show();
    }

    final void processingNextSetUp() {
        // WebView must be created on the main thread, so the user-agent capture is posted there,
        // while the rest of setup below carries on in the caller.
        AsyncUtil.runOnMainThread(() -> {
            // The WebView exists only to read the default user agent. " iPortal/40" is appended to
            // it, so a default of "Mozilla/5.0 ..." is saved under "user-agent" as "Mozilla/5.0
            // ... iPortal/40".
            WebView webView = new WebView(SeuMobileUtil.getContext());
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            WebSettings settings = webView.getSettings();
            settings.setSavePassword(false);
            String userAgent = settings.getUserAgentString() + " iPortal/" + 40;
            PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys("user-agent", userAgent);
        });

        //1.加载配置文件
        new InitUtil(this).init();

        // The task's doInBackground returns an empty string, and its pre and post hooks only call
        // AsyncTask's own versions.
        new MyInitTask().execute();

        // Both uploads are asynchronous posts, so this method returns before either server reply
        // arrives.
        saveErrorLogs();
        saveUserMobileStatistic();
        //已经登陆的情况下，校验登录状态
        if (SeuMobileUtil.getCurrentUser() != null) {
            LoginService.getInstance().checkAuth(null);
            SeuMobileUtil.regApns();
        }
        //是否需要更新资源
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
    }

    private class MyInitTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
        }

        @Override
        protected String doInBackground(Object... params) {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("devuser", "wel onResume");
        // onResume runs many times over the activity's life, and EventBus throws if the same
        // subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (isManualSetPermission) {
            isManualSetPermission = false;
            PermissionsUtil.checkPermissionsIsAllGranted(this, object -> {
                List<String> needGrantedPermissions = (List<String>) object;
                if (needGrantedPermissions.size() > 0) {
                    showManualSetAlert();
                } else {
                    processingNextSetUp();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("devuser", "wel onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("devuser", "wel onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("devuser", "wel onDestroy");
        // This pairs with the registration in onResume, so events are still delivered while the
        // activity is paused or stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("devuser", "wel onStop");
    }

    private void saveUserMobileStatistic() {
        RequestParams params = new RequestParams();
        String url = Urls.Save_Visit_Statistic_URL;

        // The current user id, the hashed serial number and the screen size come from
        // SeuMobileUtil, while netType comes from the connectivity service.
        long userId = SeuMobileUtil.getCurrentUserId();
        String mobileId = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext());

        String screen = SeuMobileUtil.getScreenSize(getApplicationContext());
        String netType = "";

        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and netType then
        // stays ""; otherwise it takes the type name, such as "WIFI" or "MOBILE".
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

        if (mNetworkInfo != null) {
            netType = mNetworkInfo.getTypeName();
        }

        params.put("userId", userId);
        params.put("mobileId", mobileId);
        params.put("netType", netType);
        params.put("appId", 0);

        params.put("mobileType", "android");
        params.put("screenSize", screen);

        // appId 0 and clientVersion "1.0.6" are sent as fixed values, whatever build is running.
        params.put("clientVersion", "1.0.6");
        // Every callback only defers to the base handler, so no reply value is read here.
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 上传Crash
     * 获取错误日志，上传到server
     */
    private void saveErrorLogs() {
        //从sdcard获取crash文件夹中的log文件
        File[] files = new File(FileUtil.PERSONAL_PATH + "/crash/").listFiles();
        // All crash files are joined in the order listFiles returns them, with no separator: files
        // holding "A" and "B" give "AB".
        String totalString = "";
        // listFiles returns null when the crash folder is missing, and null or an empty listing
        // means no request is sent.
        if (files == null || files.length == 0) {
        } else {
            //将手机上的Crash全部返回server上
            for (File file : files) {
                totalString += FileUtil.read(file);
            }
            Log.e("devtester", "saveErrorLogs: totalString-->" + totalString);
            RequestParams params = new RequestParams();
            String url = Urls.SaveErrorLog_URL;
            params.put("remark", totalString);
            SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null response skips both the deletion and the logging, but the base
                    // onSuccess is still called. If "result" or "reason" is absent, a
                    // JSONException is thrown and logged, and the files are kept.
                    if (response != null) {
                        try {
                            String result = response.getString("result");
                            if (result.equals("1")) {
                                // Only the files that were read into the remark are deleted, so
                                // a log written while the request was pending stays for the next setup.
                                for (File crashFile : files) {
                                    if (crashFile.exists()) {
                                        crashFile.delete();
                                    }
                                }
                            } else {
                                // Any result other than "1" keeps the files, so the same logs are
                                // sent again on the next setup run.
                                String reason = response.getString("reason");
                                SeuLogUtil.error("TAG", reason);
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        }
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 初始化完成后的异步回调事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//主线程回调
    public void onMessageEvent(InitClientConfigEvent event) {
        // Both flags are read from persistent preferences; Enter_Bottom_Tag is only logged, and it
        // decides nothing here.
        boolean Enter_App_Tag = PreferenceUtil.getInstance(activity).queryPersistSysBoolean("Enter_App_Tag");
        boolean Enter_Bottom_Tag = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(InitUtil.enter_bottom_tag);
        // When HasInitBar is 1, the advert upgrade always runs; otherwise it runs only when
        // Enter_App_Tag is true.
        if (Urls.HasInitBar == 1) {
            Log.e("devuser", "初始化的回调：Enter_Bottom_Tag" + Enter_Bottom_Tag + "Enter_App_Tag:" + Enter_App_Tag);
            new InitUtil(activity).upgradeAdvert();
        } else {
            if (Enter_App_Tag) {
                new InitUtil(activity).upgradeAdvert();
            }
        }
    }
}

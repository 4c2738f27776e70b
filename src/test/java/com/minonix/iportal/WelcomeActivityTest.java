/*
 * Drives WelcomeActivity under Robolectric against one PortalServer that the whole class shares.
 * The tests cover the agreement dialog, permission requests, target-type branches, config and
 * advert storage, the login check, device registration, crash-log upload and visit statistics.
 * Each test launches through launch(), which can store the agreement flag and grant the three
 * permissions first. Answers from the asynchronous HTTP calls are awaited with waitFor, which
 * idles the main looper while polling, or settle, which allows a fixed 300 ms. tearDown undoes the
 * static and server state the tests change, so each test starts from the same defaults.
 */
package com.minonix.iportal;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * These are in the order the activity is expected to request them, and assertArrayEquals below
     * depends on that order.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Static so the server starts once for the class; setUp clears its logs between tests.
     */
    private static PortalServer server;

    private Application app;
    /**
     * Every launched activity is kept so tearDown can unregister any still on the EventBus before
     * the next test posts events.
     */
    private final List<WelcomeActivity> launched = new ArrayList<>();
    /**
     * The crash-log folder; tests write log files here and tearDown empties it.
     */
    private final File crash = new File(FileUtil.PERSONAL_PATH + "/crash/");

    @BeforeClass
    public static void startServer() throws IOException {
        server = new PortalServer(URI.create(Urls.SERVER).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing these lets requested() and the visit checks see only this test's traffic.
        server.requests.clear();
        server.visits.clear();
        // Creating the folder lets writeCrashLogs write into it and tearDown list it without a
        // null.
        crash.mkdirs();
    }

    @After
    public void tearDown() {
        for (WelcomeActivity activity : launched) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        // Urls' flags are static and would otherwise carry into the next test.
        Urls.TargetType = 0;
        Urls.HasInitBar = 0;
        server.enterAppTag = false;
        server.advert = null;
        // Restores the server's default limit after the test that lowers it to 10.
        server.maxRemarkLength = 65536;
        for (File file : crash.listFiles()) {
            file.delete();
        }
    }

    /**
     * agreed stores the agreement flag so no dialog appears. granted gives all three permissions
     * before setup() runs create, start and resume.
     */
    private ActivityController<WelcomeActivity> launch(boolean agreed, boolean granted) {
        if (agreed) {
            save(SeuMobileUtil.NEED_PRIVACY_TAG, "true");
        }
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        launched.add(controller.get());
        return controller;
    }

    private void save(String key, String value) {
        PreferenceUtil.getInstance(app).savePersistSys(key, value);
    }

    private String stored(String key) {
        return PreferenceUtil.getInstance(app).queryPersistSys(key);
    }

    /**
     * request[0] is the path; the first test also reads request[1] as the user agent.
     */
    private boolean requested(String path) {
        return server.requests.stream().anyMatch(request -> request[0].equals(path));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper each round so posted HTTP
        // callbacks run. A condition still false after 10 s fails the test.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets answers still on their way arrive. */
    private static void settle() throws InterruptedException {
        // Waits 300 ms, still idling the looper, so late answers are handled before negative
        // checks.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAgreeingStoresItAndRunsSetup() throws Exception {
        // The permissions are granted but the agreement is not stored, so only the dialog stands
        // before setup.
        WelcomeActivity activity = launch(false, true).get();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // No user agent is stored yet, showing setup waits for the answer.
        assertNull(stored("user-agent"));

        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(PreferenceUtil.getInstance(app).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG));
        assertTrue(stored("user-agent").endsWith(" iPortal/40"));
        // The default passed here is true, so reading false proves the flag was written.
        assertFalse(app.getSharedPreferences("cache_sys", 0).getBoolean(SeuMobileUtil.isNeedGetNet, true));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.startsWith("welcome ")));
        // The config request must carry the stored user agent, showing SeuHttpClient reads it
        // after it is saved.
        waitFor(() -> server.requests.stream().anyMatch(request ->
                request[0].equals("/mobile/clientConfig") && request[1].equals(stored("user-agent"))));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstLaunchDisagreeingClosesWithoutSetup() throws Exception {
        WelcomeActivity activity = launch(false, true).get();

        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Gives any request that started time to arrive before asserting that setup did not run.
        settle();

        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtil.getInstance(app).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG));
        assertNull(stored("user-agent"));
    }

    @Test
    public void laterLaunchSkipsTheDialogAndRequestsMissingPermissions() {
        // "yes" is not "true", so it reads false; launch(true, ...) then stores "true" over it.
        save(SeuMobileUtil.NEED_PRIVACY_TAG, "yes");
        assertFalse(PreferenceUtil.getInstance(app).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG));

        WelcomeActivity activity = launch(true, false).get();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);
        // All three are requested, in PERMISSIONS' order, since none was granted.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Setup is expected to wait until the permissions are granted.
        assertNull(stored("user-agent"));
    }

    @Test
    public void targetType319SkipsTheDialogAnd329ThePermissionCheck() {
        // Under 319 no dialog shows, though no agreement is stored, and permissions are still
        // requested.
        Urls.TargetType = 319;
        WelcomeActivity activity = launch(false, false).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Under 329 setup is reached with no permissions granted, which the stored user agent
        // shows.
        Urls.TargetType = 329;
        launch(true, false);
        assertTrue(stored("user-agent").endsWith(" iPortal/40"));
    }

    @Test
    public void refusedPermissionsAlertOpensSettingsAndRechecksOnReturn() {
        // Only phone state is granted, so the request lists just the two storage permissions.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        ActivityController<WelcomeActivity> controller = launch(true, false);
        WelcomeActivity activity = controller.get();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Stands in for the user refusing both storage permissions while phone state is granted.
        activity.onRequestPermissionsResult(PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal alert must not be dismissible by back or an outside tap.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "package:" URI with the app id opens this app's own details page.
        assertEquals("package:com.minonix.iportal", settings.getDataString());
        assertNull(stored("user-agent"));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // pause().resume() plays the return from settings; now that all are granted, the check
        // runs again and setup stores the user agent.
        controller.pause().resume();
        assertTrue(stored("user-agent").endsWith(" iPortal/40"));
    }

    @Test
    public void targetType201ClosesTheAppWhenTheSignatureDiffers() {
        Urls.TargetType = 201;
        // Under 201 the launch is expected to end with the activity finishing.
        assertTrue(launch(true, true).get().isFinishing());
    }

    @Test
    public void clientConfigIsStoredAndTheAdvertFetchedWhenEnterAppTagIsSet() throws Exception {
        server.enterAppTag = true;
        server.enterBottomTag = true;
        server.advert = new JSONObject().put("title", "迎新");

        launch(true, true);

        // Waits on the advert, which arrives only after the config has loaded.
        waitFor(() -> stored("advert") != null);
        assertEquals("true", stored("Enter_App_Tag"));
        assertEquals("true", stored(InitUtil.enter_bottom_tag));
        assertEquals("迎新", new JSONObject(stored("advert")).getString("title"));
    }

    @Test
    public void advertIsFetchedOnlyWhenHasInitBarIsOneOrEnterAppTagIsSet() throws Exception {
        server.advert = new JSONObject().put("title", "迎新");
        launch(true, true);
        // Waits until the config, with enterAppTag false, is stored, then settles so an advert
        // request would have time to appear.
        waitFor(() -> "false".equals(stored("Enter_App_Tag")));
        settle();
        assertFalse(requested("/mobile/advert"));

        // Calls tearDown by hand to reset state mid-test, so server.advert must be set again for
        // the HasInitBar 1 launch.
        tearDown();
        server.advert = new JSONObject().put("title", "迎新");
        Urls.HasInitBar = 1;
        launch(true, true);
        waitFor(() -> stored("advert") != null);
    }

    @Test
    public void storedUserWithAValidLoginIsKeptAndItsDeviceRegistered() throws Exception {
        // The server's session for id 7 matches the stored token, so the login holds.
        server.sessions.put(7L, "t7");
        save(SeuMobileUtil.CURRENT_USER, "{\"id\":7,\"token\":\"t7\"}");

        launch(true, true);

        String mobileId = SeuMobileUtil.getUserSerialNoMd5(app);
        // MD5 printed as 32 hex digits.
        assertEquals(32, mobileId.length());
        // The server's devices map is keyed by user id.
        waitFor(() -> server.devices.getOrDefault(7L, Set.of()).contains(mobileId));
        waitFor(() -> requested("/mobile/checkAuth"));
        // Lets the checkAuth answer be handled before checking that the user was kept.
        settle();
        assertEquals(7L, SeuMobileUtil.getCurrentUserId());
    }

    @Test
    public void storedUserIsClearedWhenTheServerRefusesTheLogin() throws Exception {
        // The stored token "old" differs from the server's "new", so checkAuth gets a refusal and
        // the stored user is cleared.
        server.sessions.put(8L, "new");
        save(SeuMobileUtil.CURRENT_USER, "{\"id\":8,\"token\":\"old\"}");

        launch(true, true);

        waitFor(() -> SeuMobileUtil.getCurrentUser() == null);
        assertEquals(0L, SeuMobileUtil.getCurrentUserId());
    }

    /**
     * Writes a.log and b.log, 8 characters each.
     */
    private void writeCrashLogs() throws IOException {
        for (String name : new String[]{"a", "b"}) {
            try (FileWriter writer = new FileWriter(new File(crash, name + ".log"))) {
                writer.write("crash " + name + ";");
            }
        }
    }

    @Test
    public void crashLogsAreSentAsOneRemarkAndDeletedOnResultOne() throws Exception {
        writeCrashLogs();

        launch(true, true);

        // The files disappear only once the server answers with result 1.
        waitFor(() -> crash.listFiles().length == 0);
        assertEquals(1, server.crashLogs.size());
        String remark = server.crashLogs.get(0);
        // Either order is accepted, since listFiles gives no fixed order.
        assertTrue(remark.equals("crash a;crash b;") || remark.equals("crash b;crash a;"));
    }

    @Test
    public void crashLogsAreKeptWhenTheServerRefusesThemOrAnswersWithoutResult() throws Exception {
        writeCrashLogs();
        // The joined logs are 16 characters, more than 10, so the server refuses them.
        server.maxRemarkLength = 10;
        launch(true, true);
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("longer than 10")));
        assertEquals(2, crash.listFiles().length);

        // Answers saveErrorLog with an empty JSON object, which has no result, and expects a
        // JSONException to be logged.
        server.http().createContext("/mobile/saveErrorLog", exchange -> PortalServer.reply(exchange, "{}"));
        try {
            launch(true, true);
            waitFor(() -> ShadowLog.getLogsForTag("SeuLogUtil").stream().anyMatch(log -> log.msg.contains("JSONException")));
        } finally {
            // Removed in finally so the server's normal handling returns for later tests.
            server.http().removeContext("/mobile/saveErrorLog");
        }
        assertEquals(2, crash.listFiles().length);
    }

    @Test
    public void visitStatisticsAreSentDuringSetup() throws Exception {
        // With no active network the visit's netType is expected to be empty.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(true, true);

        waitFor(() -> !server.visits.isEmpty());
        // The last visit is the one this launch sent.
        Map<String, String> visit = server.visits.get(server.visits.size() - 1);
        // No user is stored, so the user id goes out as "0".
        assertEquals("0", visit.get("userId"));
        assertEquals(SeuMobileUtil.getUserSerialNoMd5(app), visit.get("mobileId"));
        assertEquals(SeuMobileUtil.getScreenSize(app), visit.get("screenSize"));
        assertEquals("", visit.get("netType"));
    }
}

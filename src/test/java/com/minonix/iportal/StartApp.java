/*
 * Finds the launcher activity declared for the app's package, starts it through Robolectric, and
 * prints the title and message of the dialog shown last. It asserts nothing, but expects the
 * launch to leave a dialog up.
 */
package com.minonix.iportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.minonix.iportal.util.Urls;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/**
 * Starts the app as the launcher does, under Robolectric as its host, with the portal server's
 * stand-in up, and prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from Urls.SERVER, so the app's requests reach this server.
        PortalServer server = new PortalServer(URI.create(Urls.SERVER).getPort());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first matching activity; an empty match list throws here.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume.
            Robolectric.buildActivity(activity, launcher).setup();
            // Runs the work posted to the main thread, so a dialog shown from it exists before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // This is null when no dialog was shown, and the lines below then throw.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println(info.activityInfo.name + " shows:");
            System.out.println(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
        } finally {
            // Stopping in finally frees the port even when a lookup above fails.
            server.stop();
        }
    }
}

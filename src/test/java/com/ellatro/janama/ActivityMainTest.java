/*
 * Launches whichever activity the manifest marks as the launcher, then checks that it starts
 * UpdateService with the app code name and the version code.
 */
package com.ellatro.janama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melledex.Update.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherStartsTheUpdateCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launch intent instead of being named, so this also checks
        // the manifest's launcher entry.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();

        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        assertEquals("janama", check.getStringExtra("APP_CODE_NAME"));
        // Expects version code 1 for the test build. The default of -1 would show up here if the
        // extra were absent.
        assertEquals(1, check.getIntExtra("CURRENT_VERSION_CODE", -1));
    }
}

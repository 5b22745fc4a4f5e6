/*
 * Checks UtilLibrary's helpers against a set-up ActivityMain: the toast and snackbar views, the
 * soft keyboard, permission requests, the device id and its hash, and string and size formatting.
 * Results are read through Robolectric shadows.
 */
package com.melledex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.janama.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilLibraryTest {
    /**
     * JUnit makes a new instance of this class for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

    @Test
    public void toastShowsTheMessageAtTheBottom() {
        UtilLibrary.showToast("saved", activity, activity);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals("saved", ((TextView) toast.getView().findViewById(Res.Id.textview_toast)).getText().toString());
    }

    @Test
    public void snackbarShowsItsLayoutAndTheButtonDismissesIt() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        UtilLibrary.showSnackbar(content, "offline", "retry", Snackbar.LENGTH_INDEFINITE, activity);
        // The snackbar is shown through the main looper, so a second of looper time runs before
        // its views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("offline", ((TextView) content.findViewById(Res.Id.tv)).getText().toString());
        // The stock snackbar text stays invisible, while the library's own tv and btn views carry
        // the message and the action.
        assertEquals(View.INVISIBLE, content.findViewById(android.support.design.R.id.snackbar_text).getVisibility());
        TextView button = content.findViewById(Res.Id.btn);
        assertEquals("retry", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the click and its dismiss animation, the snackbar view is removed, so btn can no
        // longer be found.
        assertNull(content.findViewById(Res.Id.btn));
    }

    @Test
    public void keyboardIsShownForTheView() {
        UtilLibrary.showKeyboard(activity, activity.findViewById(android.R.id.content));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void onlyMissingPermissionsAreRequested() {
        // CAMERA is granted and READ_CONTACTS is not, so a request for both should ask only for
        // READ_CONTACTS, with code 7.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(UtilLibrary.hasPermission(activity, Manifest.permission.CAMERA));
        assertFalse(UtilLibrary.hasPermission(activity, Manifest.permission.READ_CONTACTS));

        UtilLibrary.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertEquals(7, request.requestCode);

        // A second activity has no earlier request on record. Asking only for an already granted
        // permission should request nothing.
        Activity other = Robolectric.buildActivity(ActivityMain.class).setup().get();
        UtilLibrary.requestPermissions(other, new String[]{Manifest.permission.CAMERA}, 7);
        assertNull(shadowOf(other).getLastRequestedPermission());
        // Unlike the array form, the single-permission form still issues a request for the granted
        // CAMERA, as code 8 shows.
        UtilLibrary.requestPermission(other, Manifest.permission.CAMERA, 8);
        assertEquals(8, shadowOf(other).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deviceHashIsTheMd5OfTheIdAndTheSalt() {
        // The id set for slot 0 is what getDeviceId reads back. The hash is checked as one fixed
        // 32-digit hex value.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, "356938035643809");
        assertEquals("356938035643809", UtilLibrary.getDeviceId(activity));
        assertEquals("2de3fbac5730f69a321e1390a7c07d0e", UtilLibrary.getDeviceHash(activity));
    }

    @Test
    public void formattingRules() {
        // With true, sizes step at 1000 and use kB. With false, they step at 1024 and use MiB. So
        // 1000 stays in bytes there, and 1048576, which is 1024 times 1024, gives exactly 1.0 MiB.
        assertEquals("999 B", UtilLibrary.formatFileSize(999, true));
        assertEquals("1.0 kB", UtilLibrary.formatFileSize(1000, true));
        assertEquals("1000 B", UtilLibrary.formatFileSize(1000, false));
        assertEquals("1.0 MiB", UtilLibrary.formatFileSize(1048576, false));
        assertEquals("999", UtilLibrary.formatNumber("999"));
        // Digits are grouped in threes with commas, and three digits or fewer are left unchanged.
        assertEquals("1,234,567", UtilLibrary.formatNumber("1234567"));
        assertEquals("", UtilLibrary.removeLastChar(""));
        // An empty string stays empty, and null is passed through.
        assertNull(UtilLibrary.removeLastChar(null));
        assertEquals("ab", UtilLibrary.removeLastChar("abc"));
        // Returns the final path segment of the URL.
        assertEquals("app.apk", UtilLibrary.getFileName("http://host/dl/app.apk"));
        assertEquals("com.ellatro.janama", UtilLibrary.getPackageName2(activity));
    }
}

/*
 * Tests push handling end to end. Each test delivers an intent to the service the manifest
 * registers for a Firebase action and lets every looper drain. It then checks notification 0, the
 * intent that notification opens, or the log lines that the messaging and reporting classes write.
 */
package com.ellatro.janama.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ellatro.janama.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    /** Starts the service the manifest declares for the action, as the push host does. */
    private void deliver(String action, String... extras) throws Exception {
        // setPackage limits resolution to this app, so resolveService finds this app's own service
        // for the action.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // Extras are given as key, value pairs. An odd count reads past the array and throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // If the manifest has no matching service, resolveService gives null, and the test fails
        // here.
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
        // The message is handled on the service's worker looper and may post to the main looper,
        // so every known looper is idled before any assertion.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /**
     * Returns the intent held in the notification's PendingIntent, which is what tapping the
     * notification would start.
     */
    private Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void updateOpensTheMarketPageWithoutTheBazaarPermission() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", "type", "UPDATE", "title", "New", "desc", "Version 2");
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("New", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Version 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNull(notification.getLargeIcon());
        Intent market = opened(notification);
        // Without the Bazaar permission the link uses the market scheme. NO_HISTORY keeps the
        // opened page off the back stack.
        assertEquals("market://details?id=com.ellatro.janama", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Answers logs each custom event under the tag Answers, so this checks that an event
        // naming the UPDATE type was sent.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains("UPDATE"));
    }

    @Test
    public void updateOpensBazaarWithItsPermission() throws Exception {
        // Granting this permission switches the link to the bazaar scheme and pins the intent to
        // the Bazaar package.
        shadowOf(app).grantPermissions("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR");
        deliver("com.google.firebase.MESSAGING_EVENT", "type", "UPDATE", "title", "New");
        Intent bazaar = opened(shadowOf(notifications).getNotification(0));
        assertEquals("bazaar://details?id=com.ellatro.janama", bazaar.getDataString());
        assertEquals("com.farsitel.bazaar", bazaar.getPackage());
    }

    @Test
    public void webViewOpensTheLinkWithTheImage() throws Exception {
        // Port 0 picks a free local port. The server returns the app's own notification icon, so
        // the image decoder gets a real PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png"));
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            deliver("com.google.firebase.MESSAGING_EVENT", "type", "WEB_VIEW", "title", "Read",
                    "link", "https://example.com/news", "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png");
        } finally {
            server.stop(0);
        }
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("https://example.com/news", opened(notification).getDataString());
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void messageWithoutTypeIsReportedAndPostsNothing() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", "title", "None");
        // FirebaseCrash logs each report under its tag, so exactly one log line means one report
        // for the message that has no type.
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrash").size());
    }

    @Test
    public void tokenRefreshLogsTheToken() throws Exception {
        deliver("com.google.firebase.INSTANCE_ID_EVENT");
        // FirebaseInstanceId keeps one random token per instance, so the expected text is built
        // from that same instance.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("pushlog2").get(0).msg);
    }
}

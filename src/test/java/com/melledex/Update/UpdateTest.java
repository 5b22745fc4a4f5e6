/*
 * Tests the update flow against a local HTTP server. The /update endpoint returns the JSON each
 * test sets and records the posted form, and /app.apk serves an unsigned APK. Tests run
 * UpdateService directly and read the activity it starts. They also build ActivityUpdate with
 * chosen extras to check its buttons, run a real download through FileDownloader's service, and
 * check the install intent that UtilLibrary builds.
 */
package com.melledex.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melledex.Res;
import com.melledex.UtilLibrary;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * The JSON that the /update handler returns. check sets it before each call.
     */
    private String updateJson;
    /**
     * The request body of the last /update call, read on the server's own thread.
     */
    private String postedForm;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", exchange -> {
            postedForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, updateJson.getBytes(StandardCharsets.UTF_8));
        });
        // An APK made by aapt: it names this package but carries no signature.
        server.createContext("/app.apk", exchange -> reply(exchange, Files.readAllBytes(Paths.get("target/resources.ap_"))));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // UPDATE_URL is static, so every later UpdateService in this JVM posts to this server
        // until something sets it again.
        UpdateService.UPDATE_URL = base + "/update";
    }

    /**
     * Sends the whole body with its exact length, then closes the stream to end the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Intent check(String json, int currentVersion) {
        updateJson = json;
        Intent intent = new Intent(app, UpdateService.class)
                .putExtra("APP_CODE_NAME", "janama")
                .putExtra("CURRENT_VERSION_CODE", currentVersion);
        // onHandleIntent is called directly on the test thread, so the HTTP call finishes before
        // the started activity is read.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        // Null means no activity was started, so no update was offered.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionOpensTheDialogWithItsExtras() {
        Intent dialog = check("[{\"version_code\":5,\"version_name\":\"2.0\",\"description\":\"new\","
                + "\"download_link\":\"http://h/a.apk\",\"is_forced\":1}]", 4);
        // The service posts only the code name, as form field t.
        assertEquals("t=janama", postedForm);
        assertEquals(ActivityUpdate.class.getName(), dialog.getComponent().getClassName());
        assertEquals("2.0", dialog.getStringExtra("INTENT_NEW_VERSION_NAME"));
        assertEquals("new", dialog.getStringExtra("INTENT_UPDATE_DESC"));
        assertEquals("http://h/a.apk", dialog.getStringExtra("INTENT_UPDATE_DL_LINK"));
        assertEquals(1, dialog.getIntExtra("INTENT_UPDATE_IS_FORCED", 0));
    }

    @Test
    public void equalVersionEmptyAnswerOrNoServerOpenNothing() {
        // version_code 4 equals the current code of 4, so an equal code opens no dialog.
        assertNull(check("[{\"version_code\":4,\"version_name\":\"1.0\",\"description\":\"\","
                + "\"download_link\":\"\",\"is_forced\":0}]", 4));
        assertNull(check("[]", 4));
        // With the server stopped, the request fails, and the service still opens nothing instead
        // of throwing.
        server.stop(0);
        assertNull(check("[]", 4));
    }

    @Test
    public void noNetworkStartsNoCheck() {
        // With a null active network, UpdateStarter does not start UpdateService.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UpdateStarter("janama", 1, app).start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ActivityUpdate dialog(String link, int forced) {
        Intent intent = new Intent(app, ActivityUpdate.class)
                .putExtra("INTENT_UPDATE_DESC", "what is new")
                .putExtra("INTENT_UPDATE_DL_LINK", link)
                .putExtra("INTENT_UPDATE_IS_FORCED", forced);
        return Robolectric.buildActivity(ActivityUpdate.class, intent).setup().get();
    }

    @Test
    public void forcedDialogHasNoWayOutButTheDownload() {
        ActivityUpdate activity = dialog("http://h/a.apk", 1);
        assertEquals("what is new", ((TextView) activity.findViewById(Res.Id.tv_dialog_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(Res.Id.tv_dialog_negative).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterClosesADialogThatIsNotForced() {
        ActivityUpdate activity = dialog("http://h/a.apk", 0);
        View later = activity.findViewById(Res.Id.tv_dialog_negative);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadedApkWithoutTheAppsSignatureIsDeleted() throws Exception {
        FileDownloader.setup(app);
        // FileDownloader works through a bound service. Registering the binder of a locally built
        // service lets bindService connect under Robolectric.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        // This APK downloads without error but lacks the app's signature.
        ActivityUpdate activity = dialog(base + "/app.apk", 0);
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath(), "app.apk");

        activity.findViewById(Res.Id.tv_dialog_positive).performClick();
        // Runs up to 300 rounds of a 20 ms real sleep plus 100 ms of main looper time, about 6 s
        // of wall time at most. It stops once the outcome toast appears, since the download runs
        // on real threads.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        TextView toast = ShadowToast.getLatestToast().getView().findViewById(Res.Id.textview_toast);
        assertEquals("خطایی در دانلود رخ داد", toast.getText().toString());
        // A failed download stays recorded with the error status; a completed one leaves no record.
        assertNotEquals(FileDownloadStatus.error, FileDownloader.getImpl().getStatus(base + "/app.apk", apk.getPath()));
        // The unsigned file must be gone, and the dialog must stay open.
        assertFalse(apk.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void installOpensThePackageInstallerWithAContentUri() throws Exception {
        FileDownloader.setup(app);
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath(), "new.apk");
        // A one-byte file is enough, because only the intent is checked and not the contents.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        UtilLibrary.installApk(apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI under the GenericFileProvider authority, not a file URI.
        assertEquals("com.ellatro.janama.HelperClasses.GenericFileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/new.apk"));
        // installApk takes no Context, so the start does not come from an activity, and such a
        // start needs NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

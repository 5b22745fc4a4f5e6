/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived reads title, image, desc and link from the data map, fetches the image through
 * downloadBitmap and logs the message type to Answers. It then dispatches on the type to
 * showUpdateNotification, which opens the app's store page, or to showWebViewNotification, which
 * opens the given link. Both post under the same notification ID, so a newer notification replaces
 * an older one, and any exception on this path is printed and reported to FirebaseCrash.
 */
package com.ellatro.janama.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ellatro.janama.R;
import com.melledex.UtilLibrary;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirebaseMessage extends FirebaseMessagingService {
    /**
     * Type strings are compared exactly, and case-sensitively, with the payload's "type" value by
     * the switch in onMessageReceived.
     */
    final String updateType = "UPDATE";
    final String purchaseType = "PURCHASE";
    final String webViewType = "WEB_VIEW";
    /**
     * Overwritten on every onMessageReceived call and passed on as the notification logo; it may
     * be null.
     */
    Bitmap largeIcon;
    final String logTag = "pushlog2";

    /**
     * Fetches and decodes an image on the calling thread. It returns null when url is null, the
     * request throws, or the bytes are not a decodable image, so callers must accept a null
     * bitmap.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bm = null;
        if (url != null) {
            try {
                URL aURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        try {
            String title = remoteMessage.getData().get("title");
            String image = remoteMessage.getData().get("image");
            String msg = remoteMessage.getData().get("msg");
            String desc = remoteMessage.getData().get("desc");
            // A missing image key yields a null bitmap, and the notification is then shown without
            // a picture.
            largeIcon = downloadBitmap(image);

            Answers.getInstance().logCustom(new CustomEvent("نوتیفیکیشن").putCustomAttribute("نوع", remoteMessage.getData().get("type")));
            // Switching on a null String throws NullPointerException, so a payload without a type
            // lands in the catch below and is reported. Types other than UPDATE and WEB_VIEW post
            // nothing.
            switch (remoteMessage.getData().get("type")) {
                case updateType:
                    showUpdateNotification(title, desc, largeIcon);
                    break;
                case webViewType:
                    showWebViewNotification(title, desc, remoteMessage.getData().get("link"), largeIcon);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.report(new Exception(" <== خطای دریافت نوتیفیکیشن" + ex));
        }
    }

    public void showUpdateNotification(String title, String msg, Bitmap logo) {
        Intent intent;
        if (UtilLibrary.hasBazaarPermission(FirebaseMessage.this)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + UtilLibrary.getPackageName2(FirebaseMessage.this)));
            intent.setPackage("com.farsitel.bazaar");
        } else {
            Uri marketUri = Uri.parse("market://details?id=" + UtilLibrary.getPackageName2(FirebaseMessage.this));
            intent = new Intent(Intent.ACTION_VIEW, marketUri);
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older versions get the same
            // flags without it. NO_HISTORY keeps the store page off the back stack once the user
            // leaves it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }
        // CLEAR_TOP is added in both branches, after the store-specific setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is also used by
        // showWebViewNotification.
        PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessage.this,
                0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification /*notification icon*/)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // With a bitmap, the image appears both as the large icon and as the expanded big picture;
        // without one, the notification stays plain text.
        if (logo != null) {
            notifBuilder.setLargeIcon(logo);
            notifBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(logo));
        }
        if (msg != null)
            notifBuilder.setContentText(msg);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed ID 0: posting replaces whatever notification this service showed before.
        notificationManager.notify(0 /* ID of notification */, notifBuilder.build());
    }

    public void showWebViewNotification(String title, String msg, String url, Bitmap logo) {
        // The link is opened with ACTION_VIEW, so whichever installed app handles that URI
        // receives it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessage.this,
                0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification /*notification icon*/)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        if (msg != null)
            notifBuilder.setContentText(msg);
        if (logo != null) {
            notifBuilder
                    .setLargeIcon(logo)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(logo));
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notifBuilder.build());
    }

}

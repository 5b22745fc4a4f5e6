/*
 * Stateless static helpers that screens and services call directly: file URIs and APK
 * installation, size and number formatting, runtime permission checks and requests, custom
 * snackbar and toast views, connectivity, a store-permission check and a device hash.
 * getDeviceHash chains getDeviceId and md5 with the shared SALT field. installApk relies on
 * getFileUri on Android N and later.
 */
package com.melledex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melledex.Purchase.ActivityPurchase;
import com.melledex.Views.AATextView;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UtilLibrary {
    /**
     * Appended to the device ID before hashing in getDeviceHash; changing it changes every device
     * hash produced.
     */
    public static String SALT = "SALT_PLACEHOLDER";

    public static Uri getFileUri(Context context, File file) {

        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".HelperClasses.GenericFileProvider", file);
    }

    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp picks the unit power. For 1536 bytes with si false: log(1536)/log(1024) ≈ 1.06,
        // giving exp 1 and prefix "Ki", so the result is "1.5 KiB". With si true, 1500 gives "1.5
        // kB". The decimal separator follows the default locale.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @SuppressLint("DefaultLocale")
    public static String formatNumber(String number) {
        // Strings of three characters or fewer come back unchanged. Longer ones must parse as a
        // long, or NumberFormatException is thrown. "1234567" becomes "1,234,567" with grouping
        // from the default locale.
        if (number.length() > 3)
            number = String.format("%,d", Long.parseLong(number));
        return number;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Below Android M nothing is requested, because permissions there are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissionList = new ArrayList<String>();
            for (String permission : permissions) {
                // Only permissions not yet granted are requested. With CAMERA granted, [CAMERA,
                // STORAGE] requests just STORAGE. If none are missing, no request is made and no
                // result callback follows.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    needPermissionList.add(permission);
            }
            if (!needPermissionList.isEmpty())
                ActivityCompat.requestPermissions(activity, needPermissionList.toArray(new String[needPermissionList.size()]), requestCode);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSnackbar(View parentView, String updateMessage, String updateTitle, int duration, Activity activity) {
        final Snackbar snackbarMessage = Snackbar.make(parentView, "", duration);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbarMessage.getView();
        TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        // The stock snackbar text is hidden and the inflated custom layout is inserted at index 0.
        // The custom button's only action is dismissing the snackbar.
        textView.setVisibility(View.INVISIBLE);
        final View snackbarLayout = activity.getLayoutInflater().inflate(Res.Layout.snackbar_util, null);
        AATextView tv = (AATextView) snackbarLayout.findViewById(Res.Id.tv);
        AATextView btn = (AATextView) snackbarLayout.findViewById(Res.Id.btn);
        tv.setText(updateMessage);
        btn.setText(updateTitle);
        tv.setTextColor(Color.WHITE);
        layout.addView(snackbarLayout, 0);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarMessage.dismiss();
            }
        });
        snackbarMessage.show();
    }

    public static void installApk(File f) {
        try {
            if (f.exists()) {
                // Acts only on an existing file whose last dot-separated segment is exactly "apk",
                // so "app.APK" is skipped.
                String[] fileNameSplited = f.getName().split(Pattern.quote("."));
                if (fileNameSplited[fileNameSplited.length - 1].equals("apk")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = UtilLibrary.getFileUri(FileDownloadHelper.getAppContext(), f);
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FileDownloadHelper.getAppContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FileDownloadHelper.getAppContext().startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UtilLibrary", "install_apk: " + e);
            e.printStackTrace();
        }
    }

    public static void showToast(String message, Context context, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(Res.Layout.toast_util,
                (ViewGroup) activity.findViewById(Res.Id.toast_layout_root));
        AATextView text = (AATextView) layout.findViewById(Res.Id.textview_toast);
        text.setText(message);
        Toast toast = new Toast(context);
        int margin = 100;
        // Shows the inflated toast_util view near the bottom, raised by 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, margin);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void startPurchaseActivity(String app_code, String app_code_parent, String imei, final Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityPurchase.class);
        intent.putExtra("app_code", app_code);
        intent.putExtra("app_code_parent", app_code_parent);
        intent.putExtra("imei", imei);
        // The purchase result returns to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean hasPermission(Activity context, String permission) {
        boolean result = true;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 22 and below this returns true, since runtime permissions do not exist there. On
        // API 23 and up it is false only when the permission is denied.
        if (currentapiVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when there is no active network as well as when it is not connected.
        return ni != null && ni.isConnected();
    }

    public static String removeLastChar(String str) {
        // Null and empty strings are returned as they are; "abc" becomes "ab".
        if (str != null && str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static boolean hasBazaarPermission(Context context) {
        if (context.checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    public static String getPackageName2(Context context) {
        return context.getPackageName();
    }

    public static String getFileName(String str) {
        // Returns the text after the last '/', e.g. "a/b/c.apk" gives "c.apk". A string without
        // '/' is returned whole, since lastIndexOf gives -1.
        return str.substring(str.lastIndexOf('/') + 1, str.length());
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceId = null;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // API 23 and up reads slot 0 through getDeviceId(int), while older versions use
        // getDeviceId(). The result can be null, and reading it needs READ_PHONE_STATE.
        if (currentapiVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceId = telephonyManager.getDeviceId(0);
            }
        } else {
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    public static String md5(String text) {
        String md5 = "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension and padding keeps two digits per byte:
                // byte -1 becomes "ff" and byte 10 becomes "0a", giving 32 lowercase hex
                // characters. Text is encoded with the platform default charset.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String getDeviceHash(Context context) {
        // A null device ID is concatenated as "null", so every device without an ID gets the same
        // hash.
        return md5(getDeviceId(context) + SALT);
    }
}

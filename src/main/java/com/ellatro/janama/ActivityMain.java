/*
 * Shows the main layout, sets up FileDownloader with this activity, then starts an update check
 * through UpdateStarter with the code_name string and the installed version code.
 */
package com.ellatro.janama;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.liulishuo.filedownloader.FileDownloader;
import com.melledex.Update.UpdateStarter;

public class ActivityMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FileDownloader.setup(this);
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            new UpdateStarter(getString(R.string.code_name), versionCode, this).start();
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if this app's own package can't be found, and then the update check is
            // skipped.
            e.printStackTrace();
        }
    }
}

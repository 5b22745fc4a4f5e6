/*
 * Shows an update prompt in a screen-wide dialog, filled from the extras that UpdateService puts
 * on its launch intent, and on confirmation downloads the APK with FileDownloader. The listener
 * from createDownloadListener drives the progress bar and size text while bytes arrive. On
 * completion it rebuilds the save path from the task URL and uses isSignedAsInstalledApp to check
 * that the archive names this app's package and has the same signature set as the installed app. A
 * matching file goes to UtilLibrary.installApk and the activity closes; a mismatching one is
 * deleted and an error toast is shown. Back presses are ignored throughout.
 */
package com.melledex.Update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.melledex.Res;
import com.melledex.UtilLibrary;
import com.melledex.Views.AATextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ActivityUpdate extends AppCompatActivity {
    AATextView percentText;
    AATextView descriptionText;
    AATextView positiveButton;
    AATextView negativeButton;
    ViewSwitcher viewSwitcher;
    ProgressBar progressBar;

    String newVersionName ;
    String descriptionValue;
    String downloadLink ;
    /**
     * Set from the INTENT_UPDATE_IS_FORCED extra; only the value 1 removes the ways to dismiss the
     * prompt.
     */
    int isForced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.Layout.activity_update_util);
        // Width fills the screen and height wraps the content, so the dialog-style window spans
        // the display but is only as tall as its layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        bindViews();

        Bundle b = getIntent().getExtras();
        // With no extras, no text is set and neither button gets a listener, so neither button
        // does anything.
        if(b != null){
            newVersionName  = b.getString("INTENT_NEW_VERSION_NAME");
            descriptionValue  = b.getString("INTENT_UPDATE_DESC");
            downloadLink  = b.getString("INTENT_UPDATE_DL_LINK");
            isForced  = b.getInt("INTENT_UPDATE_IS_FORCED");
            descriptionText.setText(descriptionValue);
            // Lets a long description scroll inside the text view instead of stretching the
            // dialog.
            descriptionText.setMovementMethod(new ScrollingMovementMethod());

            // Forced update: touching outside no longer finishes, the negative button is gone and
            // back is ignored, so starting the download is the only action left.
            if(isForced == 1){
                setFinishOnTouchOutside(false);
                negativeButton.setVisibility(View.GONE);
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();

                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

    }

    /**
     * Left empty so the back key never closes the prompt, whether the update is forced or not.
     */
    @Override
    public void onBackPressed() {

    }

    void bindViews(){
        percentText = (AATextView) findViewById(Res.Id.tv_percent);
        descriptionText = (AATextView) findViewById(Res.Id.tv_dialog_description);
        negativeButton = (AATextView) findViewById(Res.Id.tv_dialog_negative);
        positiveButton = (AATextView) findViewById(Res.Id.tv_dialog_positive);
        viewSwitcher = (ViewSwitcher) findViewById(Res.Id.vs);
        progressBar = (ProgressBar) findViewById(Res.Id.progress);
    }

    /**
     * Shows the switcher's next view, then downloads. The target path is the directory from FileDownloadUtils.getDefaultSaveRootPath()
     * plus the file name taken from the link, and the completion handler rebuilds that same path.
     */
    void startDownload(){
        viewSwitcher.showNext();
        descriptionText.setText("در حال دریافت واپسین نگارش ، شکیبا باشید !");
        FileDownloader.getImpl()
                .create(downloadLink)
                .setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + UtilLibrary.getFileName(downloadLink))
                .setListener(createDownloadListener())
                .start();
    }

    /**
     * Returns true only when the archive parses, names this app's package, and carries exactly the
     * installed app's signatures. Order and duplicates do not matter because both sides become
     * HashSets: installed {A} and archive {A, B} give false. A failed parse, empty signatures on
     * either side, or a failed lookup of the installed package all give false.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    private FileDownloadLargeFileListener createDownloadListener() {
        return new FileDownloadLargeFileListener() {

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Before the size is known the bar spins indeterminately and the text shows a
                // preparing message.
                progressBar.setIndeterminate(true);
                percentText.setText("در حال آماده\u200cسازی");
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Percent from bytes: 512 of 2048 gives 0.25, times 100, cast to 25. The float
                // cast keeps the division from truncating to 0.
                progressBar.setProgress((int) (((float) soFarBytes/totalBytes)*100) );
                percentText.setText(UtilLibrary.formatFileSize(soFarBytes,true) + "/" +
                        UtilLibrary.formatFileSize(totalBytes,true));
                progressBar.setIndeterminate(false);
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                UtilLibrary.showToast("خطایی در دانلود رخ داد",ActivityUpdate.this,ActivityUpdate.this);
            }
            @Override
            protected void completed(BaseDownloadTask task) {
                progressBar.setIndeterminate(false);
                // Rebuilds from the task's URL the same path that startDownload passed to setPath,
                // because the listener keeps no reference to it.
                String fileName = UtilLibrary.getFileName(task.getUrl());
                File file = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + fileName);
                if(file.exists())
                {
                    // An APK is installed only if it matches the installed app's package and
                    // signatures. Any other file is removed so it is not left in the save
                    // directory.
                    if(isSignedAsInstalledApp(file)) {
                        UtilLibrary.installApk(file);
                        finish();
                    } else {
                        file.delete();
                        UtilLibrary.showToast("خطایی در دانلود رخ داد",ActivityUpdate.this,ActivityUpdate.this);
                    }
                }
            }


            @Override
            protected void started(BaseDownloadTask task) {
                progressBar.setIndeterminate(false);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            // These int-count overloads only switch the bar's indeterminate state; the long-count
            // overloads above update the percent and size text.
            @Override
            protected void pending(BaseDownloadTask task, int etag, int totalBytes) {
                progressBar.setIndeterminate(true);
            }

            @Override
            protected void progress(BaseDownloadTask task, int etag, int totalBytes) {
                progressBar.setIndeterminate(false);
            }

            @Override
            protected void paused(BaseDownloadTask task, int etag, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean fromBegin, long soFarBytes, long totalBytes) {
                super.connected(task, etag, fromBegin, soFarBytes, totalBytes);

            }

        };
    }

}

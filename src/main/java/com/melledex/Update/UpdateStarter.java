/*
 * Stores the app code name, current version code and a context, and start() launches UpdateService
 * with the code name and version as extras.
 */
package com.melledex.Update;

import android.content.Context;
import android.content.Intent;

import com.melledex.UtilLibrary;

public class UpdateStarter {
    private String appCodeName;
    private int currentVersionCode;
    private Context context;

    public UpdateStarter(String code, int versionCode, Context context){
        this.appCodeName = code;
        this.currentVersionCode = versionCode;
        this.context = context;
    }

    /**
     * start UpdateService to check if a newer APK is available.
     */
    public void start(){
        // With no network connection the check is skipped and no service starts; start() must be
        // called again to check later.
        if(UtilLibrary.isNetworkConnected(context)){
            Intent updateService = new Intent(context,UpdateService.class);
            updateService.putExtra("APP_CODE_NAME",appCodeName);
            updateService.putExtra("CURRENT_VERSION_CODE",currentVersionCode);

            context.startService(updateService);
        }
    }
}

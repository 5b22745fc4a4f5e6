/*
 * Runs on the IntentService worker thread. It posts the app code name to UPDATE_URL, reads the
 * reply as a JSON array and compares the first entry's version_code with the caller's version.
 * When the server's code is higher, it opens ActivityUpdate with the version name, description,
 * download link and forced flag as extras. Network or JSON failures are logged, and the check ends
 * with no prompt.
 */
package com.melledex.Update;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {
    public static String UPDATE_URL = "https://updates.example/developer/json_update.php";
    private OkHttpClient httpClient = new OkHttpClient();
    public UpdateService() {
        super("UpdateCheck");
    }

    /**
     * Sends a blocking POST with one form field, t, holding the code name, and returns the whole
     * response body as a string; an IO failure propagates to onHandleIntent.
     */
    private String fetchUpdateInfo(String codeName) throws IOException {
        FormBody formBody = new FormBody.Builder()
                .add("t", codeName)
                .build();

        Request request = new Request.Builder()
                .url(UPDATE_URL)
                .post(formBody)
                .build();

        return httpClient.newCall(request).execute().body().string();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String codeName = intent.getStringExtra("APP_CODE_NAME");
            // Defaults to -1 when the extra is absent, so any non-negative server version_code
            // then counts as newer.
            int currentVersion = intent.getIntExtra("CURRENT_VERSION_CODE",-1);

            String result = fetchUpdateInfo(codeName);

            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // Strict less-than: current 5 with server 6 opens the prompt, while equal codes do
            // not.
            if(currentVersion < jsonObject.getInt("version_code")){
                Intent updateIntent = new Intent(UpdateService.this,ActivityUpdate.class);
                updateIntent.putExtra("INTENT_NEW_VERSION_NAME",jsonObject.getString("version_name"));
                updateIntent.putExtra("INTENT_UPDATE_DESC",jsonObject.getString("description"));
                updateIntent.putExtra("INTENT_UPDATE_DL_LINK",jsonObject.getString("download_link"));
                updateIntent.putExtra("INTENT_UPDATE_IS_FORCED",jsonObject.getInt("is_forced"));

                // Needed because the activity is started from a service context rather than from
                // an activity.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(updateIntent);
            }


        } catch (IOException | JSONException  e) {
            Log.e("update_service","Error in parsing JSON update : " + e.getMessage());
            e.printStackTrace();
        }

        stopSelf();
    }
}

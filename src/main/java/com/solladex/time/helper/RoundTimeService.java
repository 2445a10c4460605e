package com.solladex.time.helper;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by RoundTimeBroadcastReceiver. Fetches the organization's round-time settings in the
 * background, stores them (storeRoundTimeDetails) or clears them (clearRTD) when the organization
 * has none, then stops itself.
 */
public class RoundTimeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a logged-in organization there is nothing to fetch.
        if (MyApplication.getInstance().getPrefManager().getOrganizationEmployee() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new GetRoundTimeRequest(startId).execute(AppUtils.getOrganizationId());
        return START_NOT_STICKY;
    }

    //Round time request: param is the organization _id
    public class GetRoundTimeRequest extends AsyncTask<String, Void, String> {
        int startId;

        GetRoundTimeRequest(int startId) {
            this.startId = startId;
        }

        @Override
        protected String doInBackground(String... params) {
            return AppUtils.request(new HttpGet(EndPoints.ROUND_TIME + params[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply (no connection) keeps the stored settings.
            if (!result.equals("")) {
                try {
                    JSONObject roundTime = new JSONObject(result);
                    if (roundTime.has("punchInRound")) {
                        MyApplication.getInstance().getPrefManager().storeRoundTimeDetails(roundTime.toString());
                    } else {
                        MyApplication.getInstance().getPrefManager().clearRTD();
                    }
                } catch (JSONException e) {
                    Log.e("Error", "JSONException");
                }
            }
            stopSelf(startId);
        }
    }
}

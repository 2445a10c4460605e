package com.solladex.time.helper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.database.PendingTimeSheet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JobService} that schedules a job on network change, to synchronize the pending task.
 */

public class NetworkSchedulerService extends JobService implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Registered in onStartJob and set to null after unregistering in onStopJob.
     */
    private ConnectivityReceiver mConnectivityReceiver;

    // Database handler for pending time sheet
    private PendingTimeSheet pendingTimeSheet;
    // Pending rows whose request is still running, so a new broadcast does not post them again.
    private final Set<String> sending = new HashSet<>();

    /**
     * Creates the receiver and the database handler; the pending dates are read on each
     * connection change.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The service is being created
        mConnectivityReceiver = new ConnectivityReceiver(this);
        // Initialize the database handler.
        pendingTimeSheet = new PendingTimeSheet(this);
    }

    /**
     * The receiver is unregistered only in onStopJob, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is no longer used and is being destroyed
    }

    /**
     * Registers the ConnectivityReceiver to broadcast receiver, when this service starts.
     */

    @Override
    public boolean onStartJob(JobParameters params) {
        // Register the ConnectivityReceiver to receive connection changes.
        registerReceiver(mConnectivityReceiver, new IntentFilter(Constants.CONNECTIVITY_ACTION));
        // True keeps the job running after this method returns, so the receiver stays registered.
        return true;
    }

    /**
     * Unregisters the ConnectivityReceiver from Broadcast receiver,
     * when the job is stopped.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Stopping the receiver
        if (mConnectivityReceiver != null) {
            // Unregistering a receiver that is not registered throws, which is caught and logged
            // here.
            try {
                unregisterReceiver(mConnectivityReceiver);
                mConnectivityReceiver = null;
            } catch (Exception e) {
                Log.e("", "onStopJob: " + e.getMessage());
            }
        }
        // True asks the system to reschedule the job.
        return true;
    }


    /**
     * Callback when network connection is changed and sends the time table to the server
     * when network is available.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // The visibility result does not matter, since the next condition is always true.
        boolean isVisible = MyApplication.isInterestingActivityVisible();

        // Checking visibility of the current activity
        if (!isVisible || isVisible) {

            // If network connection is available make request to save the time table.
            if (isConnected) {
                // if row count of the table is greater than zero makes save time request
                if (pendingTimeSheet.rowCount() > 0) {
                    // synchronize with the server
                    // execute background task
                    List<String> pending = pendingTimeSheet.getAllTimeSheetDate();
                    for (int i = 0; i < pending.size(); i++) {
                        // One request per date runs in parallel, unless one for it is running.
                        if (sending.add(pending.get(i)))
                            new SaveTimeTableRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pending.get(i));
                    }

                }

            }
        }
    }

    /**
     * Saves time sheet in shared preferences.
     */
    protected void saveTimeSheet(String employeeId, String date, String executed_Timesheet) {

        // One preferences file per employee, keyed by date, so sending the same date again
        // overwrites the entry.
        SharedPreferences preferences = this.getSharedPreferences(employeeId, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(date, executed_Timesheet);

        // apply writes in the background without waiting.
        editor.apply();

    }


    /**
     * Sticky asks the system to restart the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only applies if the service is started with startService, as InternetConnector_Receiver
        // does when online: the pending sheets are sent at once.
        onNetworkConnectionChanged(true);
        return START_STICKY;
    }

    /**
     * Async task for saving time sheet to the server
     * when network is available.
     */
    public class SaveTimeTableRequest extends AsyncTask<String, Void, String> {


        /**
         * Pending row key of the current sheet: its date, or the employee id and the date when the
         * organization's shared device saved it; date is the sheet's own date.
         */
        String rowKey = "";
        String date = "";

        /**
         * The employeeId for the current progress time sheet.
         */
        String employeeId = "";

        /**
         * Date and employee id are set in doInBackground and read in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns the response body, or empty when the sheet is missing, not valid JSON, or the
         * request fails.
         */
        @Override
        protected String doInBackground(String... params) {

            // Creating a new HTTP client.
            HttpClient httpClient = new DefaultHttpClient();

            // timeout for the connection when sending request.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);

            // Creating a new HTTP post
            HttpPost httpPost = new HttpPost(EndPoints.SAVE_TIMETABLE);

            // http response
            InputStream inputStream = null;

            // Stays empty unless a response body is read.
            String str = "";

            // Set only when execute returns.
            HttpResponse httpResponse;

            // Every error is printed and swallowed, so failures only show as an empty result.
            try {

                // fetching date from params
                rowKey = params[0];
                // A date with no row gives an empty string, which throws JSONException here.
                JSONObject jsonTable = new JSONObject(pendingTimeSheet.getTableTimeSheet(rowKey));

                // The employee id picks the preferences file used after a successful save.
                employeeId = jsonTable.getString("employeeId");
                date = jsonTable.getString("date");

                // A class to represent a string entity. The content is obtained from a pre-defined String.
                StringEntity stringEntity = new StringEntity(jsonTable.toString());

                // The server needs this header to read the body as JSON.
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

                // set entity in http post
                httpPost.setEntity(stringEntity);

                // making post request and then getting response
                httpResponse = httpClient.execute(httpPost);

                // checks whether the response is empty or not
                if (httpResponse != null) {
                    // The body stream is read after the try block; reading it closes the stream.
                    inputStream = httpResponse.getEntity().getContent();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // for converting the input stream to string.
            if (inputStream != null) {
                // Reads the whole body into memory.
                str = convertStreamToString(inputStream);
            }
            httpClient.getConnectionManager().shutdown();

            // Empty means no response body, which onPostExecute ignores.
            return str;
        }

        /**
         * Runs on the main thread, so the database reads and writes below block it.
         */
        @Override
        protected void onPostExecute(String str) {
            sending.remove(rowKey);
            // An empty result means the request failed, and the row stays pending for the next
            // connection.
            if (!str.equals("")) {
                try {
                    // converting response to JSONObject
                    JSONObject jsonObject = new JSONObject(str);

                    // if the response has a message and a timetableId, save the time sheet with
                    // its timetable id to shared preferences and delete it from the database.

                    if (jsonObject.has("message") && jsonObject.has("timetableId")) {

                        // The id goes into the employee's cached copy, which has the names the
                        // screens read; the pending payload (server shape) only stands in when
                        // there is no cached copy.
                        JSONObject jsonTable = new JSONObject(getSharedPreferences(employeeId, MODE_PRIVATE)
                                .getString(date, pendingTimeSheet.getTableTimeSheet(rowKey)));
                        // The key written is timeTableId while the response key is timetableId;
                        // each must keep its own spelling.
                        jsonTable.put("timeTableId", jsonObject.getString("timetableId"));
                        // save the time table id along with other fields to the shared preferences
                        saveTimeSheet(employeeId, date, jsonTable.toString());
                        // time table is stored successfully on server so delete the row from database.
                        pendingTimeSheet.deleteRow(rowKey);

                    }
                } catch (JSONException e) {

                    // On a parse error the row is neither saved nor deleted, so it is sent again
                    // next time.
                    Log.e("Error", e.getMessage());
                }

            }
        }
    }

    /**
     * Converts the content of an HttpResponse to a String.
     */
    private String convertStreamToString(InputStream responseStream) {

        // Uses the platform default charset.
        BufferedReader rd = new BufferedReader(new InputStreamReader(responseStream));
        String line = "";
        StringBuilder str = new StringBuilder();

        try {
            while ((line = rd.readLine()) != null) {
                // Every line, the last one too, ends with a newline.
                str.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error keeps what was read so far.
            e.printStackTrace();
        } finally {
            try {
                // The stream is always closed, even after a read error.
                responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Empty when the body has no lines.
        return str.toString();
    }
}

/*
 * Lets a user set a new password through a link that opened the activity. The save button checks
 * that both fields are filled and match, and takes the token after "=" in the intent's data
 * string. When a network is up, it starts ResetPasswordSendPostRequest. That task shows the shared
 * progress dialog, posts the password and token as JSON in the background, and reads the whole
 * reply as text. Back on the main thread it hides the dialog and picks a snackbar, or on success
 * opens LoginActivity and finishes.
 */
package com.solladex.time;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends AppCompatActivity {

    @BindView(R.id.NewPasswordUP)
    EditText newPassword;
    @BindView(R.id.confirmPasswordUP)
    EditText confirmPassword;
    @BindView(R.id.saveButtonUP)
    Button saveButton;
    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    /**
     * Created in onCreate before any request can start, and shared by the button handler and the
     * task through showDialog and hideDialog.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(UpdatePasswordActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        //ButterKnife for binding
        ButterKnife.bind(this);
        // Keeps the soft keyboard hidden when the screen first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //declared progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so back does not close it while a request runs; only hideDialog
        // dismisses it.
        pDialog.setCancelable(false);

        saveButton.setOnClickListener((View view) ->  {
            //storing edit text value to string
            String newPass = newPassword.getText().toString().trim();
            // Both values are trimmed, so input made only of spaces counts as empty, and outer
            // spaces are never compared.
            String confirmPass = confirmPassword.getText().toString().trim();

            //check newPass and confirmPass is empty or not
            if (!newPass.isEmpty() && !confirmPass.isEmpty()) {
                // Reached only when both fields are filled; for example "abc" and "abd" show the
                // passwordmismatch snackbar and send nothing.
                if (!newPass.equals(confirmPass)) {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.passwordmismatch), Snackbar.LENGTH_SHORT);
                    View view1 = snackbar.getView();
                    @SuppressWarnings("ConstantConditions")
                    TextView txtv = view1.findViewById(R.id.snackbar_text);
                    txtv.setGravity(Gravity.CENTER);
                    txtv.setAllCaps(true);
                    snackbar.show();

                } else {
                    //getting token from url
                    String url = getIntent().getDataString();
                    // parts[1] is the text between the first and second "="; a data string ending
                    // in "?token=abc" gives "abc". With no data string or nothing after an "=", the
                    // token sent is empty and the server refuses it.
                    String[] parts = url == null ? new String[0] : url.split("=");

                    // Connectivity is checked before the task starts, so offline no dialog appears
                    // and only the nointernet snackbar shows.
                    if(isNetworkAvailable()){
                        new ResetPasswordSendPostRequest().execute(parts.length > 1 ? parts[1] : "");
                    } else {
                        Snackbar snackBar = Snackbar.make(snack, getResources().getString(R.string.nointernet), Snackbar.LENGTH_SHORT);
                        View view1 = snackBar.getView();
                        @SuppressWarnings("ConstantConditions")
                        TextView textv = view1.findViewById(R.id.snackbar_text);
                        textv.setGravity(Gravity.CENTER);
                        textv.setAllCaps(true);
                        snackBar.show();
                    }
                }
            } else {
                // Only one field is marked at a time, and an empty new password takes priority
                // over an empty confirmation.
                if (newPass.isEmpty()) {
                    newPassword.setError("Password required");
                } else {
                    confirmPassword.setError("Confirm password required");
                }
            }
        });
    }

    //function return true if internet is connected
    private boolean isNetworkAvailable() {
        // Returns true only for an active network that is connected; no network, or one still
        // connecting, counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    //response into string reader
    private String convertStreamToString(InputStream is) {
        // Appends '\n' after every line read. On a read error it returns the text read so far, and
        // the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    //show or hide progress dialog
    private void hideDialog() {
        // Dismiss errors are caught and printed so the result handler does not crash on them.
        if (pDialog.isShowing()) {
            if (pDialog != null){
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    //aysnc task for sending request to server for resetting password
    public class ResetPasswordSendPostRequest extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            pDialog.setMessage(getResources().getString(R.string.updatingyourpassword));
            showDialog();
        }

        protected String doInBackground(String... arg0) {
            // Stays empty when building or sending fails or no reply stream is obtained;
            // onPostExecute treats "" as a connection problem.
            String response = "";
            InputStream inputStream = null;
            HttpClient httpClient = new DefaultHttpClient();
            // A one-second connect timeout; a server that does not accept in time ends in the
            // IOException branch.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);
            JSONObject holder = new JSONObject();
            HttpPost httpPost = new HttpPost(EndPoints.RESET_PASSWORD);

            try {
                holder.put("password", newPassword.getText().toString().trim());
                holder.put("token", arg0[0]);

                StringEntity se = new StringEntity(holder.toString(), HTTP.UTF_8);
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null)
                    inputStream = httpResponse.getEntity().getContent();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any reply with a body is read the same way, because the HTTP status is never
            // checked.
            if (inputStream != null)
                response = convertStreamToString(inputStream);
            httpClient.getConnectionManager().shutdown();

            return response;
        }

        protected void onPostExecute(String response) {
            hideDialog();

            if (!response.equals("")) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    // A reply with both "code" and "message" shows usernotfound, and one with
                    // "success" returns to login. A reply with neither, such as {}, shows nothing.
                    if (jsonObjectResult.has("code") && jsonObjectResult.has("message")) {
                        Snackbar snackBar = Snackbar.make(snack, getResources().getString(R.string.usernotfound), Snackbar.LENGTH_SHORT);
                        View view = snackBar.getView();
                        @SuppressWarnings("ConstantConditions")
                        TextView txtView = view.findViewById(R.id.snackbar_text);
                        txtView.setGravity(Gravity.CENTER);
                        txtView.setAllCaps(true);
                        snackBar.show();
                    } else if (jsonObjectResult.has("success")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordupdated), Toast.LENGTH_SHORT).show();
                        Intent login = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
                        startActivity(login);
                        // finish follows startActivity so this screen leaves the back stack, and
                        // the push-left animation then plays for the switch.
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } catch (JSONException e) {
                    // Reply text that is not valid JSON is only logged, and the user sees no
                    // message.
                    Log.e("Error", e.getMessage());
                }
            } else {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.internetconnectionproblem), Snackbar.LENGTH_SHORT);
                View view1 = snackbar.getView();
                @SuppressWarnings("ConstantConditions")
                TextView textv = view1.findViewById(R.id.snackbar_text);
                textv.setGravity(Gravity.CENTER);
                textv.setAllCaps(true);
                snackbar.show();
            }
        }
    }
}

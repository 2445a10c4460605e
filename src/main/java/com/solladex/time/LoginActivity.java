/*
 * Launcher screen. On start it routes by what is stored: a saved device mode opens its PIN screen,
 * a logged-in organization opens ModeActivity, a logged-in employee opens CalendarActivity.
 * Otherwise it shows the login form, where the radio buttons choose between an employee login
 * (email and password) and an organization login (code and key). The login is posted in the
 * background; on success the reply and the credentials are stored and the next screen opens, and
 * an empty field or a refused login shows a snackbar.
 */
package com.solladex.time;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.OrganizationEmployee;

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

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.loginType)
    RadioGroup loginType;
    @BindView(R.id.employeeLogin)
    RadioButton employeeLogin;
    @BindView(R.id.organizationLogin)
    RadioButton organizationLogin;
    @BindView(R.id.loginId)
    EditText loginId;
    @BindView(R.id.loginPassword)
    EditText loginPassword;
    @BindView(R.id.loginButton)
    Button loginButton;

    private TextView setMessage;
    private Dialog pDialog;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        AppUtils.setConfigChange(this);

        // Routing by stored state; the form is shown only when nothing is stored.
        String mode = getSharedPreferences("Mode", MODE_PRIVATE).getString("mode", null);
        if ("PC".equals(mode)) {
            openScreen(ValidationPCmodeActivity.class);
            return;
        } else if ("TS".equals(mode)) {
            openScreen(ValidationTSmodeActivity.class);
            return;
        } else if (MyApplication.getInstance().getPrefManager().getOrganizationEmployee() != null) {
            openScreen(ModeActivity.class);
            return;
        } else if (MyApplication.getInstance().getPrefManager().getEmployee() != null) {
            openScreen(CalendarActivity.class);
            return;
        }

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        progressBar = (ProgressBar) pDialog.findViewById(R.id.progress);
        setMessage = (TextView) pDialog.findViewById(R.id.message);

        // The two fields serve both logins; only their hints and input types change.
        loginType.setOnCheckedChangeListener((group, checkedId) -> {
            loginId.setText("");
            loginPassword.setText("");
            if (checkedId == R.id.organizationLogin) {
                loginId.setHint(getResources().getString(R.string.organizationcode));
                loginId.setInputType(InputType.TYPE_CLASS_TEXT);
                loginPassword.setHint(getResources().getString(R.string.organizationkey));
            } else {
                loginId.setHint(getResources().getString(R.string.email));
                loginId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                loginPassword.setHint(getResources().getString(R.string.password));
            }
        });

        loginButton.setOnClickListener((View view) -> {
            String id = loginId.getText().toString().trim();
            String password = loginPassword.getText().toString().trim();
            boolean organization = organizationLogin.isChecked();

            if (id.isEmpty()) {
                showSnackbar(getResources().getString(organization ? R.string.organizationcoderequired : R.string.emailrequired));
            } else if (password.isEmpty()) {
                showSnackbar(getResources().getString(organization ? R.string.organizationkeyrequired : R.string.passwordrequired));
            } else if (!isNetworkAvailable()) {
                showSnackbar(getResources().getString(R.string.nointernet));
            } else if (organization) {
                new OrganizationLoginRequest().execute(id, password);
            } else {
                new EmployeeLoginRequest().execute(id, password);
            }
        });
    }

    /**
     * Opens the given screen in place of this one.
     */
    private void openScreen(Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snack, message, Snackbar.LENGTH_SHORT);
        View snackbarLayout = snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        snackbar.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showDialog() {
        try {
            if (!pDialog.isShowing()) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String convertStreamToString(InputStream is) {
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

    /**
     * Posts the JSON body to the url and returns the reply text, or "" when the request fails.
     */
    private String postJson(String url, JSONObject body) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);
        HttpPost httpPost = new HttpPost(url);
        InputStream inputStream = null;
        try {
            StringEntity stringEntity = new StringEntity(body.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse != null) {
                inputStream = httpResponse.getEntity().getContent();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = "";
        if (inputStream != null) {
            result = convertStreamToString(inputStream);
        }
        return result;
    }

    //Employee log in request: params are email and password
    public class EmployeeLoginRequest extends AsyncTask<String, Void, String> {
        String email = "";
        String password = "";

        @Override
        protected void onPreExecute() {
            setMessage.setText(getResources().getString(R.string.checklogininfo));
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            email = params[0];
            password = params[1];
            JSONObject user = new JSONObject();
            try {
                user.put("email", email);
                user.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return postJson(EndPoints.EMPLOYEE_LOGIN, user);
        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (result.equals("")) {
                showSnackbar(getResources().getString(R.string.internetconnectionproblem));
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                if (responseObject.has("type") && !(responseObject.has("code") && responseObject.has("message"))) {
                    MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(responseObject.toString()));

                    // Read back by CalendarActivity's re-login.
                    JSONObject credentials = new JSONObject();
                    credentials.put("email", email);
                    credentials.put("password", password);
                    SharedPreferences.Editor editor = getSharedPreferences("employeeCredentials", MODE_PRIVATE).edit();
                    editor.putString("userCredentials", credentials.toString());
                    editor.apply();

                    openScreen(CalendarActivity.class);
                } else {
                    showSnackbar(getResources().getString(R.string.loginfailed));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                showSnackbar(getResources().getString(R.string.loginfailed));
            }
        }
    }

    //Organization log in request: params are code and key
    public class OrganizationLoginRequest extends AsyncTask<String, Void, String> {
        String code = "";
        String key = "";

        @Override
        protected void onPreExecute() {
            setMessage.setText(getResources().getString(R.string.checklogininfo));
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            code = params[0];
            key = params[1];
            JSONObject organization = new JSONObject();
            try {
                organization.put("code", code);
                organization.put("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return postJson(EndPoints.ORGANIZATION_LOGIN, organization);
        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (result.equals("")) {
                showSnackbar(getResources().getString(R.string.internetconnectionproblem));
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                if (responseObject.has("_id") && !(responseObject.has("code") && responseObject.has("message"))) {
                    MyApplication.getInstance().getPrefManager().storeOrganizationEmployee(new OrganizationEmployee(responseObject.toString()));

                    // Read back by PunchClockActivity's logout.
                    JSONObject credentials = new JSONObject();
                    credentials.put("code", code);
                    credentials.put("key", key);
                    SharedPreferences.Editor editor = getSharedPreferences("organizationCredentials", MODE_PRIVATE).edit();
                    editor.putString("userCredentials", credentials.toString());
                    editor.apply();

                    openScreen(ModeActivity.class);
                } else {
                    showSnackbar(getResources().getString(R.string.loginfailed));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                showSnackbar(getResources().getString(R.string.loginfailed));
            }
        }
    }
}

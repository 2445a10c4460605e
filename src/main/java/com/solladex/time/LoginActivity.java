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
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.OrganizationEmployee;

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

    private TextView progressMessage;
    private Dialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);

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

        pDialog = AppUtils.progressDialog(this);
        progressMessage = pDialog.findViewById(R.id.message);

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
                AppUtils.showSnackbar(snack, getResources().getString(organization ? R.string.organizationcoderequired : R.string.emailrequired));
            } else if (password.isEmpty()) {
                AppUtils.showSnackbar(snack, getResources().getString(organization ? R.string.organizationkeyrequired : R.string.passwordrequired));
            } else if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showSnackbar(snack, getResources().getString(R.string.nointernet));
            } else {
                new LoginRequest(organization).execute(id, password);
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

    //Log in request: params are the email and password of an employee, or the code and key of an
    //organization
    public class LoginRequest extends AsyncTask<String, Void, String> {
        final boolean organization;
        JSONObject credentials = new JSONObject();

        LoginRequest(boolean organization) {
            this.organization = organization;
        }

        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.checklogininfo));
            AppUtils.showDialog(pDialog);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                credentials.put(organization ? "code" : "email", params[0]);
                credentials.put(organization ? "key" : "password", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return AppUtils.postJson(organization ? EndPoints.ORGANIZATION_LOGIN : EndPoints.EMPLOYEE_LOGIN, credentials);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.hideDialog(pDialog);
            if (result.equals("")) {
                AppUtils.showSnackbar(snack, getResources().getString(R.string.internetconnectionproblem));
                return;
            }
            try {
                JSONObject responseObject = new JSONObject(result);
                if (responseObject.has("_id") && !(responseObject.has("code") && responseObject.has("message"))) {
                    // Read back by CalendarActivity's re-login and by PunchClockActivity's logout.
                    SharedPreferences.Editor editor = getSharedPreferences(organization ? "organizationCredentials" : "employeeCredentials", MODE_PRIVATE).edit();
                    editor.putString("userCredentials", credentials.toString());
                    editor.apply();
                    if (organization) {
                        MyApplication.getInstance().getPrefManager().storeOrganizationEmployee(new OrganizationEmployee(responseObject.toString()));
                        openScreen(ModeActivity.class);
                    } else {
                        MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(responseObject.toString()));
                        openScreen(CalendarActivity.class);
                    }
                } else {
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.loginfailed));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                AppUtils.showSnackbar(snack, getResources().getString(R.string.loginfailed));
            }
        }
    }
}

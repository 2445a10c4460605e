/*
 * PIN screen of a shared device in time-sheet mode. It shows today's date and a live clock. A PIN
 * sent with the keyboard's done action is checked with NIP_LOGIN; the employee found is written
 * to the preferences file named by the organization _id, key "employee" (where
 * OrganizationTimeSheetActivity reads it), and that employee's day sheet opens. An empty or
 * unknown PIN shows a snackbar. The nfc and card images are placeholders.
 */
package com.solladex.time;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solladex.time.App.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationTSmodeActivity extends AppCompatActivity {

    @BindView(R.id.pinEditText)
    EditText pinDigit;
    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.date)
    TextView todayDate;
    @BindView(R.id.time)
    TextView currentTime;
    @BindView(R.id.creditCard)
    ImageView ImgCreditCard;
    @BindView(R.id.nfc)
    ImageView ImgNfc;

    private TextView progressMessage;
    private Dialog pDialog;
    private Thread clockThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation_ts_mode);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        pDialog = AppUtils.progressDialog(this);
        progressMessage = pDialog.findViewById(R.id.message);

        pinDigit.setOnEditorActionListener((TextView textView, int actionId, KeyEvent keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String pin = pinDigit.getText().toString().trim();
                if (pin.isEmpty()) {
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.pinrequired));
                } else if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.nointernet));
                } else {
                    new NipLoginRequest().execute(pin);
                }
                return true;
            }
            return false;
        });

        clockThread = AppUtils.startClock(this, todayDate, currentTime);
    }

    @Override
    protected void onDestroy() {
        clockThread.interrupt();
        super.onDestroy();
    }

    //Finds the employee of the PIN in this organization: param is the PIN
    public class NipLoginRequest extends AsyncTask<String, Void, String> {
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.checklogininfo));
            AppUtils.showDialog(pDialog);
            organizationId = AppUtils.getOrganizationId();
        }

        @Override
        protected String doInBackground(String... params) {
            return AppUtils.nipLogin(organizationId, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("")) {
                AppUtils.hideDialog(pDialog);
                AppUtils.showSnackbar(snack, getResources().getString(R.string.internetconnectionproblem));
                return;
            }
            try {
                JSONObject employee = new JSONObject(result);
                if (employee.has("_id") && !(employee.has("code") && employee.has("message"))) {
                    AppUtils.hideDialog(pDialog);
                    // OrganizationTimeSheetActivity reads the employee from here.
                    SharedPreferences.Editor editor = getSharedPreferences(organizationId, MODE_PRIVATE).edit();
                    editor.putString("employee", employee.toString());
                    editor.apply();

                    // OrganizationTimeSheetActivity comes back by starting this screen again.
                    Intent intent = new Intent(getApplicationContext(), OrganizationTimeSheetActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    AppUtils.hideDialog(pDialog);
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.invalidpin));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                AppUtils.hideDialog(pDialog);
                AppUtils.showSnackbar(snack, getResources().getString(R.string.invalidpin));
            }
        }
    }
}

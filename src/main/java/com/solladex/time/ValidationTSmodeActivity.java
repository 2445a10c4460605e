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
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solladex.time.App.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    private TextView setMessage;
    private Dialog pDialog;
    private ProgressBar progressBar;
    private Thread clockThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        AppUtils.setConfigChange(this);
        setContentView(R.layout.activity_validation_ts_mode);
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

        updateClock();
        clockThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(() -> updateClock());
                    }
                } catch (InterruptedException e) {
                    // stopped in onDestroy
                }
            }
        };
        clockThread.start();
    }

    @Override
    protected void onDestroy() {
        clockThread.interrupt();
        super.onDestroy();
    }

    private void updateClock() {
        Date now = new Date();
        todayDate.setText(new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.getDefault()).format(now));
        currentTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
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

    //Finds the employee of the PIN in this organization: param is the PIN
    public class NipLoginRequest extends AsyncTask<String, Void, String> {
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            setMessage.setText(getResources().getString(R.string.checklogininfo));
            showDialog();
            organizationId = AppUtils.getOrganizationId();
        }

        @Override
        protected String doInBackground(String... params) {
            return AppUtils.nipLogin(organizationId, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("")) {
                hideDialog();
                AppUtils.showSnackbar(snack, getResources().getString(R.string.internetconnectionproblem));
                return;
            }
            try {
                JSONObject employee = new JSONObject(result);
                if (employee.has("_id") && !(employee.has("code") && employee.has("message"))) {
                    hideDialog();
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
                    hideDialog();
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.invalidpin));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                hideDialog();
                AppUtils.showSnackbar(snack, getResources().getString(R.string.invalidpin));
            }
        }
    }
}

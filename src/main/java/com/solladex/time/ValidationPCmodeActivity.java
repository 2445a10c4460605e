/*
 * PIN screen of a shared device in punch-clock mode. It shows today's date, a live clock and the
 * organization's round-time settings (punch-in and punch-out rounding, each hidden when none are
 * stored), and on create asks RoundTimeBroadcastReceiver to refresh those settings. A PIN sent
 * with the keyboard's done action is checked with NIP_LOGIN; the employee found is then punched
 * with PUNCH_CLOCK and PunchClockActivity shows the reply. The PIN is cleared when that screen
 * returns. An empty or unknown PIN shows a snackbar. The nfc and card images are placeholders.
 */
package com.solladex.time;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.BroadcastReceivers.RoundTimeBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationPCmodeActivity extends AppCompatActivity {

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
    @BindView(R.id.roundIn)
    LinearLayout roundInLayout;
    @BindView(R.id.roundOut)
    LinearLayout roundOutLayout;
    @BindView(R.id.in)
    TextView in;
    @BindView(R.id.out)
    TextView out;
    @BindView(R.id.nfc)
    ImageView imgNfc;
    @BindView(R.id.crediCard)
    ImageView imgCreditCard;

    private TextView progressMessage;
    private Dialog pDialog;
    private Thread clockThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation_pc_mode);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        pDialog = AppUtils.progressDialog(this);
        progressMessage = pDialog.findViewById(R.id.message);

        // RoundTimeBroadcastReceiver starts RoundTimeService, which stores the round-time settings.
        sendBroadcast(new Intent(this, RoundTimeBroadcastReceiver.class));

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
    protected void onResume() {
        super.onResume();
        updateRoundTime();
    }

    @Override
    protected void onDestroy() {
        clockThread.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PunchClockActivity is done (or was left): the next employee types a new PIN.
        pinDigit.setText("");
    }

    /**
     * Shows the stored punch-in and punch-out rounding (minutes); a layout is hidden when its
     * setting is not stored.
     */
    private void updateRoundTime() {
        JSONObject roundTime = MyApplication.getInstance().getPrefManager().getRoundTimeDetails();
        if (roundTime != null && roundTime.has("punchInRound")) {
            in.setText(getResources().getString(R.string.roundminutes, roundTime.optInt("punchInRound")));
            roundInLayout.setVisibility(View.VISIBLE);
        } else {
            roundInLayout.setVisibility(View.GONE);
        }
        if (roundTime != null && roundTime.has("punchOutRound")) {
            out.setText(getResources().getString(R.string.roundminutes, roundTime.optInt("punchOutRound")));
            roundOutLayout.setVisibility(View.VISIBLE);
        } else {
            roundOutLayout.setVisibility(View.GONE);
        }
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
                    // The dialog stays up for the punch request.
                    String name = employee.optString("firstName") + " " + employee.optString("lastName");
                    new PunchClockRequest().execute(employee.getString("_id"), name);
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

    //Punches the employee in or out: params are the employee _id and name
    public class PunchClockRequest extends AsyncTask<String, Void, String> {
        String name = "";

        @Override
        protected String doInBackground(String... params) {
            name = params[1];
            JSONObject punch = new JSONObject();
            try {
                punch.put("employeeId", params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return AppUtils.postJson(EndPoints.PUNCH_CLOCK, punch);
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
                if (responseObject.optInt("code") == 200) {
                    Intent intent = new Intent(getApplicationContext(), PunchClockActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("response", result);
                    intent.putExtra("hasRoundCofigurations", MyApplication.getInstance().getPrefManager().getRoundTimeDetails() != null);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.punchnotrecorded));
                }
            } catch (JSONException e) {
                Log.e("Error", "JSONException");
                AppUtils.showSnackbar(snack, getResources().getString(R.string.punchnotrecorded));
            }
        }
    }
}

/*
 * Shows the result of a punch-clock action for one employee. It reads the server's JSON reply
 * passed in the launching intent, shows the recorded time (or the rounded in or out time), lists
 * each punch with localized project, activity, task and sub-task names and durations, and totals
 * the minutes of completed punches. onCreate builds the shared progress dialog, fills the screen
 * through updateActivity, then closes the screen with RESULT_OK after five seconds. The menu
 * switches language by restarting with the same intent, or opens a logout dialog that checks the
 * typed organization code and key against stored credentials before clearing the saved mode.
 * OrganizationLogin posts credentials to the server off the UI thread and, on a usable reply, does
 * the same mode reset.
 */
package com.solladex.time;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solladex.time.Adapters.ListViewAdapterPunchClock;
import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.PunchClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows one punch result. All data comes from intent extras ("name", "response",
 * "hasRoundCofigurations"), so restarting with getIntent() rebuilds the same content.
 */
public class PunchClockActivity extends AppCompatActivity {

    /**
     * Filled with one row per punch by updateActivity. Its height is then forced to fit all rows,
     * so the enclosing scroll view does all the scrolling.
     */
    @BindView(R.id.punchClockListView)
    ListView punchClockListView;

    /**
     * Main time display, formatted as HHHmm, for example 08H45.
     */
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.timeDescription)
    TextView timeDescription;
    @BindView(R.id.totalTime)
    TextView totalTime;
    @BindView(R.id.employeeName)
    TextView employeeName;

    @BindView(R.id.containerToolbar)
    LinearLayout snack;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.punchClockScrollView)
    ScrollView scrollView;

    /**
     * Filled only by updateActivity and then handed to the adapter. It starts empty, so a reply
     * that is missing or not a 200 still gives an empty list and a total of 00H00.
     */
    private ArrayList<PunchClock> arrayListPunchClock = new ArrayList<>();
    private ListViewAdapterPunchClock punchClockAdapter;
    private MenuItem spanish;
    private MenuItem english;
    private MenuItem french;
    /**
     * Message line inside pDialog, set before showDialog so the spinner has text.
     */
    private TextView progressMessage;
    /**
     * Single progress dialog shared by showDialog and hideDialog. It is created in onCreate, so
     * both helpers assume onCreate has run.
     */
    private Dialog pDialog;
    private ProgressBar progressBar;
    /**
     * Closes the screen and reports RESULT_OK to the caller; held while the logout dialog is open.
     */
    private final Handler closeHandler = new Handler();
    private final Runnable closeScreen = () -> {
        setResult(RESULT_OK, new Intent());
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs before the layout is inflated.
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_clock);
        ButterKnife.bind(this);

        // Keeps the soft keyboard hidden when the screen opens, because this screen has no input
        // field of its own.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupToolbar();
        // The dialog is built once here and reused, so showDialog only has to toggle its
        // visibility.
        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false); // sets whether this dialog is canceled when touched outside the window's bounds.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title for the dialog
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        progressBar = pDialog.findViewById(R.id.progress);
        progressMessage = pDialog.findViewById(R.id.message);

        // The employee name comes straight from the intent extra; if the extra is absent, setText
        // receives null.
        employeeName.setText(getIntent().getStringExtra("name"));

        // Must run after ButterKnife.bind, because it writes into the bound views.
        updateActivity();

        // Closes the screen automatically after five seconds and reports RESULT_OK to the caller.
        // A language restart creates a new instance, which starts its own five-second timer.
        closeHandler.postDelayed(closeScreen, 5000);

    } // onCreate

    /**
     * Reads the JSON object saved under "userCredentials" in the "organizationCredentials"
     * preferences. A parse failure is logged and null is returned, so callers get either the
     * parsed object or null.
     */
    private JSONObject getOrganizationCredentials() {
        SharedPreferences prefs = getSharedPreferences("organizationCredentials", MODE_PRIVATE);
        JSONObject object = null;

        try {
            object = new JSONObject(prefs.getString("userCredentials", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Parses the "response" extra and fills the time display, the punch list and the total. Only a
     * reply whose "code" is 200 fills the time and the list. Any JSONException at the top level is
     * logged, and the total and the adapter are still set, using whatever rows were added before
     * the failure.
     */
    private void updateActivity() {

        int minutesTotal = 0;

        try {

            if(getIntent().getStringExtra("response") != null) {

                JSONObject rootObject = new JSONObject(getIntent().getStringExtra("response"));

                if (rootObject.getInt("code") == 200) {

                    JSONArray details = null;

                    // The punch array may arrive under either "detail" or "details"; "detail" is
                    // checked first. A reply with neither lists no punches.
                    if(rootObject.has("detail"))
                        details = rootObject.getJSONArray("detail");
                    else if(rootObject.has("details"))
                        details = rootObject.getJSONArray("details");

                    // Without rounding, the raw "actualTime" is shown. With rounding, the
                    // "message" decides: "Start Time" shows "punchInRounded", and anything else
                    // shows "punchOutRounded".
                    if(!getIntent().getBooleanExtra("hasRoundCofigurations",false)) {
                        // The time is an integer such as 845 or 1230. Below 1000 the hour and the
                        // minutes are padded to two digits: 845 gives 08H45, 5 gives 00H05.
                        if(rootObject.getInt("actualTime") < 1000) {
                            time.setText(String.format("%02dH%02d", rootObject.getInt("actualTime") / 100, rootObject.getInt("actualTime") % 100));
                            timeDescription.setText(getResources().getString(R.string.timerecorded));
                        }
                        else {
                            // Four-digit values split after two digits: 1230 gives "12" + "H" +
                            // "30" = 12H30.
                            time.setText(String.valueOf(rootObject.getInt("actualTime")).substring(0, 2) + "H" + String.valueOf(rootObject.getInt("actualTime")).substring(2, String.valueOf(rootObject.getInt("actualTime")).length()));
                            timeDescription.setText(getResources().getString(R.string.timerecorded));
                        }
                    }
                    else {
                        if(rootObject.getString("message").equalsIgnoreCase("Start Time")) {
                            // Same split as above, applied to the rounded punch-in time, with the
                            // in-time label.
                            if (rootObject.getInt("punchInRounded") < 1000) {
                                time.setText(String.format("%02dH%02d", rootObject.getInt("punchInRounded") / 100, rootObject.getInt("punchInRounded") % 100));
                                timeDescription.setText(getResources().getString(R.string.intimerecorded));
                            }
                            else {
                                time.setText(String.valueOf(rootObject.getInt("punchInRounded")).substring(0, 2) + "H" + String.valueOf(rootObject.getInt("punchInRounded")).substring(2, String.valueOf(rootObject.getInt("punchInRounded")).length()));
                                timeDescription.setText(getResources().getString(R.string.intimerecorded));
                            }
                        }
                        else {
                            // Same split, applied to the rounded punch-out time, with the out-time
                            // label.
                            if (rootObject.getInt("punchOutRounded") < 1000) {
                                time.setText(String.format("%02dH%02d", rootObject.getInt("punchOutRounded") / 100, rootObject.getInt("punchOutRounded") % 100));
                                timeDescription.setText(getResources().getString(R.string.outtimerecorded));
                            }
                            else {
                                time.setText(String.valueOf(rootObject.getInt("punchOutRounded")).substring(0, 2) + "H" + String.valueOf(rootObject.getInt("punchOutRounded")).substring(2, String.valueOf(rootObject.getInt("punchOutRounded")).length()));
                                timeDescription.setText(getResources().getString(R.string.outtimerecorded));
                            }
                        }
                    }

                    if (details != null && details.length() != 0) {
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject detailObject = details.getJSONObject(i);

                            PunchClock punchClock = new PunchClock();
                            // Punch numbers are 1-based and follow array position, so they stay in
                            // sequence even when an entry fails to parse.
                            punchClock.setPunchNumber(i + 1);

                            // This inner try is per entry. A JSONException here is logged and the
                            // partly filled punch is still added below, so one bad entry does not
                            // drop the rest.
                            try {
                                if (detailObject.has("project")) {

                                    // A localized name is used only when the device language
                                    // matches and that name is present, not JSON null and not
                                    // empty. Otherwise the plain "name" is used. The same rule is
                                    // repeated for activity, task and sub-task.
                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && detailObject.getJSONObject("project").has("nameEnglish") && !detailObject.getJSONObject("project").isNull("nameEnglish") && !detailObject.getJSONObject("project").getString("nameEnglish").equalsIgnoreCase(""))
                                        punchClock.setProject(detailObject.getJSONObject("project").getString("nameEnglish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && detailObject.getJSONObject("project").has("nameSpanish") && !detailObject.getJSONObject("project").isNull("nameSpanish") && !detailObject.getJSONObject("project").getString("nameSpanish").equalsIgnoreCase(""))
                                        punchClock.setProject(detailObject.getJSONObject("project").getString("nameSpanish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && detailObject.getJSONObject("project").has("nameFrench") && !detailObject.getJSONObject("project").isNull("nameFrench") && !detailObject.getJSONObject("project").getString("nameFrench").equalsIgnoreCase(""))
                                        punchClock.setProject(detailObject.getJSONObject("project").getString("nameFrench"));
                                    else
                                        punchClock.setProject(detailObject.getJSONObject("project").getString("name"));
                                }

                                // Same language fallback as the project name, applied to the
                                // activity.
                                if (detailObject.has("activity")) {

                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && detailObject.getJSONObject("activity").has("nameEnglish") && !detailObject.getJSONObject("activity").isNull("nameEnglish") && !detailObject.getJSONObject("activity").getString("nameEnglish").equalsIgnoreCase(""))
                                        punchClock.setActivity(detailObject.getJSONObject("activity").getString("nameEnglish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && detailObject.getJSONObject("activity").has("nameSpanish") && !detailObject.getJSONObject("activity").isNull("nameSpanish") && !detailObject.getJSONObject("activity").getString("nameSpanish").equalsIgnoreCase(""))
                                        punchClock.setActivity(detailObject.getJSONObject("activity").getString("nameSpanish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && detailObject.getJSONObject("activity").has("nameFrench") && !detailObject.getJSONObject("activity").isNull("nameFrench") && !detailObject.getJSONObject("activity").getString("nameFrench").equalsIgnoreCase(""))
                                        punchClock.setActivity(detailObject.getJSONObject("activity").getString("nameFrench"));
                                    else
                                        punchClock.setActivity(detailObject.getJSONObject("activity").getString("name"));
                                }

                                // Same language fallback, applied to the task.
                                if (detailObject.has("task")) {

                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && detailObject.getJSONObject("task").has("nameEnglish") && !detailObject.getJSONObject("task").isNull("nameEnglish") && !detailObject.getJSONObject("task").getString("nameEnglish").equalsIgnoreCase(""))
                                        punchClock.setTask(detailObject.getJSONObject("task").getString("nameEnglish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && detailObject.getJSONObject("task").has("nameSpanish") && !detailObject.getJSONObject("task").isNull("nameSpanish") && !detailObject.getJSONObject("task").getString("nameSpanish").equalsIgnoreCase(""))
                                        punchClock.setTask(detailObject.getJSONObject("task").getString("nameSpanish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && detailObject.getJSONObject("task").has("nameFrench") && !detailObject.getJSONObject("task").isNull("nameFrench") && !detailObject.getJSONObject("task").getString("nameFrench").equalsIgnoreCase(""))
                                        punchClock.setTask(detailObject.getJSONObject("task").getString("nameFrench"));
                                    else
                                        punchClock.setTask(detailObject.getJSONObject("task").getString("name"));
                                }

                                // Same language fallback, applied to the sub-task.
                                if (detailObject.has("subTask")) {

                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && detailObject.getJSONObject("subTask").has("nameEnglish") && !detailObject.getJSONObject("subTask").isNull("nameEnglish") && !detailObject.getJSONObject("subTask").getString("nameEnglish").equalsIgnoreCase(""))
                                        punchClock.setSubTask(detailObject.getJSONObject("subTask").getString("nameEnglish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && detailObject.getJSONObject("subTask").has("nameSpanish") && !detailObject.getJSONObject("subTask").isNull("nameSpanish") && !detailObject.getJSONObject("subTask").getString("nameSpanish").equalsIgnoreCase(""))
                                        punchClock.setSubTask(detailObject.getJSONObject("subTask").getString("nameSpanish"));
                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && detailObject.getJSONObject("subTask").has("nameFrench") && !detailObject.getJSONObject("subTask").isNull("nameFrench") && !detailObject.getJSONObject("subTask").getString("nameFrench").equalsIgnoreCase(""))
                                        punchClock.setSubTask(detailObject.getJSONObject("subTask").getString("nameFrench"));
                                    else
                                        punchClock.setSubTask(detailObject.getJSONObject("subTask").getString("name"));
                                }

                                // Each punch stores its start time. Only a closed punch, one with
                                // an end time, gets a duration and counts toward the total.
                                if (detailObject.has("punchClockDetail")) {
                                    punchClock.setStartTime(detailObject.getJSONObject("punchClockDetail").getInt("startTime"));

                                    // The end time must be present, not JSON null and not zero.
                                    // Open punches fail this test, so they show no duration and
                                    // add nothing to minutesTotal.
                                    if (detailObject.getJSONObject("punchClockDetail").has("endTime") && !detailObject.getJSONObject("punchClockDetail").isNull("endTime") && detailObject.getJSONObject("punchClockDetail").getInt("endTime") != 0) {
                                        punchClock.setEndTime(detailObject.getJSONObject("punchClockDetail").getInt("endTime"));

                                        String durationTime = "";

                                        // Hours under 10 get a leading zero, so 7 hours becomes
                                        // "07".
                                        if (detailObject.getInt("hours") < 10)
                                            durationTime = "0" + detailObject.getInt("hours");
                                        else if(detailObject.getInt("hours") >= 24)
                                            durationTime = String.valueOf(detailObject.getInt("hours"));
                                        else
                                            durationTime = String.valueOf(detailObject.getInt("hours"));

                                        // Minutes are always two digits after the H: 7 hours and 5
                                        // minutes gives 07H05, and 7 hours and 45 minutes gives
                                        // 07H45.
                                        if (detailObject.getInt("minutes") < 10)
                                            durationTime = durationTime + "H0" + detailObject.getInt("minutes");
                                        else
                                            durationTime = durationTime + "H" + detailObject.getInt("minutes");

                                        punchClock.setDuration(durationTime);

                                        // Adds the raw hours and minutes of this punch as minutes.
                                        // For example, 1H30 adds 90 and 2H45 adds 165, for a total
                                        // of 255.
                                        minutesTotal += (detailObject.getInt("hours") * 60) + (detailObject.getInt("minutes"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            arrayListPunchClock.add(punchClock);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String totalTimeValue = "";

        // Zero minutes, whether from no closed punches or no valid reply, shows 00H00 directly.
        if (minutesTotal == 0)
            totalTimeValue = "00H00";
        else {
            // Splits the total back into hours and minutes: 255 gives 255 / 60 = 4, padded to
            // "04", and 255 % 60 = 15, so the result is 04H15.
            int hours = minutesTotal / 60;
            if (hours < 10)
                totalTimeValue = "0" + hours;
            else
                totalTimeValue = String.valueOf(hours);

            int minutes = minutesTotal % 60;
            if (minutes < 10)
                totalTimeValue = totalTimeValue + "H0" + minutes;
            else
                totalTimeValue = totalTimeValue + "H" + minutes;
        }

        totalTime.setText(getResources().getString(R.string.total) + " = " + totalTimeValue);
        // The adapter is built only after the list is fully filled, so it sees every row at once.
        punchClockAdapter = new ListViewAdapterPunchClock(getApplicationContext(), arrayListPunchClock);
        punchClockListView.setAdapter(punchClockAdapter);
        // The list sits inside a scroll view, so it is sized to show every row. The scroll view is
        // then moved back to the top, because the resize can leave it scrolled down.
        setListViewHeightBasedOnChildren(punchClockListView);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Measures every row the adapter produces and sets the list's height to the sum of the row
     * heights plus the dividers, so nothing scrolls inside the list itself. If there is no
     * adapter, nothing is changed.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Built from the list's current width with UNSPECIFIED mode, and used as the width spec
        // for every row.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so the adapter may reuse one view
            // object for measuring.
            view = listAdapter.getView(i, view, listView);
            // Only the first row is given layout params: width from desiredWidth, height
            // WRAP_CONTENT.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The height spec is UNSPECIFIED, so each row reports its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows. For example, three rows of 100 px with 2
        // px dividers give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared menu that holds the three language items and logout.
        getMenuInflater().inflate(R.menu.calender_menu, menu);
        return true;
    }

    /**
     * Stores the language items in fields for onOptionsItemSelected and disables the item for the
     * current language. For a language other than en, fr or es, the enabled states are left as
     * they are.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        french = menu.findItem(R.id.francais);
        spanish = menu.findItem(R.id.espanol);
        english = menu.findItem(R.id.english);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            english.setEnabled(false);
            french.setEnabled(true);
            spanish.setEnabled(true);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            french.setEnabled(false);
            english.setEnabled(true);
            spanish.setEnabled(true);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            spanish.setEnabled(false);
            english.setEnabled(true);
            french.setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The language cases save the new locale, update the items, then restart this screen with
        // the same intent so the views are inflated again in the new language. finish removes the
        // old instance from the back stack.
        int id = item.getItemId();

        switch (id) {
            // Uses the fields set in onPrepareOptionsMenu, which runs before the menu can be
            // shown.
            case R.id.english:
                MyApplication.getInstance().setLocale("en");
                english.setEnabled(false);
                french.setEnabled(true);
                spanish.setEnabled(true);

                startActivity(getIntent());
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                return true;
            case R.id.francais:
                MyApplication.getInstance().setLocale("fr");
                french.setEnabled(false);
                english.setEnabled(true);
                spanish.setEnabled(true);

                startActivity(getIntent());
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                return true;
            case R.id.espanol:
                MyApplication.getInstance().setLocale("es");
                spanish.setEnabled(false);
                english.setEnabled(true);
                french.setEnabled(true);

                startActivity(getIntent());
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                return true;
            // Logout asks for the organization code and key and goes on only if both match the
            // stored credentials.
            case R.id.logout:
                // The screen stays open while the dialog is shown; cancel starts the timer again.
                closeHandler.removeCallbacks(closeScreen);

                final Dialog dialog = new Dialog(this);
                dialog.setCanceledOnTouchOutside(false); // sets whether this dialog is canceled when touched outside the window's bounds.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title for the dialog
                dialog.setContentView(R.layout.fragment_logout);
                dialog.setTitle("");

                TextView doneButton = dialog.findViewById(R.id.donButtonDialog);
                TextView cancelButton = dialog.findViewById(R.id.cancelButtonDialog);
                EditText orgCode = dialog.findViewById(R.id.orgCode);
                EditText orgKey = dialog.findViewById(R.id.orgkey);

                doneButton.setOnClickListener(view -> {

                    // Checks the code first and then the key, so only the first empty field shows
                    // an error at a time.
                    if (orgCode.getText().toString().trim().isEmpty()) {
                        orgCode.setError("Organization code required");
                    } else if (orgKey.getText().toString().trim().isEmpty()) {
                        orgKey.setError("Organization key required");
                    } else {

                        JSONObject organizationCredentials = getOrganizationCredentials();

                        try {
                            // Both values are trimmed and compared without regard to case against
                            // the stored "code" and "key".
                            if (orgCode.getText().toString().trim().equalsIgnoreCase(organizationCredentials.getString("code")) && orgKey.getText().toString().trim().equalsIgnoreCase(organizationCredentials.getString("key"))) {

                                progressMessage.setText(getResources().getString(R.string.checklogininfo));
                                showDialog();

                                // The progress dialog stays up for two seconds before the logout
                                // is carried out.
                                new Handler().postDelayed(() -> {
                                    dialog.dismiss();
                                    hideDialog();

                                    SharedPreferences settings = getSharedPreferences("Mode", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Removes only the "mode" key from the "Mode" preferences. The
                                    // stored organization credentials are kept.
                                    editor.remove("mode");
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), ModeActivity.class);
                                    startActivity(intent);
                                    // finish removes this screen, so pressing back from
                                    // ModeActivity does not return here.
                                    finish();

                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }, 2000);


                            } else {
                                // A mismatch leaves the logout dialog open so the user can try
                                // again.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.notloginwiththisaccount), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Cancel only closes the dialog and starts the five-second close again.
                cancelButton.setOnClickListener(view -> {
                    dialog.dismiss();
                    closeHandler.postDelayed(closeScreen, 5000);
                });

                dialog.show();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    public void setupToolbar() {
        //Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        // The title is blanked so the toolbar shows no activity name.
        getSupportActionBar().setTitle("");
    }

    /**
     * Shows the shared progress dialog only if it is not already showing, so repeated calls do not
     * stack. Any exception thrown while showing it is logged and ignored.
     */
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

    /**
     * Makes the spinner invisible and dismisses the shared dialog when it is showing. Any
     * exception from dismiss is logged and ignored.
     */
    private void hideDialog() {
        if (pDialog.isShowing() && pDialog != null) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    } // checked for network connectivity

    /**
     * Reads the stream line by line using the platform default charset and appends '\n' after
     * every line, including the last. The stream is closed in the finally block whether or not
     * reading fails, and a read error returns the text read up to that point.
     */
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
     * Posts organization credentials to the login endpoint. onPreExecute loads the stored code and
     * key on the UI thread, doInBackground sends them or the ones passed in, and onPostExecute
     * decides whether to reset the mode.
     */
    public class OrganizationLogin extends AsyncTask<String, Void, String> {

        /**
         * Shared across the three callbacks. code and key start as the stored values and may be
         * replaced in doInBackground. logoutCheck marks a call that was given explicit
         * credentials.
         */
        String code = "", key = "";
        String logoutCheck = "";
        JSONObject jsonObject = null;

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the background work, so the progress dialog is visible
            // during the request.
            progressMessage.setText(getResources().getString(R.string.checklogininfo));
            showDialog();

            jsonObject = getOrganizationCredentials();

            // If no credentials are stored, code and key stay empty strings.
            if(jsonObject != null) {
                try {
                    code = jsonObject.getString("code");
                    key = jsonObject.getString("key");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = "";

            // The first argument must be present. When it is not empty, it is read as "code,key"
            // and replaces the stored values, and the call is treated as a logout. An empty string
            // keeps the stored credentials.
            if(!params[0].isEmpty()) {
                logoutCheck = "logout";

                code = "";
                key = "";

                code = params[0].split(",")[0];
                key = params[0].split(",")[1];
            }

            String url = EndPoints.ORGANIZATION_LOGIN;
            HttpClient httpClient = new DefaultHttpClient();
            // The connection attempt times out after 1000 ms. That failure is handled by the
            // IOException branch below.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);

            JSONObject jsonObjectSend = new JSONObject();
            HttpPost httpPost = new HttpPost(url);

            InputStream inputStream = null;

            try {

                jsonObjectSend.put("code", code);
                jsonObjectSend.put("key", key);

                // The body is the JSON object {"code": ..., "key": ...}, sent with an
                // application/json content type.
                StringEntity stringEntity = new StringEntity(jsonObjectSend.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                if (httpResponse != null) {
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

            // Any exception above leaves inputStream null, so a failed request returns an empty
            // string, which onPostExecute treats as a network problem.
            if (inputStream != null) {
                responseString = convertStreamToString(inputStream);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {

            // Back on the UI thread, the dialog is hidden first, whatever the outcome.
            hideDialog();

            if (!responseString.equals("")) {

                try {
                    JSONObject object = new JSONObject(responseString);

                    // A reply that has both "code" and "message" clears the saved mode and opens
                    // ModeActivity; the value of "code" itself is not checked.
                    if(object.has("code") && object.has("message")) {

                        SharedPreferences settings = getSharedPreferences("Mode", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.remove("mode");
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), ModeActivity.class);
                        startActivity(intent);
                        finish();

                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }

                    else if(logoutCheck.equalsIgnoreCase("logout")) {

                        SharedPreferences settings = getSharedPreferences("Mode", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.remove("mode");
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), ModeActivity.class);
                        startActivity(intent);
                        finish();

                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                } catch(JSONException jsonException) {
                    // A reply that is not valid JSON is only logged, and the screen stays as it
                    // is.
                    Log.e("Error", "JSONException");
                }
            } else {
                Log.e("Error","Internet problem");
            }
        }
    }
}

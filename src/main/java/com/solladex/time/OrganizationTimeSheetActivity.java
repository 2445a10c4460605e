/*
 * Runs one Android screen where an organization employee records today's timesheet: either a work
 * day, with start and end times, lunch, three break spinners and task rows, or a holiday with a
 * note. When online, CheckDateInfo pulls today's server record into a SharedPreferences file per
 * employee, then GetTimeStampRequest loads the organization's default schedule, and updateActivity
 * fills the form from the cached record or from those defaults. Every input change recomputes
 * worked minutes with getTotalTime and compares them with taskMinutes, the sum of the task rows,
 * to show either the remaining time or the justified state. Task rows are added and edited through
 * TaskDetailsActivity results and are kept as views plus two JSON maps that share the row id. The
 * finish button posts the record when online, or otherwise writes it to the cache and to the
 * PendingTimeSheet queue.
 */
package com.solladex.time;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.solladex.time.App.AppUtils;
import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.TimeSheetDetails;
import com.solladex.time.database.PendingTimeSheet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in the views and fields of this activity. The start and end text views hold
 * "HHhmm", the lunch view holds "HH:mm" and the spinners hold break minutes, so every total is
 * recomputed by parsing the views rather than read from stored numbers. Task rows exist both as
 * views in taskLayout and as JSON in two maps keyed by the same row id.
 */
public class OrganizationTimeSheetActivity extends AppCompatActivity {
    @BindView(R.id.dayStartLinearLayout)
    LinearLayout startTimeLinearLayout;
    @BindView(R.id.startTime)
    TextView startTimeTV;
    @BindView(R.id.lunchLinearLayout)
    LinearLayout lunchTimeLinearLayout;
    @BindView(R.id.lunchDuration)
    TextView lunchDurationTV;
    @BindView(R.id.dayEndLinearLayout)
    LinearLayout endTimeLinearLayout;
    @BindView(R.id.endTime)
    TextView endTimeTV;
    @BindView(R.id.breakNightLinearLayout)
    LinearLayout breakNightLinearLayout;
    @BindView(R.id.breakNight)
    Spinner breakNightTV;
    @BindView(R.id.breakAmLinearLayout)
    LinearLayout breakAmTimeLinearLayout;
    @BindView(R.id.breakAmDuration)
    Spinner breakAmDurationTV;
    @BindView(R.id.breakPmLinearLayout)
    LinearLayout breakPMTimeLinearLayout;
    @BindView(R.id.breakPmDuration)
    Spinner breakPmDurationTV;
    @BindView(R.id.taskTimeLinearLayout)
    LinearLayout taskTimeLinearLayout;
    @BindView(R.id.taskTimeLinearLayoutGreen)
    LinearLayout justifiedLinearLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.holiday)
    LinearLayout holidayLayout;
    @BindView(R.id.atWork)
    LinearLayout atWorkLayout;
    @BindView(R.id.note)
    EditText holidayNote;
    /**
     * The activity itself, used as the Context for SharedPreferences files, dialogs and time
     * pickers, including inside lambdas and the inner AsyncTask classes.
     */
    Context contextActivity = this;
    /**
     * Toolbar views, plus the message line of the progress dialog; each request sets
     * progressMessage before showDialog, so the same dialog can show either fetching or saving
     * text.
     */
    private TextView toolbarBackButton, toolbarFinishButton, toolbarTitle, progressMessage;
    @BindView(R.id.worktype)
    TextView workType;
    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    @BindView(R.id.addTaskButton)
    Button addTaskButton;
    @BindView(R.id.taskHeader)
    TextView taskHeader;
    @BindView(R.id.taskLayout)
    LinearLayout taskLayout;
    @BindView(R.id.totalTime)
    AppCompatTextView totalTime;
    @BindView(R.id.totalTaskTime)
    AppCompatTextView totalTaskTime;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The task row last tapped. onActivityResult replaces or removes this row, so a row tap must
     * have set it before a result arrives with clicked true or with a delete.
     */
    private LinearLayout selectedRow;
    /**
     * Adapters returned by populateSpinner for the three break spinners; the rest of the code
     * reads the spinners themselves.
     */
    private ArrayAdapter<String> breakAmAdap, breakPmAdap, breakNightAdap;
    /**
     * Task JSON per row, keyed by the row view id that addTaskMethod takes from rowCount. Each
     * entry holds only ids, comment, field type, hours and minutes, and these entries form
     * timeTableDetails in the uploaded record.
     */
    private HashMap<Integer, JSONObject> addTaskHashMap = new HashMap<>();
    /**
     * Uses the same keys as addTaskHashMap, but each entry also carries the display names and
     * isComment, so updateViewsTimeTable can rebuild rows from the cached record. The row click
     * handler reads ids from here. Both maps are always added to and removed from together.
     */
    private HashMap<Integer, JSONObject> addTaskHashMapCopy = new HashMap<>();
    /**
     * rowCount only grows and is the largest row id used. taskMinutes is the sum of task minutes;
     * the day counts as justified when it equals getTotalTime().
     */
    private int rowCount = 0, mode = 0, taskMinutes = 0;
    /**
     * Taken from the isPunchClock field of the server records in CheckDateInfo, where the last
     * record wins. When true, loadTimeSheet makes every input read-only for a cached day. It stays
     * false when the screen opens offline.
     */
    private boolean isPunchClock = false;
    /**
     * currentMode records which of the two layouts switchMode last showed, and it chooses the
     * offline save shape. date is today as yyyy-MM-dd and serves as the key for the cache, the
     * server query and the pending queue; it is cleared when the screen is left.
     */
    private String WORK_MODE = "workMode", HOLIDAY_MODE = "holidayMode", currentMode = WORK_MODE, date = "";
    /**
     * currentDayFlag true makes the form and the finish button editable. When it is false,
     * currentDayOnlyUpdateFlag governs a date already cached and currentDayOnlyLogFlag a new one,
     * and a true flag locks that case. clicked tells onActivityResult whether a result edits an
     * existing row or adds a new one.
     */
    private boolean clicked = false, currentDayFlag = true, currentDayOnlyLogFlag = true, currentDayOnlyUpdateFlag = true, isPunchClockFlag = false;
    /**
     * Read from a restored record whose punchCount is above zero, and written back unchanged into
     * every saved work record, whether online or offline.
     */
    private int punchCount = 0;
    /**
     * Local store of offline saves, one entry per key made of the employee id followed by the
     * yyyy-MM-dd date.
     */
    private PendingTimeSheet pendingTimeSheet;
    /**
     * One progress dialog, built in onCreate and reused by showDialog and hideDialog for every
     * request.
     */
    private Dialog pDialog;
    private ProgressBar progressBar;
    /**
     * Spinner labels from 0 to 60 minutes in steps of 5, padded with spaces for display. Every
     * reader trims the selected label before Integer.parseInt, so the padding never reaches the
     * numbers.
     */
    private ArrayList<String> minutes = new ArrayList<String>() {{
        add("      0       ");
        add("      5       ");
        add("      10      ");
        add("      15      ");
        add("      20      ");
        add("      25      ");
        add("      30      ");
        add("      35      ");
        add("      40      ");
        add("      45      ");
        add("      50      ");
        add("      55      ");
        add("      60      ");
    }};
    /**
     * Unpadded twins of the labels, in the same order, so indexOf on a stored minute value gives
     * the spinner position; for example "15" gives position 3.
     */
    private ArrayList<String> minutesCopy = new ArrayList<String>() {{
        add("0");
        add("5");
        add("10");
        add("15");
        add("20");
        add("25");
        add("30");
        add("35");
        add("40");
        add("45");
        add("50");
        add("55");
        add("60");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_timesheet);
        // Binding has to happen before any annotated view is used, because the spinner adapters
        // and the toolbar lookups below depend on it.
        ButterKnife.bind(this);
        // Each break spinner gets the padded minute labels, so position 0 always means 0 minutes.
        breakAmAdap = populateSpinner(breakAmDurationTV, minutes);
        breakPmAdap = populateSpinner(breakPmDurationTV, minutes);
        breakNightAdap = populateSpinner(breakNightTV, minutes);
        // Today's date as yyyy-MM-dd. It names the cached record, the server query, the
        // pending-queue key and the toolbar title, and it stays fixed while this screen is open.
        date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        pendingTimeSheet = new PendingTimeSheet(getApplicationContext());
        // The dialog is built here once, with no title and no cancel on outside touch, and its bar
        // and message views are looked up for reuse.
        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        progressBar = pDialog.findViewById(R.id.progress);
        progressMessage = pDialog.findViewById(R.id.message);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Date currentDate = Calendar.getInstance().getTime();
        // The date is formatted with a time suffix and then parsed back with the date-only
        // pattern. SimpleDateFormat.parse(String) stops after the pattern and ignores the rest, so
        // parsedDate is midnight today, and it is used only for its weekday.
        String dateNumeric = new SimpleDateFormat("yyyy-MM-dd,HH:mm aa").format(currentDate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            parsedDate = format.parse(dateNumeric);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" gives the full weekday name in the device locale, and the title keeps its first
        // three letters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        String dayOfWeek = dateFormat.format(parsedDate);
        //Setting Actionbar
        toolbarTitle = toolbar.findViewById(R.id.toolbarText);
        toolbarBackButton = toolbar.findViewById(R.id.toolbarBack);
        toolbarFinishButton = toolbar.findViewById(R.id.toolbarFinish);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The title shows the employee name on the first line, and the short weekday plus
        // getTitleDate's month, day and year on the second. For any language other than English,
        // French or Spanish, getTitleDate returns an empty string, which leaves only the weekday.
        toolbarTitle.setText(getUserName() + "\n" + dayOfWeek.substring(0, 3) + ", " + getTitleDate(this.date));
        // Back clears date and returns to ValidationTSmodeActivity without saving anything.
        toolbarBackButton.setOnClickListener(view -> {
            this.date = "";
            startActivity(new Intent(getApplicationContext(), ValidationTSmodeActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        });
        // When online, the record goes to the server through one of two tasks. When offline, the
        // same JSON is built here and stored both in the per-employee cache and in the pending
        // queue before the screen is left.
        toolbarFinishButton.setOnClickListener(view -> {
            if (isNetworkAvailable()) {
                // The choice between the work and holiday upload compares the displayed work type
                // text with the at-work string, not currentMode, so the label and the mode have to
                // stay in step through the work type dialog.
                if (workType.getText().toString().trim().equals(getResources().getString(R.string.timesheet_atwork)))
                    new SaveTimeTableRequest().execute();
                else
                    new SaveHolidayData().execute();
            } else {
                String employeeId = "";
                if (currentMode.equals(WORK_MODE)) {
                    JSONArray timetableDetails = new JSONArray();
                    JSONArray timetableDetailsCopy = new JSONArray();
                    // Row ids run from 1 to rowCount, with gaps where rows were deleted. Walking
                    // them in order skips the gaps and keeps the rows in the order they were
                    // added. Two arrays are built because the cache needs names and the upload
                    // needs only ids.
                    for (int i = 1; i <= rowCount; i++) {
                        if (addTaskHashMap.containsKey(i))
                            timetableDetails.put(addTaskHashMap.get(i));
                    }
                    for (int i = 1; i <= rowCount; i++) {
                        if (addTaskHashMapCopy.containsKey(i))
                            timetableDetailsCopy.put(addTaskHashMapCopy.get(i));
                    }
                    // jsonObject is the upload shape, which carries isJustified and total.
                    // jsonObjectCopy is the cache shape that updateViewsTimeTable can read back,
                    // with names in its rows.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectCopy = new JSONObject();
                    try {
                        employeeId = new JSONObject(getOrganizationEmployee()).getString("_id");
                        // Reusing the cached timeTableId ties this save to the record already
                        // known for the date; a new date has no id.
                        if (checkIfDateExist()) {
                            JSONObject dateObject = new JSONObject(getDateData(date));
                            if (dateObject.has("timeTableId")) {
                                String timeSheetId = dateObject.getString("timeTableId");
                                jsonObject.put("timeTableId", timeSheetId);
                                jsonObjectCopy.put("timeTableId", timeSheetId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        boolean isJustified = false;
                        if (taskMinutes == getTotalTime()) {
                            isJustified = true;
                        }
                        jsonObject.put("date", date);
                        jsonObject.put("employeeId", employeeId);
                        // Removing "h" turns "08h30" into "0830", which parses to 830, the HHMM
                        // integer form the server and updateViewsTimeTable use; "00h00" parses to
                        // 0.
                        if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0)
                            jsonObject.put("startHour", 0);
                        else
                            jsonObject.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                        if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0)
                            jsonObject.put("endHour", 0);
                        else
                            jsonObject.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                        // Lunch text "01:30" splits into lunchHours 1 and lunchMinutes 30.
                        jsonObject.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                        jsonObject.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                        // Spinner labels are trimmed to plain minute counts; for example "      15
                        // " becomes 15.
                        jsonObject.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                        jsonObject.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                        jsonObject.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                        jsonObject.put("punchCount", punchCount);
                        jsonObject.put("isJustified", isJustified);
                        // total is the worked time as text, for example "07H30" for 450 minutes.
                        jsonObject.put("total", convertDurationIntoHours(getTotalTime()));
                        jsonObject.put("type", "work");
                        jsonObject.put("timeTableDetails", timetableDetails);
                        jsonObjectCopy.put("date", date);
                        jsonObjectCopy.put("employeeId", employeeId);
                        if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0)
                            jsonObjectCopy.put("startHour", 0);
                        else
                            jsonObjectCopy.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                        if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0)
                            jsonObjectCopy.put("endHour", 0);
                        else
                            jsonObjectCopy.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                        jsonObjectCopy.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                        jsonObjectCopy.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                        jsonObjectCopy.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                        jsonObjectCopy.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                        jsonObjectCopy.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                        jsonObjectCopy.put("punchCount", punchCount);
                        jsonObjectCopy.put("type", "work");
                        jsonObjectCopy.put("timeTableDetails", timetableDetailsCopy);
                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                    }
                    // Cached under the employee id and date, so reopening this date offline
                    // restores the form through loadTimeSheet.
                    saveTimeSheet(employeeId, date, jsonObjectCopy.toString());
                    // One pending entry per employee and date on this shared device; saving again
                    // replaces it.
                    if (pendingTimeSheet.checkDate(employeeId + date)) {
                        pendingTimeSheet.updateDate(employeeId + date, jsonObject.toString());
                    } else {
                        pendingTimeSheet.addTimeSheet(employeeId + date, jsonObject.toString());
                    }
                } else {
                    // The holiday shape holds only the date, the employee id, the trimmed note and
                    // the type, plus the cached timeTableId when the date already has a record.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        employeeId = new JSONObject(getOrganizationEmployee()).getString("_id");
                        if (checkIfDateExist()) {
                            // A cached entry without timeTableId makes getString throw; the catch
                            // leaves the id out and the save goes on.
                            jsonObject.put("timeTableId", new JSONObject(getDateData(date)).getString("timeTableId"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonObject.put("date", date);
                        jsonObject.put("employeeId", employeeId);
                        jsonObject.put("note", holidayNote.getText().toString().trim());
                        jsonObject.put("type", "holiday");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The holiday is cached and queued under the same key scheme as the work
                    // shape, so a later reload or queue flush finds it.
                    saveTimeSheet(employeeId, date, jsonObject.toString());
                    if (pendingTimeSheet.checkDate(employeeId + date)) {
                        pendingTimeSheet.updateDate(employeeId + date, jsonObject.toString());
                    } else {
                        pendingTimeSheet.addTimeSheet(employeeId + date, jsonObject.toString());
                    }
                }
                // The success message and the navigation run for both shapes, straight after the
                // local writes.
                Toast.makeText(getApplicationContext(), "TimeSheet added successfully", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), ValidationTSmodeActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });
        // When online, CheckDateInfo first refreshes the cache for today and then chains to
        // GetTimeStampRequest, which ends in updateActivity. When offline, updateActivity reads
        // whatever is already cached.
        if (isNetworkAvailable())
            new CheckDateInfo().execute();
        else
            updateActivity();
        // clicked false makes onActivityResult append a new row. remainingTime is worked minutes
        // minus task minutes; for example 480 - 300 = 180 is sent as "03h00", and a negative
        // difference is sent as "00h00".
        addTaskButton.setOnClickListener(view -> {
            clicked = false;
            Intent intent = new Intent(getApplicationContext(), TaskDetailsActivity.class);
            intent.putExtra("clicked", "false");
            intent.putExtra("remainingTime", convertDurationIntoStrings(getTotalTime() - taskMinutes));
            intent.putExtra("parentActivity", "OrganizationTimeSheetActivity");
            intent.putExtra("languagePreference", getIntent().getStringExtra("languagePreference"));
            startActivityForResult(intent, 1);
        });
        // A fresh dialog is built on each tap. mode 0 means at work and mode 1 means holiday, and
        // the radio buttons start out matching the current mode.
        workType.setOnClickListener(view -> {
            Dialog dialogfragmentWorkType = new Dialog(contextActivity);
            dialogfragmentWorkType.setCanceledOnTouchOutside(false);
            dialogfragmentWorkType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogfragmentWorkType.setContentView(R.layout.fragment_work_type);
            dialogfragmentWorkType.setTitle("");
            RadioGroup radiogroup = dialogfragmentWorkType.findViewById(R.id.currentModeRadioGroup);
            RadioButton atWorkRadioButton = radiogroup.findViewById(R.id.atWorkRadioButton);
            RadioButton holidayRadioButton = radiogroup.findViewById(R.id.holidayRadioButton);
            TextView yesBtn = dialogfragmentWorkType.findViewById(R.id.acceptButtonDilaog);
            TextView noBtn = dialogfragmentWorkType.findViewById(R.id.cancelButtonDialog);
            if (mode == 0) {
                holidayRadioButton.setChecked(false);
                atWorkRadioButton.setChecked(true);
            } else {
                holidayRadioButton.setChecked(true);
                atWorkRadioButton.setChecked(false);
            }
            // Each radio click writes mode at once and unchecks the other button by hand. Cancel
            // only dismisses the dialog, so mode keeps the last click while the layout stays as it
            // was.
            atWorkRadioButton.setOnClickListener(v -> {
                mode = 0;
                holidayRadioButton.setChecked(false);
            });
            holidayRadioButton.setOnClickListener(v -> {
                mode = 1;
                atWorkRadioButton.setChecked(false);
            });
            noBtn.setOnClickListener(v -> dialogfragmentWorkType.dismiss());
            // Confirm sets the work type label and swaps the layouts through switchMode; the
            // finish button later reads that label.
            yesBtn.setOnClickListener(v -> {
                if (mode == -1) {
                    dialogfragmentWorkType.show();
                    Toast.makeText(getApplicationContext(), "Please select an option", Toast.LENGTH_SHORT).show();
                } else if (mode == 0) {
                    workType.setText(getResources().getString(R.string.timesheet_atwork));
                    switchMode(WORK_MODE);
                    dialogfragmentWorkType.dismiss();
                } else if (mode == 1) {
                    workType.setText(getResources().getString(R.string.timesheet_holiday));
                    switchMode(HOLIDAY_MODE);
                    dialogfragmentWorkType.dismiss();
                }
            });
            dialogfragmentWorkType.show();
        });
        lunchDurationTV.setOnClickListener(view -> {
            // The 24-hour time picker serves as a duration picker. The chosen hour and minute
            // become zero-padded "HH:mm", for example 1 and 5 give "01:05", which is the format
            // getTotalTime and the save code split on ":".
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String hour = "";
                if (setHour < 10) {
                    hour = "0" + setHour;
                } else {
                    hour = "" + setHour;
                }
                hour = hour + ":";
                if (setMinute < 10) {
                    hour = hour + "0" + setMinute;
                } else {
                    hour = hour + setMinute;
                }
                lunchDurationTV.setText(hour);
                // After any input change the same refresh runs. When task minutes equal worked
                // minutes, the justified layout replaces the remaining-time layout; otherwise the
                // remaining time is shown. The total is rewritten either way.
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                totalTime.setText(convertDurationIntoStrings(getTotalTime()));
            };
            // The picker opens on the current lunch value, so the view must already hold "HH:mm"
            // text, as set by the layout or by updateViews.
            int startHour = Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]);
            int startMin = Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, startHour, startMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
        // The break spinner listeners only refresh the totals. They run whenever the selection
        // changes, including changes made in code through setSelection, as in updateViews and when
        // the end time falls before 18h.
        breakAmDurationTV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                totalTime.setText(convertDurationIntoStrings(getTotalTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        breakPmDurationTV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                totalTime.setText(convertDurationIntoStrings(getTotalTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        breakNightTV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                totalTime.setText(convertDurationIntoStrings(getTotalTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Tapping anywhere in the lunch row opens the same picker as tapping the lunch text.
        lunchTimeLinearLayout.setOnClickListener(view -> {
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String hour = "";
                if (setHour < 10) {
                    hour = "0" + setHour;
                } else {
                    hour = "" + setHour;
                }
                hour = hour + ":";
                if (setMinute < 10) {
                    hour = hour + "0" + setMinute;
                } else {
                    hour = hour + setMinute;
                }
                lunchDurationTV.setText(hour);
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                totalTime.setText(convertDurationIntoStrings(getTotalTime()));
            };
            int startHour = Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]);
            int startMin = Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, startHour, startMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
        // The surrounding rows pass taps on to their spinner, so tapping anywhere in the row opens
        // the dropdown.
        breakAmTimeLinearLayout.setOnClickListener(view -> {
            breakAmDurationTV.performClick();
        });
        breakPMTimeLinearLayout.setOnClickListener(view -> {
            breakPmDurationTV.performClick();
        });
        breakNightLinearLayout.setOnClickListener(view -> {
            breakNightTV.performClick();
        });
        startTimeLinearLayout.setOnClickListener(view -> {
            // Both times are compared as minutes since midnight, read from the current views. For
            // example, end "17h00" is 1020 and a chosen start of 18:00 is 1080, so a snackbar is
            // shown and the start text is left unchanged. Equal times are accepted.
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String endHour = endTimeTV.getText().toString().trim();
                String startHour = "";
                String endHourPart[] = endHour.split("h");
                int endHourTime = (Integer.parseInt(endHourPart[0].trim()) * 60) + Integer.parseInt(endHourPart[1].trim());
                int startHourTime = (setHour * 60) + setMinute;
                if (endHourTime < startHourTime) {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.starttimehigherthanendtime), Snackbar.LENGTH_SHORT);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                } else {
                    // The start text is written as "HHhmm", for example 8 and 5 give "08h05",
                    // which is the format getTotalTime splits on "h" and the save code strips of
                    // "h".
                    if (setHour < 10) {
                        startHour = "0" + setHour + "h";
                    } else {
                        startHour = "" + setHour + "h";
                    }
                    if (setMinute < 10) {
                        startHour = startHour + "0" + setMinute;
                    } else {
                        startHour = startHour + setMinute;
                    }
                    startTimeTV.setText(startHour);
                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }
                    totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                }
            };
            // The picker opens on the current start time, split from its "HHhmm" text.
            int startHour = Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[0]);
            int startMin = Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, startHour, startMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
        endTimeLinearLayout.setOnClickListener(view -> {
            // The end picker mirrors the start picker. A chosen end earlier than the current
            // start, for example 07:00 (420) against "08h00" (480), is refused with a snackbar.
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String startHour = startTimeTV.getText().toString().trim();
                String startHourPart[] = startHour.split("h");
                int startHourTime = (Integer.parseInt(startHourPart[0].trim()) * 60) + Integer.parseInt(startHourPart[1].trim());
                int endHourTime = (setHour * 60) + setMinute;
                String endHour = "";
                if (endHourTime < startHourTime) {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.endtimelowerthanstarttime), Snackbar.LENGTH_SHORT);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                } else {
                    if (setHour < 10) {
                        endHour = "0" + setHour + "h";
                    } else {
                        endHour = "" + setHour + "h";
                    }
                    if (setMinute < 10) {
                        endHour = endHour + "0" + setMinute;
                    } else {
                        endHour = endHour + setMinute;
                    }
                    endTimeTV.setText(endHour);
                    // An end before 18:00, that is an hour below 18, forces the night break to 0
                    // minutes and disables its spinner and row, so getTotalTime subtracts nothing
                    // for it. An end at 18:00 or later enables them again without changing the
                    // value.
                    if (setHour < 18) {
                        breakNightTV.setSelection(0, true);
                        totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                        breakNightTV.setEnabled(false);
                        breakNightTV.setSelection(0, true);
                        breakNightLinearLayout.setEnabled(false);
                        if (taskMinutes == getTotalTime()) {
                            taskTimeLinearLayout.setVisibility(View.GONE);
                            justifiedLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            taskTimeLinearLayout.setVisibility(View.VISIBLE);
                            justifiedLinearLayout.setVisibility(View.GONE);
                            totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                        }
                    } else {
                        breakNightTV.setEnabled(true);
                        breakNightLinearLayout.setEnabled(true);
                        if (taskMinutes == getTotalTime()) {
                            taskTimeLinearLayout.setVisibility(View.GONE);
                            justifiedLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            taskTimeLinearLayout.setVisibility(View.VISIBLE);
                            justifiedLinearLayout.setVisibility(View.GONE);
                            totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                        }
                    }
                    totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                }
            };
            int endHour = Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[0]);
            int endMin = Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, endHour, endMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
        // Tapping the start text itself runs the same picker and checks as tapping its row.
        startTimeTV.setOnClickListener(view -> {
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String endHour = endTimeTV.getText().toString().trim();
                String startHour = "";
                String endHourPart[] = endHour.split("h");
                int endHourTime = (Integer.parseInt(endHourPart[0].trim()) * 60) + Integer.parseInt(endHourPart[1].trim());
                int startHourTime = (setHour * 60) + setMinute;
                if (endHourTime < startHourTime) {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.starttimehigherthanendtime), Snackbar.LENGTH_SHORT);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                } else {
                    if (setHour < 10) {
                        startHour = "0" + setHour + "h";
                    } else {
                        startHour = "" + setHour + "h";
                    }
                    if (setMinute < 10) {
                        startHour = startHour + "0" + setMinute;
                    } else {
                        startHour = startHour + setMinute;
                    }
                    startTimeTV.setText(startHour);
                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }
                    totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                }
            };
            int startHour = Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[0]);
            int startMin = Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, startHour, startMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
        // Tapping the end text itself runs the same picker, checks and night-break rule as tapping
        // its row.
        endTimeTV.setOnClickListener(view -> {
            TimePickerDialog.OnTimeSetListener listener = (timePicker, setHour, setMinute) -> {
                String startHour = startTimeTV.getText().toString().trim();
                String startHourPart[] = startHour.split("h");
                int startHourTime = (Integer.parseInt(startHourPart[0].trim()) * 60) + Integer.parseInt(startHourPart[1].trim());
                int endHourTime = (setHour * 60) + setMinute;
                String endHour = "";
                if (endHourTime < startHourTime) {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.endtimelowerthanstarttime), Snackbar.LENGTH_SHORT);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                } else {
                    if (setHour < 10) {
                        endHour = "0" + setHour + "h";
                    } else {
                        endHour = "" + setHour + "h";
                    }
                    if (setMinute < 10) {
                        endHour = endHour + "0" + setMinute;
                    } else {
                        endHour = endHour + setMinute;
                    }
                    endTimeTV.setText(endHour);
                    if (setHour < 18) {
                        breakNightTV.setSelection(0, true);
                        totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                        breakNightTV.setEnabled(false);
                        breakNightTV.setSelection(0, true);
                        breakNightLinearLayout.setEnabled(false);
                        if (taskMinutes == getTotalTime()) {
                            taskTimeLinearLayout.setVisibility(View.GONE);
                            justifiedLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            taskTimeLinearLayout.setVisibility(View.VISIBLE);
                            justifiedLinearLayout.setVisibility(View.GONE);
                            totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                        }
                    } else {
                        breakNightTV.setEnabled(true);
                        breakNightLinearLayout.setEnabled(true);
                        if (taskMinutes == getTotalTime()) {
                            taskTimeLinearLayout.setVisibility(View.GONE);
                            justifiedLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            taskTimeLinearLayout.setVisibility(View.VISIBLE);
                            justifiedLinearLayout.setVisibility(View.GONE);
                            totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                        }
                    }
                    totalTime.setText(convertDurationIntoStrings(getTotalTime()));
                }
            };
            int endHour = Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[0]);
            int endMin = Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[1]);
            TimePickerDialog dialog = new TimePickerDialog(contextActivity,
                    R.style.MyTimePickerDialogStyle, listener, endHour, endMin, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("");
            dialog.show();
        });
    }

    /**
     * Joins firstName and lastName from the cached employee JSON; if either key is missing, the
     * name comes back empty.
     */
    private String getUserName() {
        JSONObject organizationEmployee = null;
        String employeeName = "";
        try {
            organizationEmployee = new JSONObject(getOrganizationEmployee());
            employeeName = organizationEmployee.getString("firstName") + " " +
                    organizationEmployee.getString("lastName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return employeeName;
    }

    /**
     * Fills the form in priority order: first the cached record for today, otherwise the
     * organization defaults already stored, fetching them only when none are stored and the device
     * is online. GetTimeStampRequest calls this method again after storing the defaults; by then
     * getTimeSheetDetails is not null, so the chain stops.
     */
    private void updateActivity() {
        JSONObject organizationEmployee = null;
        try {
            organizationEmployee = new JSONObject(getOrganizationEmployee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // loadTimeSheet also sets which inputs are editable, both when it finds a record and
            // when it does not.
            if (!loadTimeSheet(organizationEmployee.getString("_id"), date)) {
                if (isNetworkAvailable()) {
                    if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() == null) {
                        // The progress dialog stays up on this path; GetTimeStampRequest hides it
                        // in onPostExecute.
                        new GetTimeStampRequest().execute();
                    } else {
                        hideDialog();
                        if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null)
                            updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                    }
                } else {
                    hideDialog();
                    if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null)
                        updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                }
            } else
                hideDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The finish button ignores enabled. It is on when currentDayFlag is true; otherwise
     * currentDayOnlyUpdateFlag governs it for a cached date and currentDayOnlyLogFlag for a new
     * one. The work type is locked once the date has a cached record, so a saved day cannot switch
     * between work and holiday.
     */
    private void turn_On_Off(boolean enabled) {
        if (checkIfDateExist()) {
            if (currentDayFlag)
                toolbarFinishButton.setEnabled(true);
            else
                toolbarFinishButton.setEnabled(!currentDayOnlyUpdateFlag);
        } else {
            if (currentDayFlag)
                toolbarFinishButton.setEnabled(true);
            else
                toolbarFinishButton.setEnabled(!currentDayOnlyLogFlag);
        }
        if (checkIfDateExist()) {
            workType.setEnabled(false);
        } else
            workType.setEnabled(enabled);
        startTimeTV.setEnabled(enabled);
        startTimeLinearLayout.setEnabled(enabled);
        lunchTimeLinearLayout.setEnabled(enabled);
        lunchDurationTV.setEnabled(enabled);
        endTimeTV.setEnabled(enabled);
        endTimeLinearLayout.setEnabled(enabled);
        breakAmDurationTV.setEnabled(enabled);
        breakAmTimeLinearLayout.setEnabled(enabled);
        breakPmDurationTV.setEnabled(enabled);
        breakPMTimeLinearLayout.setEnabled(enabled);
        breakNightTV.setEnabled(enabled);
        // getChildAt(0) is the view showing the spinner's selected item, and it does not exist
        // until the spinner is laid out; the try keeps that case from stopping the method.
        try {
            ((TextView) breakNightTV.getChildAt(0)).setTextColor(getResources().getColor(R.color.md_grey_800));
            ((TextView) breakPmDurationTV.getChildAt(0)).setTextColor(getResources().getColor(R.color.md_grey_800));
            ((TextView) breakAmDurationTV.getChildAt(0)).setTextColor(getResources().getColor(R.color.md_grey_800));
        } catch (Exception e) {
            Log.e("", "turn_On_Off: " + e.getMessage());
        }
        breakNightLinearLayout.setEnabled(enabled);
        holidayNote.setEnabled(enabled);
    }

    /**
     * Uses one SharedPreferences file per employee id, with one string per date key. putString
     * replaces an existing day, and apply writes in the background.
     */
    protected void saveTimeSheet(String employeeId, String date, String data) {
        SharedPreferences preferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(date, data); // Storing string
        editor.apply();
    }

    /**
     * Returns whether today has a cached record. When it does, the form is filled from it and the
     * inputs are enabled according to the flags, except that a punch clock day is always
     * read-only. When it does not, editability follows currentDayFlag or currentDayOnlyLogFlag. A
     * malformed record throws JSONException to the caller.
     */
    protected boolean loadTimeSheet(String employeeId, String date) throws JSONException {
        SharedPreferences preferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        if (preferences.contains(date)) {
            String record = preferences.getString(date, null);
            updateViewsTimeTable(new JSONObject(record));
            if (isPunchClock) {
                if (currentDayFlag)
                    turn_On_Off(false);
                else {
                    if (currentDayOnlyUpdateFlag)
                        turn_On_Off(false);
                    else
                        turn_On_Off(false);
                }
            } else {
                if (currentDayFlag)
                    turn_On_Off(true);
                else
                    turn_On_Off(!currentDayOnlyUpdateFlag);
            }
            return true;
        } else {
            if (currentDayFlag)
                turn_On_Off(true);
            else
                turn_On_Off(!currentDayOnlyLogFlag);
            return false;
        }
    }

    /**
     * Looks up the date field, not a parameter, in the current employee's file; the employee id
     * comes from getOrganizationEmployee on every call.
     */
    private boolean checkIfDateExist() {
        JSONObject organizationEmployee = null;
        try {
            organizationEmployee = new JSONObject(getOrganizationEmployee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String employeeId = "";
        try {
            employeeId = organizationEmployee.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        return preferences.contains(date);
    }

    /**
     * Returns the cached JSON text for the given date, or an empty string when nothing is stored
     * for it.
     */
    private String getDateData(String date) {
        JSONObject organizationEmployee = null;
        try {
            organizationEmployee = new JSONObject(getOrganizationEmployee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String employeeId = "";
        try {
            employeeId = organizationEmployee.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        if (preferences.contains(date)) {
            return preferences.getString(date, null);
        }
        return "";
    }

    /**
     * Makes two lookups: the organization id from the app's stored organization info, then the
     * "employee" JSON stored in a preferences file named by that id. It returns an empty string
     * when that key is missing; callers then fail to parse it and catch the error.
     */
    private String getOrganizationEmployee() {
        JSONObject organizationInfo = null;
        try {
            organizationInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getOrganizationEmployee().getOrganizationInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String organizationId = "";
        try {
            organizationId = organizationInfo.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = contextActivity.getSharedPreferences(organizationId, Context.MODE_PRIVATE);
        if (preferences.contains("employee")) {
            return preferences.getString("employee", null);
        }
        return "";
    }

    /**
     * Removes the cached record for a date from the current employee's file; nothing is written
     * when the record is absent.
     */
    private void removeDateData(String date) {
        JSONObject organizationEmployee = null;
        try {
            organizationEmployee = new JSONObject(getOrganizationEmployee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String employeeId = "";
        try {
            employeeId = organizationEmployee.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains(date)) {
            editor.remove(date);
            editor.apply();
        }
    }

    /**
     * Builds "Month DD, YYYY" from "yyyy-MM-dd" by indexing the month part minus one; for example
     * month "03" picks index 2, which is "March" in English. Only English, French and Spanish are
     * handled, and any other device language returns an empty string.
     */
    public String getTitleDate(String dateTime) {
        String months[] = {"January", "February", "March", "April",
                "May", "June", "July", "August", "September",
                "October", "November", "December"};
        String monthsFrench[] = {"Janvier", "Fevrier", "mars", "Avril",
                "Mai", "Juin", "Juillet", "Aout", "septembre",
                "octobre", "novembre", "decembre"};
        String monthsSpanish[] = {"Enero", "febrero", "Marzo", "Abril",
                "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
                "Octubre", "Noviembre", "Diciembre"};
        String dateParts[] = dateTime.split("-");
        String titleDate = "";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            titleDate = months[Integer.parseInt(dateParts[1]) - 1] + " " + dateParts[2] + ", " + dateParts[0];
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            titleDate = monthsFrench[Integer.parseInt(dateParts[1]) - 1] + " " + dateParts[2] + ", "
                    + dateParts[0];
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            titleDate = monthsSpanish[Integer.parseInt(dateParts[1]) - 1] + " " + dateParts[2] + ", "
                    + dateParts[0];
        }
        return titleDate;
    }

    /**
     * Turns "HH:mm" into minutes; for example "01:30" gives 90 and "1:5" gives 65. Both parts are
     * trimmed, and a string without ":" fails on the second index.
     */
    public int parseDuration(String time) {
        String taskDurationPart[] = time.split(":");
        return (Integer.parseInt(taskDurationPart[0].trim()) * 60) + Integer.parseInt(taskDurationPart[1].trim());
    }

    /**
     * Worked minutes are end minus start, minus lunch, minus the three selected breaks, plus the
     * configured length of each paid break the day is long enough for. For example, 08h00 to 17h00
     * is 540, lunch 01:00 leaves 480, and breaks of 15, 15 and 0 leave 450. Every parse reads the
     * views, so they must hold "HHhmm", "HH:mm" and numeric spinner labels.
     */
    public int getTotalTime() {
        int endHours = 0;
        String endTime = "";
        endTime = endTimeTV.getText().toString().trim().toLowerCase();
        String endTimeParts[] = endTime.split("h");
        endHours = (Integer.parseInt(endTimeParts[0]) * 60) + 0;
        endHours = endHours + Integer.parseInt(endTimeParts[1]);
        int startHours = 0;
        String startTime = startTimeTV.getText().toString().trim().toLowerCase();
        String startTimeParts[] = startTime.split("h");
        startHours = (Integer.parseInt(startTimeParts[0]) * 60) + Integer.parseInt(startTimeParts[1]);
        endHours = endHours - startHours;
        String lunch = lunchDurationTV.getText().toString().trim();
        String lunchPart[] = lunch.split(":");
        int lunchHour = (Integer.parseInt(lunchPart[0]) * 60) + Integer.parseInt(lunchPart[1]);
        endHours = endHours - lunchHour;
        // The spinner labels contain no "h", so split("h") leaves each label whole and the trim
        // gives the minute count.
        endHours = endHours - (Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim().split("h")[0].trim()));
        endHours = endHours - (Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim().split("h")[0].trim()));
        endHours = endHours - (Integer.parseInt(breakNightTV.getSelectedItem().toString().trim().split("h")[0].trim()));
        // With no stored organization settings, no paid break is added back.
        if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null) {
            TimeSheetDetails timeSheetDetails = MyApplication.getInstance().getPrefManager().getTimeSheetDetails();
            int paidBreaksTime = 0;
            // The AM break is paid back when the adjusted minutes reach its threshold; for example
            // a threshold of "2:0" is 120, so 450 minutes qualifies. The configured AM length is
            // added, not the spinner value.
            if (timeSheetDetails.isBreakAmPaid()) {
                if (endHours >= convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes())) {
                    paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakAMduration());
                }
            }
            // The PM threshold is cumulative. When the AM break is also paid, the day must reach
            // the AM plus PM thresholds, for example 120 + 120 = 240 minutes, before the PM length
            // is added.
            if (timeSheetDetails.isBreakPmPaid()) {
                if (timeSheetDetails.isBreakAmPaid()) {
                    if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) +
                            convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes()))) {
                        paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakPMduration());
                    }
                } else {
                    if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()))) {
                        paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakPMduration());
                    }
                }
            }
            // The night threshold adds the thresholds of whichever earlier breaks are paid, across
            // the four cases below; for example, with all three paid at 120, 120 and 180 the day
            // needs 420 minutes. Each comparison uses the total before any paid time is added.
            if (timeSheetDetails.isBreakNightPaid()) {
                if (timeSheetDetails.isBreakPmPaid()) {
                    if (timeSheetDetails.isBreakAmPaid()) {
                        if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) +
                                convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes()) +
                                convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes()))) {
                            paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    } else {
                        if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) +
                                convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes()))) {
                            paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakNightDuration());

                        }
                    }
                } else {
                    if (timeSheetDetails.isBreakAmPaid()) {
                        if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes()) +
                                convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes()))) {
                            paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    } else {
                        if (endHours >= (convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes()))) {
                            paidBreaksTime = paidBreaksTime + Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    }
                }
            }
            // All qualifying paid lengths are added together after the checks, so one paid break
            // never helps another reach its threshold.
            endHours = endHours + paidBreaksTime;
        }
        return endHours;
    }

    /**
     * Converts minutes to "HHhmm": 450 gives "07h30" and 605 gives "10h05". Negatives come out as
     * "00h00" because Java integer division truncates toward zero: -30 gives hours 0 and minutes
     * -30, -90 gives hours -1 and minutes -30, and each negative part prints as "00".
     */
    private String convertDurationIntoStrings(int totalMinutes) {
        String formattedData = "";
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours < 0) {
            formattedData = "00h";
        } else if (hours < 10 && hours >= 0) {
            formattedData = "0" + hours + "h";
        } else {
            formattedData = hours + "h";
        }
        if (minutes < 0) {
            formattedData = formattedData + "00";
        } else if (minutes < 10 && minutes >= 0) {
            formattedData = formattedData + "0" + minutes;
        } else {
            formattedData = formattedData + minutes;
        }
        return formattedData;
    }

    /**
     * Works like convertDurationIntoStrings but with an upper-case "H", so 450 gives "07H30". It
     * is used only for the total field of uploaded work records.
     */
    private String convertDurationIntoHours(int totalMinutes) {
        String formattedData = "";
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours < 0) {
            formattedData = "00H";
        } else if (hours < 10 && hours >= 0) {
            formattedData = "0" + hours + "H";
        } else {
            formattedData = hours + "H";
        }
        if (minutes < 0) {
            formattedData = formattedData + "00";
        } else if (minutes < 10 && minutes >= 0) {
            formattedData = formattedData + "0" + minutes;
        } else {
            formattedData = formattedData + minutes;
        }
        return formattedData;
    }

    /**
     * Accepts "HHhmm" or "H:M" text and returns minutes; for example "07h30" gives 450 and "2:0"
     * gives 120. Text with neither separator, such as an empty string, gives 0. "h" is checked
     * first.
     */
    private int convertDurationIntoInt(String duration) {
        String stringDuration[] = new String[0];
        int totalMinutes = 0;
        if (duration.contains("h")) {
            stringDuration = duration.split("h");
            totalMinutes = Integer.parseInt(stringDuration[0]) * 60;
            totalMinutes = totalMinutes + Integer.parseInt(stringDuration[1]);
        } else if (duration.contains(":")) {
            stringDuration = duration.split(":");
            totalMinutes = Integer.parseInt(stringDuration[0]) * 60;
            totalMinutes = totalMinutes + Integer.parseInt(stringDuration[1]);
        }
        return totalMinutes;
    }

    /**
     * Shows the shared dialog only when it is not already up; any exception from show is caught
     * and printed.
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
     * Hides the bar and dismisses the shared dialog when it is showing; an exception from dismiss
     * is printed, not thrown.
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
     * Uses the dropdown item layout for both the closed spinner and its list, attaches the adapter
     * and returns it to the caller.
     */
    protected ArrayAdapter<String> populateSpinner(Spinner spinner, ArrayList<String> listItems) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listItems);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        return dataAdapter;
    }

    /**
     * Shows the layout for the new mode and hides the other, and asking for the current mode
     * changes nothing. Because currentMode starts as work mode, a first switch to work leaves the
     * layout's initial visibility as it is.
     */
    public void switchMode(String mode) {
        if (currentMode.equals(mode)) {
            currentMode = mode;
        } else if (mode.equals(HOLIDAY_MODE)) {
            holidayLayout.setVisibility(View.VISIBLE);
            atWorkLayout.setVisibility(View.GONE);
            currentMode = mode;
        } else if (mode.equals(WORK_MODE)) {
            atWorkLayout.setVisibility(View.VISIBLE);
            holidayLayout.setVisibility(View.GONE);
            currentMode = mode;
        }
    }

    /**
     * Appends one task row. rowCount is increased and used as both the view id and the key in both
     * maps, so ids start at 1 and are never reused. clickInOut decides whether the row reacts to
     * taps. hourAndMinutes must be "H:M" text; it fills the duration view and is split into hours
     * and minutes for the JSON.
     */
    public void addTaskMethod(final String pName, String pId, final String aName, String aId, final String tName, String tId, final String sTname, String sTId, String fName, String fId, String fType, String isComment, String comment, String hourAndMinutes, final boolean clickInOut) {
        rowCount++;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.dynamic_row, null);
        addView.setId(rowCount);
        addView.setClickable(clickInOut);
        addView.setEnabled(clickInOut);
        AppCompatImageView descriptionIV = addView.findViewById(R.id.description);
        final TextView projectNameTV = addView.findViewById(R.id.projectNameDR);
        final TextView activityTV = addView.findViewById(R.id.activityDR);
        final TextView taskSubTaskTV = addView.findViewById(R.id.tasksSubtasksDR);
        final TextView durationTV = addView.findViewById(R.id.durationDR);
        durationTV.setText(hourAndMinutes);
        projectNameTV.setText(pName);
        if (aName.equalsIgnoreCase("")) {
            activityTV.setVisibility(View.GONE);
        } else {
            activityTV.setText(aName);
        }
        // The task and subtask text tells the row click handler which parts exist: a task alone
        // gets a trailing space, a subtask alone gets a leading space, and when both exist they
        // are trimmed and joined by ", ".
        if (tName.equalsIgnoreCase("") && sTname.equalsIgnoreCase("")) {
            taskSubTaskTV.setVisibility(View.GONE);
        } else {
            if (tName.equalsIgnoreCase("")) {
                taskSubTaskTV.setText(" " + sTname);
            } else {
                if (sTname.equalsIgnoreCase("")) {
                    taskSubTaskTV.setText(tName + " ");
                } else {
                    taskSubTaskTV.setText(tName.trim() + ", " + sTname.trim());
                }
            }
        }
        if (isComment.equalsIgnoreCase("true")) {
            descriptionIV.setVisibility(View.VISIBLE);
        } else {
            descriptionIV.setVisibility(View.GONE);
        }
        // In the upload shape, each id is added only when its name is non-empty, and fieldId
        // always comes with the lower-cased field type.
        JSONObject taskDetail = new JSONObject();
        try {
            if (!pName.equalsIgnoreCase("")) {
                taskDetail.put("projectId", pId);
            }
            if (!aName.equalsIgnoreCase("")) {
                taskDetail.put("activityId", aId);
            }
            if (!tName.equalsIgnoreCase("")) {
                taskDetail.put("taskId", tId);
            }
            if (!sTname.equalsIgnoreCase("")) {
                taskDetail.put("subTaskId", sTId);
            }
            if (!fName.equalsIgnoreCase("")) {
                taskDetail.put("fieldId", fId);
                taskDetail.put("type", fType.toLowerCase());
            }
            taskDetail.put("comment", comment);
            taskDetail.put("minutes", Integer.parseInt(hourAndMinutes.trim().split(":")[1]));
            taskDetail.put("hours", Integer.parseInt(hourAndMinutes.trim().split(":")[0]));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        addTaskHashMap.put(rowCount, taskDetail);

        // The cache shape has the same ids plus their names and isComment, so updateViewsTimeTable
        // can rebuild the row from the cached record.
        JSONObject taskDetailCopy = new JSONObject();
        try {
            if (!pName.equalsIgnoreCase("")) {
                taskDetailCopy.put("projectId", pId);
                taskDetailCopy.put("projectName", pName);
            }
            if (!aName.equalsIgnoreCase("")) {
                taskDetailCopy.put("activityId", aId);
                taskDetailCopy.put("activityName", aName);
            }
            if (!tName.equalsIgnoreCase("")) {
                taskDetailCopy.put("taskId", tId);
                taskDetailCopy.put("taskName", tName);
            }
            if (!sTname.equalsIgnoreCase("")) {
                taskDetailCopy.put("subTaskId", sTId);
                taskDetailCopy.put("subTaskName", sTname);
            }
            if (!fName.equalsIgnoreCase("")) {
                taskDetailCopy.put("fieldId", fId);
                taskDetailCopy.put("fieldName", fName);
                taskDetailCopy.put("type", fType.toLowerCase());
            }
            taskDetailCopy.put("isComment", isComment);
            taskDetailCopy.put("comment", comment);
            taskDetailCopy.put("minutes", Integer.parseInt(hourAndMinutes.trim().split(":")[1]));
            taskDetailCopy.put("hours", Integer.parseInt(hourAndMinutes.trim().split(":")[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addTaskHashMapCopy.put(rowCount, taskDetailCopy);
        taskLayout.addView(addView);
        // Posting the scroll delays it until the new row has been laid out, so it reaches the real
        // bottom.
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            scrollView.setFillViewport(true);
        });
        // A tap reopens TaskDetailsActivity filled in from this row. clicked and selectedRow tell
        // onActivityResult to replace this row rather than add a new one.
        addView.setOnClickListener(view -> {
            clicked = true;
            selectedRow = taskLayout.findViewById(view.getId());
            final TextView projectNameView = addView.findViewById(R.id.projectNameDR);
            final TextView activityView = addView.findViewById(R.id.activityDR);
            final TextView taskSubtaskLabel = addView.findViewById(R.id.tasksSubtasksDR);
            final TextView durationView = addView.findViewById(R.id.durationDR);
            JSONObject jsonObject = addTaskHashMapCopy.get(view.getId());
            // The comma split and the spaces added by addTaskMethod decide which ids are sent. Two
            // parts send both task and subtask; one part with a trailing space sends only the
            // task; one part with a leading space sends only the subtask.
            String taskSubtaskPart[] = taskSubtaskLabel.getText().toString().split(",");
            Intent intent = new Intent(getApplicationContext(), TaskDetailsActivity.class);
            try {
                intent.putExtra("projectId", jsonObject.getString("projectId"));
                intent.putExtra("projectName", projectNameView.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (activityView.getVisibility() == View.VISIBLE) {
                try {
                    intent.putExtra("activityId", jsonObject.getString("activityId"));
                    intent.putExtra("activityName", activityView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (taskSubtaskLabel.getVisibility() == View.VISIBLE) {
                if (taskSubtaskPart.length == 2) {
                    try {
                        intent.putExtra("taskId", jsonObject.getString("taskId"));
                        intent.putExtra("subTaskId", jsonObject.getString("subTaskId"));
                        intent.putExtra("taskName", taskSubtaskPart[0].trim());
                        intent.putExtra("subTaskName", taskSubtaskPart[1].trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (taskSubtaskPart[0].charAt(taskSubtaskPart[0].length() - 1) == ' ') {
                        try {
                            intent.putExtra("taskId", jsonObject.getString("taskId"));
                            intent.putExtra("taskName", taskSubtaskPart[0].trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (taskSubtaskPart[0].charAt(0) == ' ') {
                        try {
                            intent.putExtra("subTaskId", jsonObject.getString("subTaskId"));
                            intent.putExtra("subTaskName", taskSubtaskPart[0].trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (jsonObject.has("fieldName")) {
                try {
                    intent.putExtra("fieldName", jsonObject.getString("fieldName"));
                    intent.putExtra("fieldId", jsonObject.getString("fieldId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                intent.putExtra("isComment", jsonObject.getString("isComment"));
                intent.putExtra("comment", jsonObject.getString("comment"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("languagePreference", getIntent().getStringExtra("languagePreference"));
            intent.putExtra("duration", durationView.getText().toString().trim());
            // remainingTime adds this row's own duration back, because the row is about to be
            // replaced. For example, worked 480, task total 450 and this row at "01:00" give 480 -
            // 450 + 60 = 90, sent as "01h30".
            intent.putExtra("remainingTime", convertDurationIntoStrings(getTotalTime() - taskMinutes + convertDurationIntoInt(durationView.getText().toString())));
            intent.putExtra("childCount", taskLayout.getChildCount());
            intent.putExtra("clicked", "true");
            intent.putExtra("parentActivity", "OrganizationTimeSheetActivity");
            startActivityForResult(intent, 1);
        });
    }

    /**
     * Reads the whole body line by line, appending "\n" after each line, and closes the stream in
     * finally; on a read error it returns what was read so far.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line = null;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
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
        return total.toString();
    }

    /**
     * Fills the times and breaks from the organization defaults. Start and end arrive as
     * four-digit text such as "0830", padded in GetTimeStampRequest, and are split after two
     * digits into "08h30"; a value that parses to 0 becomes "00h00".
     */
    public void updateViews(TimeSheetDetails timeSheetDetails) {
        if (Integer.parseInt(timeSheetDetails.getEndTime()) == 0) {
            endTimeTV.setText("00h00");
        } else {
            endTimeTV.setText(timeSheetDetails.getEndTime().substring(0, 2) + "h"
                    + timeSheetDetails.getEndTime().substring(2, timeSheetDetails.getEndTime().length()));
        }
        if (Integer.parseInt(timeSheetDetails.getStartTime()) == 0) {
            startTimeTV.setText("00h00");
        } else {
            startTimeTV.setText(timeSheetDetails.getStartTime().substring(0, 2) + "h"
                    + timeSheetDetails.getStartTime().substring(2, timeSheetDetails.getStartTime().length()));
        }
        lunchDurationTV.setText(timeSheetDetails.getLunchDuration().trim());
        // Break positions come from minutesCopy.indexOf on the configured minute text; for example
        // "10" gives position 2.
        breakAmDurationTV.setSelection(minutesCopy.indexOf(timeSheetDetails.getBreakAMduration().trim()), true);
        breakPmDurationTV.setSelection(minutesCopy.indexOf(timeSheetDetails.getBreakPMduration().trim()), true);
        breakNightTV.setSelection(minutesCopy.indexOf(timeSheetDetails.getBreakNightDuration()), true);
        if (taskMinutes == getTotalTime()) {
            taskTimeLinearLayout.setVisibility(View.GONE);
            justifiedLinearLayout.setVisibility(View.VISIBLE);
        } else {
            taskTimeLinearLayout.setVisibility(View.VISIBLE);
            justifiedLinearLayout.setVisibility(View.GONE);
            totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
        }
        totalTime.setText(convertDurationIntoStrings(getTotalTime()));
    }

    /**
     * Restores a cached record into the form. A work record sets the times, lunch and breaks and
     * rebuilds every task row; a holiday record switches the layout and sets the note. taskMinutes
     * and rowCount are only added to, never reset, so this method expects a fresh screen with no
     * rows.
     */
    public void updateViewsTimeTable(JSONObject timeSheetDetails) throws JSONException {
        if (timeSheetDetails.getString("type").equals("work")) {
            // punchCount is copied only when it is positive; otherwise it keeps its current value.
            if (timeSheetDetails.getInt("punchCount")>0) {
                isPunchClockFlag = true;
                punchCount = timeSheetDetails.getInt("punchCount");
            }
            workType.setText(getResources().getString(R.string.timesheet_atwork));
            switchMode(WORK_MODE);
            // startHour is stored as HHMM digits without leading zeros: 830 becomes "08h30", 5
            // becomes "00h05" and 1745 becomes "17h45". Zero becomes "00h00".
            if (timeSheetDetails.getInt("startHour") == 0) {
                startTimeTV.setText("00h00");
            } else if (timeSheetDetails.getInt("startHour") < 1000) {
                startTimeTV.setText(String.format(Locale.US, "%02dh%02d", timeSheetDetails.getInt("startHour") / 100, timeSheetDetails.getInt("startHour") % 100));
            } else {
                startTimeTV.setText(String.valueOf(timeSheetDetails.getInt("startHour")).substring(0, 2) + "h"
                        + String.valueOf(timeSheetDetails.getInt("startHour")).substring(2, String.valueOf(timeSheetDetails.getInt("startHour")).length()));
            }
            // Lunch hours and minutes are zero-padded into "HH:mm" across the four cases; for
            // example 1 and 5 give "01:05", and 1 and 30 give "01:30".
            if (timeSheetDetails.getInt("lunchHours") < 10 && timeSheetDetails.getInt("lunchMinutes") >= 10) {
                lunchDurationTV.setText("0" + timeSheetDetails.getInt("lunchHours") + ":"
                        + timeSheetDetails.getInt("lunchMinutes"));
            } else if (timeSheetDetails.getInt("lunchHours") < 10 && timeSheetDetails.getInt("lunchMinutes") < 10) {
                lunchDurationTV.setText("0" + timeSheetDetails.getInt("lunchHours") + ":0"
                        + timeSheetDetails.getInt("lunchMinutes"));
            } else if (timeSheetDetails.getInt("lunchHours") >= 10 && timeSheetDetails.getInt("lunchMinutes") < 10) {
                lunchDurationTV.setText(timeSheetDetails.getInt("lunchHours") + ":0"
                        + timeSheetDetails.getInt("lunchMinutes"));
            } else if (timeSheetDetails.getInt("lunchHours") >= 10 && timeSheetDetails.getInt("lunchMinutes") >= 10) {
                lunchDurationTV.setText(timeSheetDetails.getInt("lunchHours") + ":"
                        + timeSheetDetails.getInt("lunchMinutes"));
            }
            // endHour follows the same HHMM rule as startHour; for example 1700 gives "17h00" and
            // 930 gives "09h30".
            if (timeSheetDetails.getInt("endHour") == 0) {
                endTimeTV.setText("00h00");
            } else if (timeSheetDetails.getInt("endHour") < 1000) {
                endTimeTV.setText(String.format(Locale.US, "%02dh%02d", timeSheetDetails.getInt("endHour") / 100, timeSheetDetails.getInt("endHour") % 100));
            } else {
                endTimeTV.setText(String.valueOf(timeSheetDetails.getInt("endHour")).substring(0, 2) + "h"
                        + String.valueOf(timeSheetDetails.getInt("endHour")).substring(2, String.valueOf(timeSheetDetails.getInt("endHour")).length()));
            }
            // The stored break minutes pick spinner positions through minutesCopy; for example 30
            // gives position 6.
            breakAmDurationTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetails.getInt("breakAm"))), true);
            breakPmDurationTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetails.getInt("breakPm"))), true);
            breakNightTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetails.getInt("breakNight"))), true);
            JSONArray data = timeSheetDetails.getJSONArray("timeTableDetails");
            // The header changes to the task title only when at least one row exists. Each row is
            // rebuilt with its optional parts defaulting to empty strings and isComment defaulting
            // to "false".
            for (int i = 0; i < data.length(); i++) {
                taskHeader.setText(getResources().getString(R.string.timesheet_tasks));
                JSONObject jsonObject = data.getJSONObject(i);
                String projectName = jsonObject.getString("projectName");
                String projectId = jsonObject.getString("projectId");
                String activityName = "", activityId = "";
                if (jsonObject.has("activityName")) {
                    activityName = jsonObject.getString("activityName");
                    activityId = jsonObject.getString("activityId");
                }
                String taskName = "", taskId = "";
                if (jsonObject.has("taskName")) {
                    taskName = jsonObject.getString("taskName");
                    taskId = jsonObject.getString("taskId");
                }
                String subTaskName = "", subTaskId = "";
                if (jsonObject.has("subTaskName")) {
                    subTaskName = jsonObject.getString("subTaskName");
                    subTaskId = jsonObject.getString("subTaskId");
                }
                String fieldName = "", fieldId = "", fieldType = "";
                if (jsonObject.has("fieldName")) {
                    fieldName = jsonObject.getString("fieldName");
                    fieldId = jsonObject.getString("fieldId");
                    fieldType = jsonObject.getString("type");
                }

                String isComment = "false", comment = "";
                if (jsonObject.has("isComment")) {
                    isComment = jsonObject.getString("isComment");
                    comment = jsonObject.getString("comment");
                }

                // Hours and minutes are zero-padded, for example 1 and 5 give "01:05", before they
                // are added to taskMinutes and used for the row.
                String minutes = (jsonObject.getInt("minutes") < 10) ? "0" + jsonObject.getInt("minutes") : String.valueOf(jsonObject.getInt("minutes"));
                String hours = (jsonObject.getInt("hours") < 10) ? "0" + jsonObject.getInt("hours") : String.valueOf(jsonObject.getInt("hours"));
                // taskMinutes is built up here, so it reflects every stored task row before the
                // justified check below.
                taskMinutes = taskMinutes + convertDurationIntoInt(hours + ":" + minutes);
                // Rows are tappable on the current day; on other days the same update and log
                // flags that lock the form also lock the rows.
                if (checkIfDateExist()) {
                    if (currentDayFlag)
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, true);
                    else
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, !currentDayOnlyUpdateFlag);
                } else {
                    if (currentDayFlag)
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, true);
                    else
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, !currentDayOnlyLogFlag);
                }
            }
            // The justified check runs once, after all rows are added, against the times just
            // restored.
            if (taskMinutes == getTotalTime()) {
                taskTimeLinearLayout.setVisibility(View.GONE);
                justifiedLinearLayout.setVisibility(View.VISIBLE);
            } else {
                taskTimeLinearLayout.setVisibility(View.VISIBLE);
                justifiedLinearLayout.setVisibility(View.GONE);
                totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
            }
            totalTime.setText(convertDurationIntoStrings(getTotalTime()));
        } else {
            workType.setText(getResources().getString(R.string.timesheet_holiday));
            switchMode(HOLIDAY_MODE);
            // getString throws when the holiday record has no note, and loadTimeSheet passes the
            // exception on.
            holidayNote.setText(timeSheetDetails.getString("note"));
        }
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Back clears date and opens ValidationTSmodeActivity with the same slide animation as the
     * toolbar back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        date = "";
        startActivity(new Intent(getApplicationContext(), ValidationTSmodeActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    /**
     * Handles results from TaskDetailsActivity with request code 1 and RESULT_OK. A "delete" extra
     * of "false" adds or replaces a row, depending on clicked; any other value removes
     * selectedRow. The result must carry a "delete" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String projectName = "", activityName = "", taskName = "", subTaskName = "";
        String projectId = "", activityId = "", taskId = "", subTaskId = "";
        String fieldName = "", fieldId = "", fieldType = "", isComment = "false", comment = "";

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data.getStringExtra("delete").equals("false")) {
                taskHeader.setText(getResources().getString(R.string.timesheet_tasks));
                projectName = data.getStringExtra("projectName");
                projectId = data.getStringExtra("projectId");
                // isComment comes from the comment text itself: it is "true" only when the comment
                // is non-empty.
                if (data.hasExtra("comment")) {
                    comment = data.getStringExtra("comment");
                    isComment = (!comment.equalsIgnoreCase("")) ? "true" : "false";
                }
                if (data.hasExtra("activityId")) {
                    activityName = data.getStringExtra("activityName");
                    activityId = data.getStringExtra("activityId");
                }
                if (data.hasExtra("taskId")) {
                    taskName = data.getStringExtra("taskName");
                    taskId = data.getStringExtra("taskId");
                }
                if (data.hasExtra("subTaskId")) {
                    subTaskName = data.getStringExtra("subTaskName");
                    subTaskId = data.getStringExtra("subTaskId");
                }
                if (data.hasExtra("fieldId")) {
                    fieldName = data.getStringExtra("fieldName");
                    fieldId = data.getStringExtra("fieldId");
                    fieldType = data.getStringExtra("fieldType");
                }
                // A value of exactly zero gets a "0" prefix, so "0" becomes "00"; other values are
                // kept as sent, so "5" stays "5", and parseDuration reads "1:5" as 65.
                String minutes = (Integer.parseInt(data.getStringExtra("minutes")) == 0) ? "0" + data.getStringExtra("minutes") : data.getStringExtra("minutes");
                String hours = (Integer.parseInt(data.getStringExtra("hours")) == 0) ? "0" + data.getStringExtra("hours") : data.getStringExtra("hours");
                if (clicked) {
                    // The old entries are removed from both maps first and put back below under
                    // the same row id, so the row keeps its place in the save order.
                    addTaskHashMap.remove(selectedRow.getId());
                    addTaskHashMapCopy.remove(selectedRow.getId());
                    final AppCompatImageView descriptionIV = selectedRow.findViewById(R.id.description);
                    final TextView projectNameTV = selectedRow.findViewById(R.id.projectNameDR);
                    final TextView activityTV = selectedRow.findViewById(R.id.activityDR);
                    final TextView taskSubTaskTV = selectedRow.findViewById(R.id.tasksSubtasksDR);
                    final TextView durationTV = selectedRow.findViewById(R.id.durationDR);
                    // Swaps the row's old duration for the new one, e.g. taskMinutes 300 with an old
                    // row of 60 and a new row of 90 gives 330.
                    taskMinutes = taskMinutes - parseDuration(durationTV.getText().toString().trim());
                    taskMinutes = taskMinutes + parseDuration(hours + ":" + minutes);
                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }
                    projectNameTV.setText(projectName);
                    if (activityName.equalsIgnoreCase("")) {
                        activityTV.setVisibility(View.GONE);
                    } else {
                        activityTV.setVisibility(View.VISIBLE);
                        activityTV.setText(activityName);
                    }
                    // Here the text is written with a bare comma between task and subtask.
                    if (taskName.equalsIgnoreCase("") && subTaskName.equalsIgnoreCase("")) {
                        taskSubTaskTV.setVisibility(View.GONE);
                    } else {
                        taskSubTaskTV.setVisibility(View.VISIBLE);
                        if (taskName.equalsIgnoreCase("")) {
                            taskSubTaskTV.setText(subTaskName);
                        } else {
                            if (subTaskName.equalsIgnoreCase("")) {
                                taskSubTaskTV.setText(taskName);
                            } else {
                                taskSubTaskTV.setText(taskName + "," + subTaskName);
                            }
                        }
                    }
                    if (isComment.equalsIgnoreCase("true")) {
                        descriptionIV.setVisibility(View.VISIBLE);
                    } else {
                        descriptionIV.setVisibility(View.GONE);
                    }
                    durationTV.setText(hours + ":" + minutes);
                    // The rebuilt upload entry always carries projectId, even when the project
                    // name is empty.
                    JSONObject taskDetail = new JSONObject();
                    try {
                        taskDetail.put("projectId", projectId);
                        if (!activityName.equalsIgnoreCase(""))
                            taskDetail.put("activityId", activityId);
                        if (!taskName.equalsIgnoreCase(""))
                            taskDetail.put("taskId", taskId);
                        if (!subTaskName.equalsIgnoreCase(""))
                            taskDetail.put("subTaskId", subTaskId);
                        if (!fieldName.equalsIgnoreCase("")) {
                            taskDetail.put("fieldId", fieldId);
                            taskDetail.put("type", fieldType.toLowerCase());
                        }
                        taskDetail.put("comment", comment);
                        taskDetail.put("minutes", Integer.parseInt(minutes));
                        taskDetail.put("hours", Integer.parseInt(hours));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addTaskHashMap.put(selectedRow.getId(), taskDetail);

                    // The rebuilt cache entry carries the names as well, matching the cache shape
                    // that addTaskMethod builds.
                    JSONObject taskDetailCopy = new JSONObject();
                    try {
                        taskDetailCopy.put("projectId", projectId);
                        taskDetailCopy.put("projectName", projectName);

                        if (!activityName.equalsIgnoreCase("")) {
                            taskDetailCopy.put("activityId", activityId);
                            taskDetailCopy.put("activityName", activityName);
                        }
                        if (!taskName.equalsIgnoreCase("")) {
                            taskDetailCopy.put("taskId", taskId);
                            taskDetailCopy.put("taskName", taskName);
                        }
                        if (!subTaskName.equalsIgnoreCase("")) {
                            taskDetailCopy.put("subTaskId", subTaskId);
                            taskDetailCopy.put("subTaskName", subTaskName);
                        }
                        if (!fieldName.equalsIgnoreCase("")) {
                            taskDetailCopy.put("fieldId", fieldId);
                            taskDetailCopy.put("fieldName", fieldName);
                            taskDetailCopy.put("type", fieldType.toLowerCase());
                        }
                        taskDetailCopy.put("isComment", isComment);
                        taskDetailCopy.put("comment", comment);
                        taskDetailCopy.put("minutes", Integer.parseInt(minutes));
                        taskDetailCopy.put("hours", Integer.parseInt(hours));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addTaskHashMapCopy.put(selectedRow.getId(), taskDetailCopy);
                } else {
                    // A new row is counted in taskMinutes before addTaskMethod adds its view, and
                    // new rows are always tappable.
                    taskMinutes = taskMinutes + parseDuration(hours + ":" + minutes);
                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }
                    addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, true);
                }
            } else {
                // Delete reads the row's current duration from its view and subtracts it, so 330
                // minus "01:30" leaves 240. The row is then removed from both maps and from the
                // layout.
                final TextView durationTV = selectedRow.findViewById(R.id.durationDR);
                taskMinutes = taskMinutes - parseDuration(durationTV.getText().toString().trim());
                if (taskMinutes == getTotalTime()) {
                    taskTimeLinearLayout.setVisibility(View.GONE);
                    justifiedLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    taskTimeLinearLayout.setVisibility(View.VISIBLE);
                    justifiedLinearLayout.setVisibility(View.GONE);
                    totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                }
                addTaskHashMap.remove(selectedRow.getId());
                addTaskHashMapCopy.remove(selectedRow.getId());
                taskLayout.removeView(selectedRow);
                // Once no rows are left, the header switches back to the no-task text.
                if (taskLayout.getChildCount() == 0) {
                    taskHeader.setText(getResources().getString(R.string.timesheet_notaskfound));
                }
            }
        }
    }

    /**
     * Saves a work day online. onPreExecute, on the UI thread, gathers the employee id, any cached
     * timeTableId, the justified flag and both row arrays. doInBackground fills the two record
     * shapes and posts the upload shape. On success, onPostExecute caches the other shape with the
     * server's id.
     */
    public class SaveTimeTableRequest extends AsyncTask<String, Void, String> {
        String timeTable = "";
        String employeeId = "";
        String timeSheetId = "";
        String type = "";
        boolean isJustified = false;
        JSONArray timetableDetails = null;
        JSONArray timetableDetailsCopy = null;
        JSONObject jsonObject = null;
        JSONObject jsonObjectCopy = null;

        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.savingtimesheetdata));
            showDialog();
            timetableDetails = new JSONArray();
            timetableDetailsCopy = new JSONArray();
            jsonObject = new JSONObject();
            jsonObjectCopy = new JSONObject();
            try {
                // employeeId is set before the cached-record lookup, so it survives a cached
                // record without timeTableId, whose getString throws and is caught here.
                employeeId = new JSONObject(getOrganizationEmployee()).getString("_id");
                if (checkIfDateExist()) {
                    JSONObject dateObject = new JSONObject(getDateData(date));
                    timeSheetId = dateObject.getString("timeTableId");
                    jsonObject.put("timeTableId", timeSheetId);
                    jsonObjectCopy.put("timeTableId", timeSheetId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Justified is decided here, before the request, from the totals at the moment of the
            // tap.
            if (taskMinutes == getTotalTime()) {
                isJustified = true;
            }
            type = "work";
            for (int i = 1; i <= rowCount; i++) {
                if (addTaskHashMap.containsKey(i))
                    timetableDetails.put(addTaskHashMap.get(i));
            }
            for (int i = 1; i <= rowCount; i++) {
                if (addTaskHashMapCopy.containsKey(i))
                    timetableDetailsCopy.put(addTaskHashMapCopy.get(i));
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream inputStream = null;
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 1000;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            HttpPost httpPost = new HttpPost(EndPoints.SAVE_TIMETABLE);
            try {
                jsonObject.put("date", date);
                jsonObject.put("employeeId", employeeId);
                if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0)
                    jsonObject.put("startHour", 0);
                else
                    jsonObject.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0)
                    jsonObject.put("endHour", 0);
                else
                    jsonObject.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                jsonObject.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                jsonObject.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                jsonObject.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                jsonObject.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                jsonObject.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                jsonObject.put("punchCount",punchCount);
                jsonObject.put("isJustified", isJustified);
                jsonObject.put("total", convertDurationIntoHours(getTotalTime()));
                jsonObject.put("type", type);
                jsonObject.put("timeTableDetails", timetableDetails);
                jsonObjectCopy.put("date", date);
                jsonObjectCopy.put("employeeId", employeeId);
                if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0)
                    jsonObjectCopy.put("startHour", 0);
                else
                    jsonObjectCopy.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0)
                    jsonObjectCopy.put("endHour", 0);
                else
                    jsonObjectCopy.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                jsonObjectCopy.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                jsonObjectCopy.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                jsonObjectCopy.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("punchCount",punchCount);
                jsonObjectCopy.put("type", type);
                jsonObjectCopy.put("timeTableDetails", timetableDetailsCopy);
                // Only jsonObject is sent; jsonObjectCopy waits for the server id before it is
                // cached.
                StringEntity se = new StringEntity(jsonObject.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);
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
            // Any failure above leaves inputStream null, and the resulting empty string makes
            // onPostExecute report a connection problem.
            if (inputStream != null)
                result = convertStreamToString(inputStream);
            else
                result = "";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            // An empty result means no reply body was read.
            if (!result.equals("")) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.e("RESPONSE", result);
                    // Success requires both "message" and "timetableId" in the reply. The id is
                    // stored under "timeTableId", the key that the offline save, the next online
                    // save and getDateData read.
                    if (response.has("message") && response.has("timetableId")) {
                        jsonObjectCopy.put("timeTableId", response.getString("timetableId"));
                        timeTable = jsonObjectCopy.toString();
                        saveTimeSheet(employeeId, date, timeTable);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.timesheetadded), Toast.LENGTH_SHORT).show();
                        // date is cleared before leaving, as on the back paths.
                        date = "";
                        startActivity(new Intent(getApplicationContext(), ValidationTSmodeActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.failedtosavetimesheet), Snackbar.LENGTH_SHORT);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is treated as a failed save.
                    Log.e("Error", e.getMessage());
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.failedtosavetimesheet));
                }
            } else {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.internetconnectionproblem), Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        }
    }

    /**
     * Saves a holiday online. The same jsonObject is sent and then, with the server id added,
     * cached under the employee id and date.
     */
    public class SaveHolidayData extends AsyncTask<String, Void, String> {
        String timeTable = "";
        String employeeId = "";
        String timeSheetId = "";
        String type = "";
        String note = "";
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.savingtimesheetdata));
            showDialog();
            jsonObject = new JSONObject();
            try {
                employeeId = new JSONObject(getOrganizationEmployee()).getString("_id");
                if (checkIfDateExist()) {
                    JSONObject dateObject = new JSONObject(getDateData(date));
                    timeSheetId = dateObject.getString("timeTableId");
                    jsonObject.put("timeTableId", timeSheetId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            type = "holiday";
            // The note is read on the UI thread, before the background step.
            note = holidayNote.getText().toString().trim();
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream inputStream = null;
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 1000;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            HttpPost httpPost = new HttpPost(EndPoints.SAVE_TIMETABLE);
            try {
                jsonObject.put("date", date);
                jsonObject.put("employeeId", employeeId);
                jsonObject.put("note", note);
                jsonObject.put("type", type);
                StringEntity se = new StringEntity(jsonObject.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);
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
            if (inputStream != null)
                result = convertStreamToString(inputStream);
            else
                result = "";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (!result.equals("")) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.e("RESPONSE", result);
                    if (response.has("message") && response.has("timetableId")) {
                        jsonObject.put("timeTableId", response.getString("timetableId"));
                        timeTable = jsonObject.toString();
                        saveTimeSheet(employeeId, date, timeTable);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.timesheetadded), Toast.LENGTH_SHORT).show();
                        date = "";
                        startActivity(new Intent(getApplicationContext(), ValidationTSmodeActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.failedtosave), Snackbar.LENGTH_SHORT);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.failedtosave));
                }
            } else {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.internetconnectionproblem), Snackbar.LENGTH_SHORT);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        }
    }

    /**
     * Refreshes today's cached record from the server before the form is filled. The dialog shown
     * here is hidden later by GetTimeStampRequest or updateActivity, and every branch of
     * onPostExecute ends by calling one of them.
     */
    public class CheckDateInfo extends AsyncTask<String, Void, String> {
        String employeeId = "";

        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.fetchingtimesheetdata));
            showDialog();
            try {
                employeeId = new JSONObject(getOrganizationEmployee()).getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 1000;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            // The employee id and date are appended to the endpoint text as the query.
            HttpGet httpGet = new HttpGet(EndPoints.GET_CURRENT_DATE_DATA
                    + employeeId + "&date=" + date);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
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
            if (inputStream != null)
                result = convertStreamToString(inputStream);
            else
                result = "";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each server record is rewritten into the cache shape that
                    // updateViewsTimeTable reads, and saved under the part of its date before "T".
                    if (jsonObject.has("timeTable")) {
                        JSONArray data = jsonObject.getJSONArray("timeTable");
                        if (data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // isPunchClock is overwritten for each record, so loadTimeSheet
                                // sees the last record's value.
                                isPunchClock = data.getJSONObject(i).getBoolean("isPunchClock");
                                JSONObject dateObject = new JSONObject();
                                if (data.getJSONObject(i).getString("type").equals("work")) {
                                    dateObject.put("timeTableId", data.getJSONObject(i).getString("_id"));
                                    dateObject.put("date", data.getJSONObject(i).getString("date"));
                                    dateObject.put("employeeId", data.getJSONObject(i).getString("employeeId"));
                                    // Hour values from 2400 through 2459 are lowered by 1200, so
                                    // 2415 becomes 1215; other values pass through as HHMM
                                    // integers.
                                    if (data.getJSONObject(i).getInt("startHour") >= 2400 && data.getJSONObject(i).getInt("startHour") <= 2459)
                                        dateObject.put("startHour", data.getJSONObject(i).getInt("startHour") - 1200);
                                    else
                                        dateObject.put("startHour", data.getJSONObject(i).getInt("startHour"));
                                    if (data.getJSONObject(i).getInt("endHour") >= 2400 && data.getJSONObject(i).getInt("endHour") <= 2459)
                                        dateObject.put("endHour", data.getJSONObject(i).getInt("endHour") - 1200);
                                    else
                                        dateObject.put("endHour", data.getJSONObject(i).getInt("endHour"));
                                    dateObject.put("lunchMinutes", data.getJSONObject(i).getInt("lunchMinutes"));
                                    dateObject.put("lunchHours", data.getJSONObject(i).getInt("lunchHours"));
                                    dateObject.put("breakAm", data.getJSONObject(i).getInt("breakAm"));
                                    dateObject.put("breakPm", data.getJSONObject(i).getInt("breakPm"));
                                    dateObject.put("breakNight", data.getJSONObject(i).getInt("breakNight"));
                                    dateObject.put("type", data.getJSONObject(i).getString("type"));
                                    dateObject.put("note", data.getJSONObject(i).getString("note"));
                                    dateObject.put("punchCount", data.getJSONObject(i).getInt("punchCount"));
                                    // Only entries holding a "detail" object become rows, and the
                                    // first entry of each detail array supplies the id and the
                                    // name.
                                    if (data.getJSONObject(i).has("details")) {
                                        JSONArray jsonArray = data.getJSONObject(i).getJSONArray("details");
                                        JSONArray detailsArray = new JSONArray();
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject dataObject = jsonArray.getJSONObject(j);
                                            if (dataObject.has("detail")) {
                                                JSONObject detail = dataObject.getJSONObject("detail");
                                                JSONObject detailData = new JSONObject();
                                                JSONObject projectDetailObject = dataObject.getJSONArray("projectDetail").getJSONObject(0);
                                                detailData.put("projectId", projectDetailObject.getString("_id"));
                                                // Names follow the device language when the matching
                                                // localized name is present and non-empty; otherwise
                                                // the plain name is used.
                                                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projectDetailObject.has("nameEnglish") && !projectDetailObject.isNull("nameEnglish") && !projectDetailObject.getString("nameEnglish").equalsIgnoreCase(""))
                                                    detailData.put("projectName", projectDetailObject.getString("nameEnglish"));
                                                else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projectDetailObject.has("nameSpanish") && !projectDetailObject.isNull("nameSpanish") && !projectDetailObject.getString("nameSpanish").equalsIgnoreCase(""))
                                                    detailData.put("projectName", projectDetailObject.getString("nameSpanish"));
                                                else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projectDetailObject.has("nameFrench") && !projectDetailObject.isNull("nameFrench") && !projectDetailObject.getString("nameFrench").equalsIgnoreCase(""))
                                                    detailData.put("projectName", projectDetailObject.getString("nameFrench"));
                                                else
                                                    detailData.put("projectName", projectDetailObject.getString("name"));
                                                if (dataObject.getJSONArray("activityDetail").length() != 0) {
                                                    projectDetailObject = dataObject.getJSONArray("activityDetail").getJSONObject(0);
                                                    detailData.put("activityId", projectDetailObject.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projectDetailObject.has("nameEnglish") && !projectDetailObject.isNull("nameEnglish") && !projectDetailObject.getString("nameEnglish").equalsIgnoreCase(""))
                                                        detailData.put("activityName", projectDetailObject.getString("nameEnglish"));
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projectDetailObject.has("nameSpanish") && !projectDetailObject.isNull("nameSpanish") && !projectDetailObject.getString("nameSpanish").equalsIgnoreCase(""))
                                                        detailData.put("activityName", projectDetailObject.getString("nameSpanish"));
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projectDetailObject.has("nameFrench") && !projectDetailObject.isNull("nameFrench") && !projectDetailObject.getString("nameFrench").equalsIgnoreCase(""))
                                                        detailData.put("activityName", projectDetailObject.getString("nameFrench"));
                                                    else
                                                        detailData.put("activityName", projectDetailObject.getString("name"));
                                                }
                                                if (dataObject.getJSONArray("taskDetail").length() != 0) {
                                                    projectDetailObject = dataObject.getJSONArray("taskDetail").getJSONObject(0);
                                                    detailData.put("taskId", projectDetailObject.getString("_id"));
                                                    // Task names get a trailing space and subtask names
                                                    // a leading space, so the restored row text carries
                                                    // the marker spaces the row click handler checks.
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projectDetailObject.has("nameEnglish") && !projectDetailObject.isNull("nameEnglish") && !projectDetailObject.getString("nameEnglish").equalsIgnoreCase(""))
                                                        detailData.put("taskName", projectDetailObject.getString("nameEnglish") + " ");
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projectDetailObject.has("nameSpanish") && !projectDetailObject.isNull("nameSpanish") && !projectDetailObject.getString("nameSpanish").equalsIgnoreCase(""))
                                                        detailData.put("taskName", projectDetailObject.getString("nameSpanish") + " ");
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projectDetailObject.has("nameFrench") && !projectDetailObject.isNull("nameFrench") && !projectDetailObject.getString("nameFrench").equalsIgnoreCase(""))
                                                        detailData.put("taskName", projectDetailObject.getString("nameFrench") + " ");
                                                    else
                                                        detailData.put("taskName", projectDetailObject.getString("name") + " ");
                                                }
                                                if (dataObject.getJSONArray("subTaskDetail").length() != 0) {
                                                    projectDetailObject = dataObject.getJSONArray("subTaskDetail").getJSONObject(0);
                                                    detailData.put("subTaskId", projectDetailObject.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projectDetailObject.has("nameEnglish") && !projectDetailObject.isNull("nameEnglish") && !projectDetailObject.getString("nameEnglish").equalsIgnoreCase(""))
                                                        detailData.put("subTaskName", " " + projectDetailObject.getString("nameEnglish"));
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projectDetailObject.has("nameSpanish") && !projectDetailObject.isNull("nameSpanish") && !projectDetailObject.getString("nameSpanish").equalsIgnoreCase(""))
                                                        detailData.put("subTaskName", " " + projectDetailObject.getString("nameSpanish"));
                                                    else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projectDetailObject.has("nameFrench") && !projectDetailObject.isNull("nameFrench") && !projectDetailObject.getString("nameFrench").equalsIgnoreCase(""))
                                                        detailData.put("subTaskName", " " + projectDetailObject.getString("nameFrench"));
                                                    else
                                                        detailData.put("subTaskName", " " + projectDetailObject.getString("name"));
                                                }
                                                // A "subfield" detail takes its field id and name
                                                // from subFieldDetail, and a "field" detail takes
                                                // them from fieldDetail; any other type adds no
                                                // field.
                                                if (detail.has("type")) {
                                                    if (detail.getString("type").equalsIgnoreCase("subfield") && !detail.isNull("type")) {
                                                        JSONObject fieldDetailObject = dataObject.getJSONObject("subFieldDetail");
                                                        detailData.put("fieldId", fieldDetailObject.getString("_id"));
                                                        detailData.put("fieldName", fieldDetailObject.getString("name"));
                                                        detailData.put("type", detail.getString("type"));
                                                    } else if (detail.getString("type").equalsIgnoreCase("field") && !detail.isNull("type")) {
                                                        JSONObject fieldDetailObject = dataObject.getJSONObject("fieldDetail");
                                                        detailData.put("fieldId", fieldDetailObject.getString("_id"));
                                                        detailData.put("fieldName", fieldDetailObject.getString("name"));
                                                        detailData.put("type", detail.getString("type"));
                                                    }
                                                }
                                                // isComment starts from the detail's own flag and is
                                                // forced to "true" whenever a non-null comment
                                                // exists; a missing comment is stored as an empty
                                                // string.
                                                if (detail.has("isComment")) {
                                                    if (detail.getBoolean("isComment")) {
                                                        detailData.put("isComment", "true");
                                                    } else {
                                                        detailData.put("isComment", "false");
                                                    }
                                                } else {
                                                    detailData.put("isComment", "false");
                                                }
                                                if (detail.has("comment") && !detail.isNull("comment")) {
                                                    detailData.put("isComment", "true");
                                                    detailData.put("comment", detail.getString("comment"));
                                                } else {
                                                    detailData.put("comment", "");
                                                }
                                                detailData.put("minutes", detail.getInt("minutes"));
                                                detailData.put("hours", detail.getInt("hours"));
                                                detailsArray.put(detailData);
                                            }
                                        }
                                        dateObject.put("timeTableDetails", detailsArray);
                                    }
                                } else {
                                    dateObject.put("date", data.getJSONObject(i).getString("date"));
                                    dateObject.put("timeTableId", data.getJSONObject(i).getString("_id"));
                                    dateObject.put("employeeId", data.getJSONObject(i).getString("employeeId"));
                                    dateObject.put("type", data.getJSONObject(i).getString("type"));
                                    dateObject.put("note", data.getJSONObject(i).getString("note"));
                                }
                                // Any cached record for today is removed before saving, so the
                                // server copy replaces it.
                                if (checkIfDateExist()) {
                                    removeDateData(date);
                                }
                                saveTimeSheet(dateObject.getString("employeeId"),
                                        dateObject.getString("date").split("T")[0], dateObject.toString());
                            }
                            // The form is filled once, after every record is stored.
                            if (isNetworkAvailable()) {
                                new GetTimeStampRequest().execute();
                            } else {
                                updateActivity();
                            }
                        } else {
                            // An empty timeTable list clears today's cached record, so a day with
                            // no server record starts from the defaults.
                            if (checkIfDateExist()) {
                                removeDateData(date);
                            }
                            if (isNetworkAvailable()) {
                                new GetTimeStampRequest().execute();
                            } else {
                                updateActivity();
                            }
                        }
                    } else {
                        // A reply without a timeTable, such as an error, keeps the cached entry.
                        if (isNetworkAvailable()) {
                            new GetTimeStampRequest().execute();
                        } else {
                            updateActivity();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the cache as it was and still moves on to loading
                    // the defaults.
                    if (isNetworkAvailable()) {
                        new GetTimeStampRequest().execute();
                    } else {
                        updateActivity();
                    }
                    Log.e("Error", e.getMessage());
                }
            } else {
                // With no reply body, the cache is kept and the chain continues.
                if (isNetworkAvailable()) {
                    new GetTimeStampRequest().execute();
                } else {
                    updateActivity();
                }
            }
        }
    }

    /**
     * Fetches the organization's default day settings. On success they fill the form and are
     * stored through the app preference manager, and updateActivity then applies any cached record
     * for today over them. On failure, the previously stored settings are used if there are any.
     */
    public class GetTimeStampRequest extends AsyncTask<String, Void, String> {
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            try {
                organizationId = new JSONObject(MyApplication.getInstance().getPrefManager().getOrganizationEmployee().getOrganizationInfo()).getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream inputStream = null;
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 1000;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            HttpGet httpGet = new HttpGet(EndPoints.GET_TIME_STAMP + organizationId);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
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
            if (inputStream != null)
                result = convertStreamToString(inputStream);
            else
                result = "";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // This hides the dialog for both this request and the CheckDateInfo that chained to
            // it.
            hideDialog();
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply carrying all of name, message, stringValue, kind, value and path is
                    // taken as an error, so nothing is filled and the form keeps its layout
                    // values.
                    if (jsonObject.has("name") && jsonObject.has("message") && jsonObject.has("stringValue")
                            && jsonObject.has("kind") && jsonObject.has("value") && jsonObject.has("path")) {
                        Log.e("Error", "Unable to fetch data");
                    } else {
                        jsonObject = jsonObject.getJSONObject("timeStampConfiguration");
                        String organizationId = jsonObject.getString("organizationId");
                        // Times under 1000 get a leading "0" so updateViews can split four digits;
                        // for example 830 becomes "0830", and 0 becomes "00".
                        String startTime = (jsonObject.getInt("startTime") < 1000) ? "0" + jsonObject.getInt("startTime") : String.valueOf(jsonObject.getInt("startTime"));
                        String endTime = (jsonObject.getInt("endTime") < 1000) ? "0" + jsonObject.getInt("endTime") : String.valueOf(jsonObject.getInt("endTime"));
                        String lunch = "";
                        // Lunch becomes zero-padded "HH:mm"; for example 1 and 0 give "01:00".
                        if (jsonObject.getInt("lunchHours") < 10 && jsonObject.getInt("lunchMinutes") >= 10)
                            lunch = "0" + jsonObject.getInt("lunchHours") + ":" + jsonObject.getInt("lunchMinutes");
                        else if (jsonObject.getInt("lunchHours") < 10 && jsonObject.getInt("lunchMinutes") < 10)
                            lunch = "0" + jsonObject.getInt("lunchHours") + ":0" + jsonObject.getInt("lunchMinutes");
                        else if (jsonObject.getInt("lunchHours") >= 10 && jsonObject.getInt("lunchMinutes") < 10)
                            lunch = jsonObject.getInt("lunchHours") + ":0" + jsonObject.getInt("lunchMinutes");
                        else if (jsonObject.getInt("lunchHours") >= 10 && jsonObject.getInt("lunchMinutes") >= 10)
                            lunch = jsonObject.getInt("lunchHours") + ":" + jsonObject.getInt("lunchMinutes");
                        String breakAmDuration = String.valueOf(jsonObject.getInt("breakAmDuration"));
                        String breakPmDuration = String.valueOf(jsonObject.getInt("breakPmDuration"));
                        String breakNightDuration = String.valueOf(jsonObject.getInt("breakNightDuration"));
                        boolean breakAmPaid = jsonObject.getBoolean("breakAmPaid");
                        String breakAmHoursAndMinutes = "";
                        // Paid thresholds are stored as unpadded "H:M", so 2 and 0 give "2:0",
                        // which convertDurationIntoInt reads as 120. An unpaid break keeps an
                        // empty string, which getTotalTime never reads.
                        if (breakAmPaid)
                            breakAmHoursAndMinutes = jsonObject.getInt("breakAmBeforeTimeHours") + ":" + jsonObject.getInt("breakAmBeforeTimeMinutes");
                        boolean breakPmPaid = jsonObject.getBoolean("breakPmPaid");
                        String breakPmHoursAndMinutes = "";
                        if (breakPmPaid)
                            breakPmHoursAndMinutes = jsonObject.getInt("breakPmBeforeTimeHours") + ":" + jsonObject.getInt("breakPmBeforeTimeMinutes");
                        boolean breakNightPaid = jsonObject.getBoolean("breakNightPaid");
                        String breakNightHoursAndMinutes = "";
                        if (breakNightPaid)
                            breakNightHoursAndMinutes = jsonObject.getInt("breakNightBeforeTimeHours") + ":" + jsonObject.getInt("breakNightBeforeTimeMinutes");
                        TimeSheetDetails timeSheetDetails = new TimeSheetDetails(organizationId, startTime, endTime, breakNightDuration, lunch, breakAmDuration, breakPmDuration,
                                breakAmHoursAndMinutes, breakAmPaid, breakPmHoursAndMinutes, breakPmPaid, breakNightHoursAndMinutes, breakNightPaid);
                        // updateViews runs before storeTimeSheet, so the totals it shows use the
                        // previously stored paid-break settings. updateActivity then recomputes
                        // the totals with the new settings, either through updateViews or through
                        // the cached record.
                        updateViews(timeSheetDetails);
                        MyApplication.getInstance().getPrefManager().storeTimeSheet(timeSheetDetails);
                        updateActivity();
                    }
                } catch (JSONException e) {
                    // A malformed reply falls back to the stored settings, if there are any.
                    if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null)
                        updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                    Log.e("Error", e.getMessage());
                }
            } else {
                if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null)
                    updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                Log.e("Error", "Internet connection problem");
            }
        }
    }
}

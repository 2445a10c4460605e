/*
 * Shows and edits one employee's timesheet for a single date and saves it. The day is either a
 * work day, with start, end, lunch, three breaks and task rows, or a holiday with a note. When
 * online, onCreate starts CheckDateInfo, which pulls the day's records from the server into
 * per-employee SharedPreferences; GetTimeStampRequest then fetches the organization's default
 * times and paid-break rules, and updateActivity lays any saved record over those defaults.
 * Offline, only the local steps run. getTotalTime turns the visible fields into worked minutes,
 * and every edit compares that value with taskMinutes, the sum of the task rows, to switch between
 * the remaining-time and justified panels. Finishing posts the day with SaveTimeTableRequest or
 * SaveHolidayData when online, or writes it locally and into PendingTimeSheet when offline, then
 * returns to CalendarActivity.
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
import android.widget.TimePicker;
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
import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.TimeSheetDetails;
import com.solladex.time.database.PendingTimeSheet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Displays the timesheet of the selected date and submits it to the server when there is an active
 * internet connection, otherwise stores it locally as a pending timesheet.
 */

public class EmployeeTimeSheetActivity extends AppCompatActivity {
    /**
     * Holds the activity as a Context for the dialogs, time pickers and getSharedPreferences calls
     * made from the lambdas and anonymous listeners below; every per-employee record is read and
     * written through it.
     */
    Context contextActivity = this;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.worktype)
    TextView workType;
    /**
     * Start and end times are shown as zero-padded text of the form 08h30. getTotalTime, the save
     * paths and the pickers all split or strip this text on "h", so any other format written here
     * breaks their parsing.
     */
    @BindView(R.id.startTime)
    TextView startTimeTV;
    /**
     * Lunch is shown as HH:MM text such as 00:30. It is parsed back by splitting on ":" for the
     * totals and for the saved lunchHours and lunchMinutes.
     */
    @BindView(R.id.lunchDuration)
    TextView lunchDurationTV;
    @BindView(R.id.endTime)
    TextView endTimeTV;
    /**
     * The three break spinners show the padded entries of minutes. Their selected item is trimmed
     * and parsed as whole minutes by getTotalTime and by every save path.
     */
    @BindView(R.id.breakAmDuration)
    Spinner breakAmDurationTV;
    @BindView(R.id.breakPmDuration)
    Spinner breakPmDurationTV;
    @BindView(R.id.breakNight)
    Spinner breakNightTV;
    /**
     * atWorkLayout and holidayLayout are swapped by switchMode, so only one of the two forms is
     * visible; atWorkLayout is also disabled on punch-clock days.
     */
    @BindView(R.id.atWork)
    LinearLayout atWorkLayout;
    @BindView(R.id.holiday)
    LinearLayout holidayLayout;
    /**
     * taskLayout holds one inflated dynamic_row per task, each with its rowCount id;
     * onActivityResult finds rows by that id to edit or remove them.
     */
    @BindView(R.id.taskLayout)
    LinearLayout taskLayout;
    @BindView(R.id.addTaskButton)
    Button addTaskButton;
    @BindView(R.id.taskTimeLinearLayout)
    LinearLayout taskTimeLinearLayout;
    /**
     * Each recalculation sets exactly one of taskTimeLinearLayout and justifiedLinearLayout
     * visible. The green one shows when taskMinutes equals getTotalTime; otherwise the other one
     * shows, with the remaining minutes in totalTaskTime.
     */
    @BindView(R.id.taskTimeLinearLayoutGreen)
    LinearLayout justifiedLinearLayout;
    @BindView(R.id.totalTaskTime)
    AppCompatTextView totalTaskTime;
    @BindView(R.id.totalTime)
    AppCompatTextView totalTime;
    /**
     * Anchor view for every Snackbar raised on this screen.
     */
    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    /**
     * Shows the tasks heading once any row exists, and the no-task text after the last row is
     * deleted.
     */
    @BindView(R.id.taskHeader)
    TextView taskHeader;
    /**
     * Holiday note, read by both holiday save paths and filled from a stored holiday record.
     */
    @BindView(R.id.note)
    EditText holidayNote;
    /**
     * Scrolled to the bottom after each new task row so that the added row is in view.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * The row wrappers below open the same pickers or spinners as the views they contain, and
     * turn_On_Off enables or disables them together with those views.
     */
    @BindView(R.id.lunchLinearLayout)
    LinearLayout lunchTimeLinearLayout;
    @BindView(R.id.breakAmLinearLayout)
    LinearLayout breakAmTimeLinearLayout;
    @BindView(R.id.breakPmLinearLayout)
    LinearLayout breakPMTimeLinearLayout;
    @BindView(R.id.breakNightLinearLayout)
    LinearLayout breakNightLinearLayout;
    @BindView(R.id.dayStartLinearLayout)
    LinearLayout startTimeLinearLayout;
    @BindView(R.id.dayEndLinearLayout)
    LinearLayout endTimeLinearLayout;
    /**
     * progressBar, pDialog and progressMessage make up one reusable progress dialog built in
     * onCreate. The request tasks set the message and call showDialog, and hideDialog closes it.
     */
    private ProgressBar progressBar;
    private Dialog pDialog;
    private TextView progressMessage;
    /**
     * The toolbar's finish control, looked up in onCreate; turn_On_Off enables it according to the
     * day flags.
     */
    private TextView toolbarFinishButton;
    /**
     * Queue of timesheets saved while offline, keyed by date. The finish handler updates the entry
     * when checkDate finds the date and otherwise adds a new one.
     */
    private PendingTimeSheet pendingTimeSheet;
    /**
     * Maps a row id to the server payload for that task: ids only, plus comment, hours and
     * minutes. Work saves put these into timeTableDetails in row-id order.
     */
    private HashMap<Integer, JSONObject> addTaskHashMap = new HashMap<>();
    /**
     * Maps a row id to the same task with display names and isComment added. This is what is
     * stored locally and what updateViewsTimeTable and a row click read back, so both maps must be
     * updated together.
     */
    private HashMap<Integer, JSONObject> addTaskHashMapCopy = new HashMap<>();
    /**
     * The row tapped last. onActivityResult edits or deletes this row, so it only has meaning
     * after a row click.
     */
    private LinearLayout selectedRow;
    /**
     * Only ever increases. Each new row takes the next value as its view id and map key, so ids
     * stay unique after deletions and the loops from 1 to rowCount simply skip removed ids.
     */
    private int rowCount = 0;
    /**
     * Choice in the work type dialog: 0 for at work, 1 for holiday. It survives between openings
     * of the dialog and decides which radio button starts checked.
     */
    private int mode = 0;
    /**
     * Running total of minutes across all task rows. Adds, edits and deletes adjust it, and every
     * recalculation compares it with getTotalTime.
     */
    private int taskMinutes = 0;
    /**
     * The selected day as yyyy-MM-dd. It is the SharedPreferences key of the stored record and the
     * date sent to the server.
     */
    private String date = "";
    private String currentDayOnlyLog = "";
    private String currentDayOnlyUpdate = "";
    private String currentDay = "";
    /**
     * Parsed from the intent strings; true only for "true" in any case. currentDayFlag keeps
     * everything editable. Otherwise a stored day is locked when currentDayOnlyUpdateFlag is true,
     * and a new day is locked when currentDayOnlyLogFlag is true.
     */
    private boolean currentDayOnlyLogFlag;
    private boolean currentDayOnlyUpdateFlag;
    private boolean currentDayFlag;
    /**
     * Set true by a row click and false by the add button, so onActivityResult knows whether a
     * result edits selectedRow or adds a new row.
     */
    private boolean clicked = false;
    /**
     * Taken from a stored work record whose punchCount is above zero. The flag makes turn_On_Off
     * lock the time fields, and punchCount is sent back unchanged in every work save.
     */
    private boolean isPunchClockFlag = false;
    private int punchCount = 0;
    /**
     * Mode keys for switchMode. currentMode starts as work and picks the offline save branch,
     * while the online branch decides by the workType text instead.
     */
    private String WORK_MODE = "workMode";
    private String HOLIDAY_MODE = "holidayMode";
    private String currentMode = WORK_MODE;
    /**
     * Padded labels for the break spinners: 13 entries from 0 to 60 in steps of 5. The padding is
     * only for display; every reader trims it before parsing.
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
     * Unpadded twins of minutes in the same order, used with indexOf to turn a stored break value
     * into a spinner position; for example "15" is at index 3. The two lists must keep the same
     * order and length.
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


    /**
     * Builds "firstName lastName" from the stored employee JSON. If either key is missing, the
     * JSONException is caught and "" is returned, so the title then starts with only the day and
     * date line.
     */
    String getUserName() {
        String userName = "";
        try {
            Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
            JSONObject jsonObject = new JSONObject(employee.getEmployeeInfo());
            userName = jsonObject.getString("firstName") + " " + jsonObject.getString("lastName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userName;
    }


    /**
     * Binds views, reads the date and day flags from the intent, builds the progress dialog and
     * title, and wires every listener. It then starts the load: CheckDateInfo when online, or
     * updateActivity from local data when offline. The spinners get adapters before any load so
     * that later setSelection calls have items to select.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_timesheet);
        ButterKnife.bind(this);

        populateSpinner(breakAmDurationTV, minutes);
        populateSpinner(breakPmDurationTV, minutes);
        populateSpinner(breakNightTV, minutes);

        // The four string fields start empty, so on a fresh create each one is read from the
        // intent; the back handlers clear them again before leaving.
        if (this.date.equals("")) {
            this.date = getIntent().getStringExtra("Date");
        }

        if (currentDayOnlyLog.equals("")) {
            currentDayOnlyLog = getIntent().getStringExtra("currentDayOnlyLog");
            // The flag is derived only here, so later changes to currentDayOnlyLog do not change
            // behaviour.
            currentDayOnlyLogFlag = currentDayOnlyLog.equalsIgnoreCase("true");
        }

        if (currentDayOnlyUpdate.equals("")) {
            currentDayOnlyUpdate = getIntent().getStringExtra("currentDayOnlyUpdate");
            currentDayOnlyUpdateFlag = currentDayOnlyUpdate.equalsIgnoreCase("true");
        }

        if (currentDay.equals("")) {
            currentDay = getIntent().getStringExtra("currentDay");
            currentDayFlag = currentDay.equalsIgnoreCase("true");
        }

        // The pending store for offline saves; only the offline branch of the finish handler
        // writes to it.
        pendingTimeSheet = new PendingTimeSheet(getApplicationContext());
        // Created once here and shown or hidden by showDialog and hideDialog; touching outside it
        // does not close it.
        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        progressBar = pDialog.findViewById(R.id.progress);
        progressMessage = pDialog.findViewById(R.id.message);
        // The soft keyboard stays hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The selected date is parsed for the weekday name.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date selectedDate = null;
        try {
            selectedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // EEEE formats the full weekday name in the device's default locale; getTitleDate also
        // picks its month names by the default locale language.
        String currentDayName = new SimpleDateFormat("EEEE").format(selectedDate);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarText);
        TextView toolbarBack = toolbar.findViewById(R.id.toolbarBack);
        toolbarFinishButton = toolbar.findViewById(R.id.toolbarFinish);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The title is the user's name, then the selected date's three-letter day name and the
        // date.
        toolbarTitle.setText(getUserName() + "\n" + currentDayName.substring(0, 3) + ", " + getTitleDate(date));
        // The toolbar back control does what onBackPressed does, without calling super: it clears
        // the date fields, opens CalendarActivity with the slide animation and finishes.
        toolbarBack.setOnClickListener(v -> {
            /*
             * Reset the selected date and the current day, currentDayOnlyLog and
             * currentDayOnlyUpdate values before going back to the calendar
             * */
            date = "";
            currentDayOnlyLog = "";
            currentDayOnlyUpdate = "";
            currentDay = "";
            startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        });
        // Online, the request is chosen by the visible workType text; offline, it is chosen by
        // currentMode. Both are set together by the type dialog's accept and by
        // updateViewsTimeTable.
        toolbarFinishButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                if (workType.getText().toString().trim().equals(getResources().getString(R.string.timesheet_atwork))) {
                    new SaveTimeTableRequest().execute();
                } else {
                    new SaveHolidayData().execute();
                }
            } else {
                if (currentMode.equals(WORK_MODE)) {
                    // Offline work save: the same two payloads as SaveTimeTableRequest are built
                    // here on the UI thread, then written to local storage and to the pending
                    // queue.
                    String timeTableId = "";
                    String id = "";
                    JSONArray timeTableDetails = new JSONArray();
                    JSONArray timeTableDetailsCopy = new JSONArray();

                    // Walks ids 1 to rowCount and keeps only the ids still in the map, so deleted
                    // rows are skipped and rows stay in the order they were added.
                    for (int i = 1; i <= rowCount; i++) {
                        if (addTaskHashMap.containsKey(i)) {
                            timeTableDetails.put(addTaskHashMap.get(i));
                        }
                    }

                    // The same walk over the display map gives the rows in the same order for the
                    // local copy.
                    for (int i = 1; i <= rowCount; i++) {
                        if (addTaskHashMapCopy.containsKey(i)) {
                            timeTableDetailsCopy.put(addTaskHashMapCopy.get(i));
                        }
                    }

                    JSONObject json = new JSONObject(); /* stored as the pending timesheet */
                    JSONObject jsonCopy = new JSONObject(); /* used for updating json on local storage */
                    // Both carry punchCount, as the online path does: the reader requires it.
                    boolean isJustified = taskMinutes == getTotalTime();

                    try {
                        // When a record for the date is already stored, its timeTableId is carried
                        // into both payloads so the saved day refers to the existing server
                        // record; a new day has no such key.
                        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
                        try {
                            id = new JSONObject(employee.getEmployeeInfo()).getString("_id");
                            if (checkIfDateExist()) {
                                JSONObject jsonObject = new JSONObject(getDateData(date));
                                if (jsonObject.has("timeTableId")) {
                                    timeTableId = jsonObject.getString("timeTableId");
                                    json.put("timeTableId", timeTableId);
                                    jsonCopy.put("timeTableId", timeTableId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        json.put("date", date);
                        json.put("employeeId", id);
                        // The start text becomes an HHMM number once the h is removed: 08h30
                        // becomes 0830 and then 830. updateViewsTimeTable pads it back to four
                        // digits when the record is read.
                        if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                            json.put("startHour", 0);
                        } else {
                            json.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                        }
                        if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                            json.put("endHour", 0);
                        } else {
                            json.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                        }
                        // Lunch text 01:30 splits into lunchHours 1 and lunchMinutes 30.
                        json.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                        json.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                        // The spinner label, for example a padded 15, is trimmed and saved as the
                        // integer 15.
                        json.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                        json.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                        json.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                        // punchCount is whatever the loaded record carried, and stays 0 for a day
                        // never loaded from a punch record.
                        json.put("punchCount", punchCount);
                        json.put("isJustified", isJustified);
                        // total is the worked time as hours, a capital H and two-digit minutes;
                        // 510 minutes becomes 08H30.
                        json.put("total", convertDurationIntoHours(getTotalTime()));
                        json.put("type", "work");
                        json.put("timeTableDetails", timeTableDetails);

                        // The local copy holds the same times but takes the display-ready task
                        // rows from addTaskHashMapCopy, and leaves out isJustified and total.
                        // updateViewsTimeTable needs the names to rebuild rows.
                        jsonCopy.put("date", date);
                        jsonCopy.put("employeeId", id);
                        if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                            jsonCopy.put("startHour", 0);
                        } else {
                            jsonCopy.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                        }
                        if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                            jsonCopy.put("endHour", 0);
                        } else {
                            jsonCopy.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                        }
                        jsonCopy.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                        jsonCopy.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                        jsonCopy.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                        jsonCopy.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                        jsonCopy.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                        jsonCopy.put("punchCount", punchCount);
                        jsonCopy.put("type", "work");
                        jsonCopy.put("timeTableDetails", timeTableDetailsCopy);
                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                    }

                    // The display copy goes to the employee's preferences under the date, so
                    // loadTimeSheet shows it when the screen reopens. The server payload goes to
                    // the pending queue and is updated in place when checkDate finds the date.
                    saveTimeSheet(id, date, jsonCopy.toString());
                    if (pendingTimeSheet.checkDate(date)) {
                        pendingTimeSheet.updateDate(date, json.toString());
                    } else {
                        pendingTimeSheet.addTimeSheet(date, json.toString());
                    }
                    // After a local save the screen returns to CalendarActivity and finishes, as a
                    // successful online save does.
                    Toast.makeText(getApplicationContext(), "TimeSheet added successfully", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                } else {
                    // Offline holiday save: one payload with date, employee id, note and type
                    // holiday serves as both the local record and the pending entry.
                    JSONObject json = new JSONObject();
                    String id = "";
                    try {
                        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
                        try {
                            id = new JSONObject(employee.getEmployeeInfo()).getString("_id");
                            if (checkIfDateExist()) {
                                // If the stored record has no timeTableId, getString throws and
                                // the inner catch skips it; the remaining keys are still filled in
                                // below.
                                json.put("timeTableId", new JSONObject(getDateData(date)).getString("timeTableId"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        json.put("date", date);
                        json.put("employeeId", id);
                        json.put("note", holidayNote.getText().toString().trim());
                        json.put("type", "holiday");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    saveTimeSheet(id, date, json.toString());
                    if (pendingTimeSheet.checkDate(date)) {
                        pendingTimeSheet.updateDate(date, json.toString());
                    } else {
                        pendingTimeSheet.addTimeSheet(date, json.toString());
                    }
                    Toast.makeText(getApplicationContext(), "TimeSheet added successfully", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            }
        });

        // Online, CheckDateInfo refreshes the day from the server before the configuration and
        // display steps; offline, updateActivity shows whatever is stored.
        if (isNetworkAvailable()) {
            new CheckDateInfo().execute();
        } else {
            updateActivity();
        }

        // Opens TaskDetailsActivity to add a task. remainingTime is the time not yet assigned: a
        // total of 480 with 300 in tasks gives 03h00. Request code 1 is the one onActivityResult
        // handles.
        addTaskButton.setOnClickListener(v -> {
            clicked = false;
            Intent intent = new Intent(getApplicationContext(), TaskDetailsActivity.class);
            intent.putExtra("clicked", "false");
            intent.putExtra("remainingTime", convertDurationIntoStrings(getTotalTime() - taskMinutes));
            intent.putExtra("languagePreference", getIntent().getStringExtra("languagePreference"));
            intent.putExtra("parentActivity", "EmployeeTimeSheetActivity");
            startActivityForResult(intent, 1);
        });

        // In the type dialog the radio buttons only record a choice in mode; the layout switches
        // only on accept.
        workType.setOnClickListener(v -> {
            final Dialog dialogPick = new Dialog(contextActivity);
            dialogPick.setCanceledOnTouchOutside(false);
            dialogPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPick.setContentView(R.layout.fragment_work_type);
            dialogPick.setTitle("");
            RadioGroup radioGroup = dialogPick.findViewById(R.id.currentModeRadioGroup);
            RadioButton atWork = radioGroup.findViewById(R.id.atWorkRadioButton);
            RadioButton holiday = radioGroup.findViewById(R.id.holidayRadioButton);
            TextView accept = dialogPick.findViewById(R.id.acceptButtonDilaog);
            TextView cancel = dialogPick.findViewById(R.id.cancelButtonDialog);

            // The radio state is restored from mode, not from the layout currently shown.
            if (mode == 0) {
                holiday.setChecked(false);
                atWork.setChecked(true);
            } else {
                holiday.setChecked(true);
                atWork.setChecked(false);
            }

            atWork.setOnClickListener(button -> {
                mode = 0;
                holiday.setChecked(false);
            });

            holiday.setOnClickListener(button -> {
                mode = 1;
                atWork.setChecked(false);
            });

            cancel.setOnClickListener(button -> dialogPick.dismiss());

            // Accept writes the matching label into workType and calls switchMode. The online save
            // branch reads the label and the offline branch reads currentMode, so both follow the
            // choice.
            accept.setOnClickListener(button -> {
                if (mode == -1) {
                    dialogPick.show();
                    Toast.makeText(getApplicationContext(), "Please select an option", Toast.LENGTH_SHORT).show();
                } else if (mode == 0) {
                    workType.setText(getResources().getString(R.string.timesheet_atwork));
                    switchMode(WORK_MODE);
                    dialogPick.dismiss();
                } else if (mode == 1) {
                    workType.setText(getResources().getString(R.string.timesheet_holiday));
                    switchMode(HOLIDAY_MODE);
                    dialogPick.dismiss();
                }
            });

            dialogPick.show();
        });

        // The time picker serves as a duration picker in 24-hour mode. It starts at the current
        // lunch text and writes back zero-padded HH:MM, so hour 1 and minute 5 give 01:05, then
        // refreshes the totals.
        lunchDurationTV.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = "";
                    if (hourOfDay < 10) {
                        time += "0" + hourOfDay + ":";
                    } else {
                        time += hourOfDay + ":";
                    }

                    if (minute < 10) {
                        time += "0" + minute;
                    } else {
                        time += minute;
                    }

                    lunchDurationTV.setText(time);

                    // Recalculation shared by every editor. When tasks cover the worked time
                    // exactly, the justified panel shows; otherwise the remaining panel shows
                    // total minus taskMinutes. The grand total is rewritten either way.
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
            }, Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]),
                    Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });

        // The break spinners recalculate on every selection, including the programmatic
        // setSelection calls from updateViews and updateViewsTimeTable, so loaded values also
        // refresh the totals.
        breakAmDurationTV.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Same recalculation for the afternoon break.
        breakPmDurationTV.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Same recalculation for the night break; the end-time pickers reset this spinner to 0
        // when the end hour is before 18.
        breakNightTV.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The lunch row opens the same picker as tapping lunchDurationTV itself.
        lunchTimeLinearLayout.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = "";
                    if (hourOfDay < 10) {
                        time += "0" + hourOfDay + ":";
                    } else {
                        time += hourOfDay + ":";
                    }

                    if (minute < 10) {
                        time += "0" + minute;
                    } else {
                        time += minute;
                    }

                    lunchDurationTV.setText(time);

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
            }, Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]),
                    Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });

        // These rows pass taps on to their spinner, so tapping anywhere on the row opens the
        // dropdown.
        breakAmTimeLinearLayout.setOnClickListener(v -> breakAmDurationTV.performClick());

        breakPMTimeLinearLayout.setOnClickListener(v -> breakPmDurationTV.performClick());

        breakNightLinearLayout.setOnClickListener(v -> breakNightTV.performClick());

        // Start picker: a new start later than the current end is rejected and the start is left
        // unchanged; an equal time is accepted.
        startTimeLinearLayout.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    // End text 17h00 splits into 17 and 00.
                    String endTime[] = endTimeTV.getText().toString().trim().split("h");

                    // The comparison is in minutes. With an end of 17h00, which is 1020, picking
                    // 17:30 gives 1050, which is later, so only the snackbar shows.
                    if ((Integer.parseInt(endTime[0].trim()) * 60) + Integer.parseInt(endTime[1].trim()) < (hourOfDay * 60) + minute) {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.starttimehigherthanendtime), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        // Accepted values are written back as zero-padded text of the form 07h05,
                        // the form every parser here expects.
                        String time = "";
                        if (hourOfDay < 10) {
                            time += "0" + hourOfDay + "h";
                        } else {
                            time += hourOfDay + "h";
                        }

                        if (minute < 10) {
                            time += "0" + minute;
                        } else {
                            time += minute;
                        }

                        startTimeTV.setText(time);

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
                }
            }, Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[0]),
                    Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });

        // End picker: it rejects an end earlier than the current start. On success it also decides
        // whether the night break may be used.
        endTimeLinearLayout.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String startTime[] = startTimeTV.getText().toString().trim().split("h");

                    // With a start of 08h30, which is 510, picking 08:00 gives 480, which is
                    // earlier, so the pick is rejected.
                    if ((hourOfDay * 60) + minute < ((Integer.parseInt(startTime[0].trim()) * 60) + Integer.parseInt(startTime[1].trim()))) {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.endtimelowerthanstarttime), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        String time = "";
                        if (hourOfDay < 10) {
                            time += "0" + hourOfDay + "h";
                        } else {
                            time += hourOfDay + "h";
                        }

                        if (minute < 10) {
                            time += "0" + minute;
                        } else {
                            time += minute;
                        }

                        endTimeTV.setText(time);

                        // An end hour before 18 resets the night break to index 0, the 0-minute
                        // entry, and disables it: 16:45 clears it and 18:00 enables it again. The
                        // reset comes before the totals so that the old night break is not
                        // deducted.
                        if (hourOfDay < 18) {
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
                }
            }, Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[0]),
                    Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });

        // Tapping the start text itself opens the same validated picker as its row.
        startTimeTV.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String endTime[] = endTimeTV.getText().toString().trim().split("h");

                    if ((Integer.parseInt(endTime[0].trim()) * 60) + Integer.parseInt(endTime[1].trim()) < (hourOfDay * 60) + minute) {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.starttimehigherthanendtime), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        String time = "";
                        if (hourOfDay < 10) {
                            time += "0" + hourOfDay + "h";
                        } else {
                            time += hourOfDay + "h";
                        }

                        if (minute < 10) {
                            time += "0" + minute;
                        } else {
                            time += minute;
                        }

                        startTimeTV.setText(time);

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
                }
            }, Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[0]),
                    Integer.parseInt(startTimeTV.getText().toString().trim().split("h")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });

        // Tapping the end text opens the same picker as its row, with the same night-break rule.
        endTimeTV.setOnClickListener(v -> {
            TimePickerDialog timeStampPickerDialog = new TimePickerDialog(contextActivity, R.style.MyTimePickerDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String startTime[] = startTimeTV.getText().toString().trim().split("h");

                    if ((hourOfDay * 60) + minute < ((Integer.parseInt(startTime[0].trim()) * 60) + Integer.parseInt(startTime[1].trim()))) {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.endtimelowerthanstarttime), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        String time = "";
                        if (hourOfDay < 10) {
                            time += "0" + hourOfDay + "h";
                        } else {
                            time += hourOfDay + "h";
                        }

                        if (minute < 10) {
                            time += "0" + minute;
                        } else {
                            time += minute;
                        }

                        endTimeTV.setText(time);

                        if (hourOfDay < 18) {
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
                }
            }, Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[0]),
                    Integer.parseInt(endTimeTV.getText().toString().trim().split("h")[1]),
                    true);
            timeStampPickerDialog.setCanceledOnTouchOutside(false);
            timeStampPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeStampPickerDialog.setTitle("");
            timeStampPickerDialog.show();
        });
    }


    /**
     * Chooses what to display once server data is settled. A stored record for the date wins. With
     * no record, it fetches the organization configuration when online and none is stored, and
     * otherwise shows the stored configuration. Either way, loadTimeSheet applies the enable
     * rules.
     */
    private void updateActivity() {
        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(employee.getEmployeeInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // GetTimeStampRequest stores the configuration before calling back here, so this check
            // is what stops the fetch and callback from repeating once a configuration is stored.
            if (!loadTimeSheet(jsonObject.getString("_id"), date)) {
                if (isNetworkAvailable() && MyApplication.getInstance().getPrefManager().getTimeSheetDetails() == null) {
                    new GetTimeStampRequest().execute();
                } else {
                    hideDialog();
                    if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null) {
                        TimeSheetDetails timeSheetDetails = MyApplication.getInstance().getPrefManager().getTimeSheetDetails();
                        updateViews(timeSheetDetails);
                    }
                }
            } else {
                hideDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the organization's timesheet configuration: default times, break lengths and
     * paid-break rules. It turns that into TimeSheetDetails, shows and stores it, then lets
     * updateActivity lay any saved record on top. Failure paths fall back to the saved record; the
     * parse-failure and empty-reply paths first show the stored configuration.
     */
    public class GetTimeStampRequest extends AsyncTask<String, Void, String> {
        String organizationId = "";
        String employeeId = "";

        /**
         * Runs on the UI thread and reads the organization and employee ids from the stored
         * employee JSON; a parse failure leaves them empty.
         */
        @Override
        protected void onPreExecute() {
            Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
            try {
                JSONObject object = new JSONObject(employee.getEmployeeInfo());
                organizationId = object.getString("organizationId");
                employeeId = object.getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs off the UI thread: a GET of GET_TIME_STAMP with the organization id appended, using
         * a 1000 ms connect timeout. The body is returned as text, or "" when no stream was
         * obtained.
         */
        @Override
        protected String doInBackground(String... arg0) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            InputStream is = null;

            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
            HttpGet request = new HttpGet(EndPoints.GET_TIME_STAMP + organizationId);
            try {
                // On an IO failure, "" is returned and onPostExecute falls back to the stored
                // configuration and the saved record for the date.
                HttpResponse response = httpClient.execute(request);
                if (response != null) {
                    is = response.getEntity().getContent();
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                return convertStreamToString(is);
            } else
                return "";
        }

        /**
         * Four outcomes. An error-shaped reply shows only the saved record. A configuration reply
         * is shown, stored and followed by updateActivity. Unparsable JSON and an empty reply show
         * the stored configuration, if any, and then the saved record.
         */
        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before any branch runs, so every outcome of the fetch ends the
            // loading state.
            hideDialog();
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply carrying all of these keys at once is treated as an error body: only
                    // the saved record for the date is applied.
                    if (jsonObject.has("name") && jsonObject.has("message") && jsonObject.has("stringValue") && jsonObject.has("kind") && jsonObject.has("value") && jsonObject.has("path")) {
                        Log.e("Error", "Unable to fetch data");
                        loadTimeSheet(employeeId, date);
                    } else {
                        // All keys below are read with get methods, so any missing key throws and
                        // lands in the catch, which falls back to stored data.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("timeStampConfiguration");
                        String organizationId = jsonObject1.getString("organizationId");
                        // Times arrive as HHMM numbers and get a leading zero when below 1000: 830
                        // becomes 0830 and 1730 stays as it is. updateViews then splits after the
                        // second character, giving 08h30.
                        String startTime = jsonObject1.getInt("startTime") < 1000 ? "0" + jsonObject1.getInt("startTime") : String.valueOf(jsonObject1.getInt("startTime"));
                        String endTime = jsonObject1.getInt("endTime") < 1000 ? "0" + jsonObject1.getInt("endTime") : String.valueOf(jsonObject1.getInt("endTime"));

                        String lunchDuration = "";
                        // The lunch string is zero-padded the same way as in updateViewsTimeTable.
                        if (jsonObject1.getInt("lunchHours") < 10 && jsonObject1.getInt("lunchMinutes") >= 10) {
                            lunchDuration = "0" + jsonObject1.getInt("lunchHours") + ":" + jsonObject1.getInt("lunchMinutes");
                        } else if (jsonObject1.getInt("lunchHours") < 10 && jsonObject1.getInt("lunchMinutes") < 10) {
                            lunchDuration = "0" + jsonObject1.getInt("lunchHours") + ":0" + jsonObject1.getInt("lunchMinutes");
                        } else if (jsonObject1.getInt("lunchHours") >= 10 && jsonObject1.getInt("lunchMinutes") < 10) {
                            lunchDuration = jsonObject1.getInt("lunchHours") + ":0" + jsonObject1.getInt("lunchMinutes");
                        } else if (jsonObject1.getInt("lunchHours") >= 10 && jsonObject1.getInt("lunchMinutes") >= 10) {
                            lunchDuration = jsonObject1.getInt("lunchHours") + ":" + jsonObject1.getInt("lunchMinutes");
                        }

                        // Break durations are kept as strings so that updateViews can find them in
                        // minutesCopy.
                        String breakAmDuration = String.valueOf(jsonObject1.getInt("breakAmDuration"));
                        String breakPmDuration = String.valueOf(jsonObject1.getInt("breakPmDuration"));
                        String breakNightDuration = String.valueOf(jsonObject1.getInt("breakNightDuration"));

                        // A paid break gets its threshold as unpadded hours:minutes: 2 and 0 give
                        // 2:0, which convertDurationIntoInt reads as 120. An unpaid break keeps an
                        // empty threshold.
                        boolean breakAMPaid = jsonObject1.getBoolean("breakAmPaid");
                        String breakAMBeforeTimeAndMinutes = "";
                        if (breakAMPaid) {
                            breakAMBeforeTimeAndMinutes = jsonObject1.getInt("breakAmBeforeTimeHours") + ":" + jsonObject1.getInt("breakAmBeforeTimeMinutes");
                        }

                        boolean breakPMPaid = jsonObject1.getBoolean("breakPmPaid");
                        String breakPMBeforeTimeAndMinutes = "";
                        if (breakPMPaid) {
                            breakPMBeforeTimeAndMinutes = jsonObject1.getInt("breakPmBeforeTimeHours") + ":" + jsonObject1.getInt("breakPmBeforeTimeMinutes");
                        }


                        boolean breakNightPaid = jsonObject1.getBoolean("breakNightPaid");
                        String breakNightBeforeTimeAndMinutes = "";
                        if (breakNightPaid) {
                            breakNightBeforeTimeAndMinutes = jsonObject1.getInt("breakNightBeforeTimeHours") + ":" + jsonObject1.getInt("breakNightBeforeTimeMinutes");
                        }

                        // The TimeSheetDetails arguments are in the order written here and are
                        // read back through getters in getTotalTime and updateViews.
                        TimeSheetDetails timeSheetDetails = new TimeSheetDetails(organizationId, startTime, endTime, breakNightDuration, lunchDuration, breakAmDuration, breakPmDuration, breakAMBeforeTimeAndMinutes, breakAMPaid, breakPMBeforeTimeAndMinutes, breakPMPaid, breakNightBeforeTimeAndMinutes, breakNightPaid);
                        // Display first, then persist, then updateActivity, whose fetch branch
                        // only runs while no configuration is stored. A saved record for the date
                        // then overrides these defaults.
                        updateViews(timeSheetDetails);
                        MyApplication.getInstance().getPrefManager().storeTimeSheet(timeSheetDetails);
                        updateActivity();
                    }

                } catch (JSONException e) {
                    // When parsing fails, the last stored configuration is shown instead, if any
                    // exists, and then the saved record for the date over it.
                    if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null) {
                        updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                    }
                    try {
                        loadTimeSheet(employeeId, date);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Log.e("Error", e.getMessage());
                }
            } else {
                // Empty reply: the stored configuration is shown if there is one, and then the
                // saved record.
                if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null) {
                    updateViews(MyApplication.getInstance().getPrefManager().getTimeSheetDetails());
                }
                try {
                    loadTimeSheet(employeeId, date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("Error", "Internet connection problem");
            }
        }
    }

    /**
     * Posts a holiday day to SAVE_TIMETABLE. On a reply with message and timetableId, it stores
     * the record locally and returns to the calendar. Failures keep the user on the screen with a
     * snackbar.
     */
    public class SaveHolidayData extends AsyncTask<String, Void, String> {
        Employee employee;
        JSONObject jsonObject;
        String timeTable = "", employeeId = "", timeSheetId = "", type = "", note = "";

        /**
         * UI-thread part: shows the progress dialog, gets the employee id, copies an existing
         * timeTableId so the server updates that day, and reads the note from its field before the
         * background step.
         */
        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.savingtimesheetdata));
            showDialog();
            jsonObject = new JSONObject();
            employee = MyApplication.getInstance().getPrefManager().getEmployee();
            try {
                employeeId = new JSONObject(employee.getEmployeeInfo()).getString("_id");
                if (checkIfDateExist()) {
                    timeSheetId = new JSONObject(getDateData(date)).getString("timeTableId");
                    jsonObject.put("timeTableId", timeSheetId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            type = "holiday";
            note = holidayNote.getText().toString().trim();
        }

        /**
         * Background part: completes the payload, posts it as application/json with a 1000 ms
         * connect timeout, and returns the body, or "" when none was received.
         */
        @Override
        protected String doInBackground(String... arg0) {
            InputStream is = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
            HttpPost request = new HttpPost(EndPoints.SAVE_TIMETABLE);
            try {
                jsonObject.put("date", date);
                jsonObject.put("employeeId", employeeId);
                jsonObject.put("note", note);
                jsonObject.put("type", type);
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(request);
                if (response != null) {
                    is = response.getEntity().getContent();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                return convertStreamToString(is);
            } else
                return "";
        }

        /**
         * Closes the dialog, then treats a JSON reply with both message and timetableId as
         * success. Any other JSON shows failedtosave, unparsable text shows it through AppUtils,
         * and an empty reply shows the connection message.
         */
        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (!result.equals("")) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    Log.e("RESPONSE", result);
                    // The reply key is timetableId with a small t, while the stored record uses
                    // timeTableId, the key that readers of getDateData look up.
                    if (responseJson.has("message") && responseJson.has("timetableId")) {
                        jsonObject.put("timeTableId", responseJson.getString("timetableId"));
                        timeTable = jsonObject.toString();
                        saveTimeSheet(employeeId, date, timeTable);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.timesheetadded), Toast.LENGTH_SHORT).show();
                        // The date fields are cleared before leaving, as on the back paths.
                        date = "";
                        currentDayOnlyLog = "";
                        currentDayOnlyUpdate = "";
                        currentDay = "";
                        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.failedtosave), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.failedtosave));
                }
            } else {
                final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.internetconnectionproblem), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        }
    }

    /**
     * Posts a work day to SAVE_TIMETABLE. onPreExecute collects the ids and task rows,
     * doInBackground reads the time fields and sends jsonObject, and onPostExecute stores
     * jsonObjectCopy with the server's id. Only the sent payload carries isJustified and total.
     */
    public class SaveTimeTableRequest extends AsyncTask<String, Void, String> {
        JSONObject jsonObject, jsonObjectCopy;
        String timeTable = "", employeeId = "", timeSheetId = "", type = "";
        boolean isJustified = false;
        JSONArray timetableDetails, timetableDetailsCopy;
        Employee employee;

        /**
         * UI-thread part: shows the dialog, carries an existing timeTableId into both payloads,
         * and takes a snapshot of the justification and the task rows in row-id order.
         */
        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.savingtimesheetdata));
            showDialog();
            timetableDetails = new JSONArray();
            timetableDetailsCopy = new JSONArray();
            jsonObject = new JSONObject();
            jsonObjectCopy = new JSONObject();
            employee = MyApplication.getInstance().getPrefManager().getEmployee();
            try {
                employeeId = new JSONObject(employee.getEmployeeInfo()).getString("_id");
                if (checkIfDateExist()) {
                    timeSheetId = new JSONObject(getDateData(date)).getString("timeTableId");
                    jsonObject.put("timeTableId", timeSheetId);
                    jsonObjectCopy.put("timeTableId", timeSheetId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            type = "work";
            // Justification is taken from the screen as it stands when the save starts.
            isJustified = taskMinutes == getTotalTime();

            for (int i = 1; i <= rowCount; i++) {
                if (addTaskHashMap.containsKey(i)) {
                    timetableDetails.put(addTaskHashMap.get(i));
                }
            }

            for (int i = 1; i <= rowCount; i++) {
                if (addTaskHashMapCopy.containsKey(i)) {
                    timetableDetailsCopy.put(addTaskHashMapCopy.get(i));
                }
            }
        }

        /**
         * Builds both payloads from the current field text, as the offline branch does, and posts
         * only jsonObject. A JSONException or IO error leaves is null, and the method returns "".
         */
        @Override
        protected String doInBackground(String... arg0) {
            InputStream is = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
            HttpPost request = new HttpPost(EndPoints.SAVE_TIMETABLE);

            try {
                jsonObject.put("date", date);
                jsonObject.put("employeeId", employeeId);
                // 08h30 becomes the number 830 in startHour; endHour is encoded the same way.
                if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                    jsonObject.put("startHour", 0);
                } else {
                    jsonObject.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                }
                if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                    jsonObject.put("endHour", 0);
                } else {
                    jsonObject.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                }
                jsonObject.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                jsonObject.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                jsonObject.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                jsonObject.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                jsonObject.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                jsonObject.put("punchCount", punchCount);
                jsonObject.put("isJustified", isJustified);
                jsonObject.put("total", convertDurationIntoHours(getTotalTime()));
                jsonObject.put("type", type);
                jsonObject.put("timeTableDetails", timetableDetails);

                jsonObjectCopy.put("date", date);
                jsonObjectCopy.put("employeeId", employeeId);
                if (Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                    jsonObjectCopy.put("startHour", 0);
                } else {
                    jsonObjectCopy.put("startHour", Integer.parseInt(startTimeTV.getText().toString().trim().replace("h", "")));
                }
                if (Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")) == 0) {
                    jsonObjectCopy.put("endHour", 0);
                } else {
                    jsonObjectCopy.put("endHour", Integer.parseInt(endTimeTV.getText().toString().trim().replace("h", "")));
                }
                jsonObjectCopy.put("lunchMinutes", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[1]));
                jsonObjectCopy.put("lunchHours", Integer.parseInt(lunchDurationTV.getText().toString().trim().split(":")[0]));
                jsonObjectCopy.put("breakAm", Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("breakPm", Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("breakNight", Integer.parseInt(breakNightTV.getSelectedItem().toString().trim()));
                jsonObjectCopy.put("punchCount", punchCount);
                jsonObjectCopy.put("type", type);
                jsonObjectCopy.put("timeTableDetails", timetableDetailsCopy);

                // Only the server payload is sent; jsonObjectCopy stays in the task for
                // onPostExecute.
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(request);
                if (response != null) {
                    is = response.getEntity().getContent();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (is != null) {
                return convertStreamToString(is);
            } else
                return "";
        }

        /**
         * On success the server id is added to the local copy before it is stored, so the next
         * edit of this day sends it as timeTableId.
         */
        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("RESPONSE", result);
                    // Success needs both keys. A reply without them shows failedtosavetimesheet
                    // and keeps the screen open.
                    if (jsonObject.has("message") && jsonObject.has("timetableId")) {
                        jsonObjectCopy.put("timeTableId", jsonObject.getString("timetableId"));
                        timeTable = jsonObjectCopy.toString();
                        saveTimeSheet(employeeId, date, timeTable);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.timesheetadded), Toast.LENGTH_SHORT).show();
                        date = "";
                        currentDayOnlyLog = "";
                        currentDayOnlyUpdate = "";
                        currentDay = "";
                        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.failedtosavetimesheet), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    AppUtils.showSnackbar(snack, getResources().getString(R.string.failedtosavetimesheet));
                }
            } else {
                final Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.internetconnectionproblem), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        }
    }

    /**
     * Writes one record into a preferences file named after the employee id, under the given date
     * key, replacing any earlier value; apply commits the change in the background.
     */
    protected void saveTimeSheet(String employeeId, String key, String timeTable) {
        SharedPreferences sharedPreferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, timeTable);
        editor.apply();
    }

    /**
     * If a record for the key exists under the employee's preferences, it fills the views and
     * returns true. Either way it applies the enable rules for the day.
     */
    protected boolean loadTimeSheet(String employeeId, String key) throws JSONException {
        // Reads the record from the same per-employee file that saveTimeSheet writes; a record
        // that is not valid JSON throws to the caller. A found record is drawn by
        // updateViewsTimeTable before the enable rules run, because that call sets
        // isPunchClockFlag.
        SharedPreferences sharedPreferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            String json = sharedPreferences.getString(key, null);
            JSONObject jsonObject = new JSONObject(json);
            updateViewsTimeTable(jsonObject);
            if (currentDayFlag) {
                turn_On_Off(true, isPunchClockFlag);
            } else {
                turn_On_Off(!currentDayOnlyUpdateFlag, isPunchClockFlag);
            }
            return true;
        } else {
            if (currentDayFlag) {
                turn_On_Off(true, isPunchClockFlag);
            } else {
                turn_On_Off(!currentDayOnlyLogFlag, isPunchClockFlag);
            }
            return false;
        }
    }

    /**
     * Checks the per-employee file for the date field rather than for a parameter, so the answer
     * refers to the screen's current date.
     */
    private boolean checkIfDateExist() {
        String employeeId = "";
        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
        JSONObject employeeJson = null;
        try {
            employeeJson = new JSONObject(employee.getEmployeeInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            employeeId = employeeJson.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        return sharedPreferences.contains(date);
    }

    /**
     * Returns the stored JSON for the key, or "" when it is absent. Callers check checkIfDateExist
     * first, because "" cannot be parsed as a JSONObject.
     */
    private String getDateData(String key) {
        String json = "";
        String employeeId = "";
        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
        JSONObject employeeJson = null;
        try {
            employeeJson = new JSONObject(employee.getEmployeeInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            employeeId = employeeJson.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            json = sharedPreferences.getString(key, null);
        }
        return json;
    }

    /**
     * Deletes the key from the employee's file if it is present; nothing is written when the key
     * is absent.
     */
    private void removeDateData(String key) {
        String employeeId = "";
        Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
        JSONObject employeeJson = null;
        try {
            employeeJson = new JSONObject(employee.getEmployeeInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            employeeId = employeeJson.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = contextActivity.getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Builds a readable date from yyyy-MM-dd using the default locale language. The month part
     * picks the name, so 03 gives index 2, March, and the day keeps its leading zero. Languages
     * other than en, fr and es get "", and the title then ends after the comma.
     */
    public String getTitleDate(String date) {
        String months_english[] = {"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        String months_french[] = {"Janvier", "Fevrier", "mars", "Avril", "Mai", "Juin", "Juillet",
                "Aout", "septembre", "octobre", "novembre", "decembre"};
        String months_spanish[] = {"Enero", "febrero", "Marzo", "Abril", "Mayo", "Junio",
                "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        // The date splits into year, month and day parts, in that order.
        String numbers[] = date.split("-");

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            return (months_english[Integer.parseInt(numbers[1]) - 1] + " " + numbers[2] + ", " + numbers[0]);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return (months_french[Integer.parseInt(numbers[1]) - 1] + " " + numbers[2] + ", " + numbers[0]);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            return (months_spanish[Integer.parseInt(numbers[1]) - 1] + " " + numbers[2] + ", " + numbers[0]);
        }

        return "";
    }

    /**
     * Reads H:M or HH:MM as minutes, trimming both parts: 02:30 gives 150 and 2:5 gives 125.
     */
    public int parseDuration(String data) {
        String time[] = data.split(":");
        return ((Integer.parseInt(time[0].trim()) * 60) + Integer.parseInt(time[1].trim()));
    }

    /**
     * Worked minutes from the visible fields: end minus start minus lunch minus the three breaks,
     * then paid breaks added back. Example: 08h00 to 17h00 is 540; minus a 00:30 lunch and two
     * 15-minute breaks leaves 480. If the morning break is paid with a 2:0 threshold, 480 reaches
     * 120, so 15 is added back, giving 495.
     */
    public int getTotalTime() {
        int totalTime = 0;

        // Lowercasing lets an uppercase H also separate hours from minutes.
        String endTime[] = endTimeTV.getText().toString().trim().toLowerCase().split("h");
        int endTimeInMinutes = 0;
        endTimeInMinutes += Integer.parseInt(endTime[0]) * 60;
        endTimeInMinutes += Integer.parseInt(endTime[1]);
        totalTime += endTimeInMinutes;

        String startTime[] = startTimeTV.getText().toString().trim().toLowerCase().split("h");
        int startTimeInMinutes = 0;
        startTimeInMinutes += Integer.parseInt(startTime[0]) * 60;
        startTimeInMinutes += Integer.parseInt(startTime[1]);
        totalTime -= startTimeInMinutes;

        String lunchTime[] = (lunchDurationTV.getText().toString().trim().split(":"));
        int lunchTimeInMinutes = 0;
        lunchTimeInMinutes += Integer.parseInt(lunchTime[0].trim()) * 60;
        lunchTimeInMinutes += Integer.parseInt(lunchTime[1].trim());
        totalTime -= lunchTimeInMinutes;

        int breakAmInMinutes = 0;
        // The padded spinner label is trimmed; it contains no h, so the split returns it whole.
        breakAmInMinutes += Integer.parseInt(breakAmDurationTV.getSelectedItem().toString().trim().split("h")[0].trim());
        totalTime -= breakAmInMinutes;

        int breakPmInMinutes = 0;
        breakPmInMinutes += Integer.parseInt(breakPmDurationTV.getSelectedItem().toString().trim().split("h")[0].trim());
        totalTime -= breakPmInMinutes;

        int breakNightInMinutes = 0;
        breakNightInMinutes += Integer.parseInt(breakNightTV.getSelectedItem().toString().trim().split("h")[0].trim());
        totalTime -= breakNightInMinutes;

        // Paid-break rules come from the stored configuration; without one, no break is added
        // back. Each threshold is tested against the net time computed above.
        int paidBreaksTime = 0;
        if (MyApplication.getInstance().getPrefManager().getTimeSheetDetails() != null) {
            TimeSheetDetails timeSheetDetails = MyApplication.getInstance().getPrefManager().getTimeSheetDetails();
            if (timeSheetDetails.isBreakAmPaid() && totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes())) {
                paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakAMduration());
            }

            // When the morning break is also paid, the afternoon threshold stacks on the morning
            // one: thresholds of 2:0 and 2:0 need at least 240 net minutes.
            if (timeSheetDetails.isBreakPmPaid()) {
                if (timeSheetDetails.isBreakAmPaid()) {
                    if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) + convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes())) {
                        paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakPMduration());
                    }
                } else {
                    if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes())) {
                        paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakPMduration());
                    }
                }
            }

            // The night break needs its own threshold plus those of each other paid break: morning
            // 2:0, afternoon 2:0 and night 1:0 together need 300.
            if (timeSheetDetails.isBreakNightPaid()) {
                if (timeSheetDetails.isBreakPmPaid()) {
                    if (timeSheetDetails.isBreakAmPaid()) {
                        if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) + convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes()) + convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes())) {
                            paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    } else {
                        if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakPmBeforeTimeAndMinutes()) + convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes())) {
                            paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    }
                } else {
                    if (timeSheetDetails.isBreakAmPaid()) {
                        if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakAmBeforeTimeAndMinutes()) + convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes())) {
                            paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    } else {
                        if (totalTime >= convertDurationIntoInt(timeSheetDetails.getBreakNightBeforeTimeAndMinutes())) {
                            paidBreaksTime += Integer.parseInt(timeSheetDetails.getBreakNightDuration());
                        }
                    }
                }
            }
        }

        // The result can be below zero when the breaks exceed the span; the display converters
        // show such values as 00h00.
        totalTime += paidBreaksTime;
        return totalTime;
    }

    /**
     * Formats minutes as hours, a capital H and two-digit minutes for the saved total: 510 gives
     * 08H30 and 605 gives 10H05. A negative part becomes 00.
     */
    private String convertDurationIntoHours(int duration) {
        String convertHours = "";
        int hours = duration / 60;
        int minutes = duration % 60;

        if (hours < 0) {
            convertHours += "00H";
        } else if (hours < 10 && hours >= 0) {
            convertHours += "0" + hours + "H";
        } else {
            convertHours += hours + "H";
        }

        if (minutes < 0) {
            convertHours += "00";
        } else if (minutes < 10 && minutes >= 0) {
            convertHours += "0" + minutes;
        } else {
            convertHours += minutes;
        }
        return convertHours;
    }

    /**
     * Same as convertDurationIntoHours but with a lowercase h, matching the on-screen format: 75
     * gives 01h15. For -30 the hours are 0 and the minutes -30, shown as 00h00.
     */
    private String convertDurationIntoStrings(int duration) {
        String convertHours = "";
        int hours = duration / 60;
        int minutes = duration % 60;

        if (hours < 0) {
            convertHours += "00h";
        } else if (hours < 10 && hours >= 0) {
            convertHours += "0" + hours + "h";
        } else {
            convertHours += hours + "h";
        }

        if (minutes < 0) {
            convertHours += "00";
        } else if (minutes < 10 && minutes >= 0) {
            convertHours += "0" + minutes;
        } else {
            convertHours += minutes;
        }
        return convertHours;
    }

    /**
     * Inverse for both separators: 08h30 gives 510 and 2:0 gives 120. Text with neither separator,
     * including "", gives 0. The h form is tested first.
     */
    private int convertDurationIntoInt(String data) {
        int duration = 0;

        if (data.contains("h")) {
            String time[] = data.split("h");
            duration += Integer.parseInt(time[0]) * 60;
            duration += Integer.parseInt(time[1]);
        } else if (data.contains(":")) {
            String time[] = (data.split(":"));
            duration += Integer.parseInt(time[0]) * 60;
            duration += Integer.parseInt(time[1]);
        }
        return duration;
    }

    /**
     * Shows the progress bar and the dialog unless the dialog is already showing; any exception is
     * only logged.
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
     * Hides the bar and dismisses the dialog only while it is showing; a failing dismiss is
     * logged.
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
     * First step of the online load: fetches the day's records for this employee and rewrites the
     * local copy from them. It then continues with GetTimeStampRequest when online, or
     * updateActivity when not. Every branch ends in one of those two calls, so the progress dialog
     * opened here is closed by the next step.
     */
    public class CheckDateInfo extends AsyncTask<String, Void, String> {
        String employeeId = "";

        /**
         * UI-thread part: shows the fetching message and reads the employee id for the query.
         */
        @Override
        protected void onPreExecute() {
            progressMessage.setText(getResources().getString(R.string.fetchingtimesheetdata));
            showDialog();
            Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(employee.getEmployeeInfo());
                employeeId = jsonObject.getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Background GET of GET_CURRENT_DATE_DATA followed by the employee id, then &date= and the
         * date; returns the body, or "" if no stream was obtained.
         */
        @Override
        protected String doInBackground(String... arg0) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            InputStream is = null;
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
            HttpGet request = new HttpGet(EndPoints.GET_CURRENT_DATE_DATA + employeeId + "&date=" + date);
            try {
                HttpResponse response = httpClient.execute(request);
                if (response != null) {
                    is = response.getEntity().getContent();
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                return convertStreamToString(is);
            } else
                return "";
        }

        /**
         * Whatever the reply, the chain continues with GetTimeStampRequest when online or
         * updateActivity when offline. Only a reply with a timeTable array changes the local
         * records.
         */
        @Override
        protected void onPostExecute(String result) {
            // The dialog is not hidden here; the next step closes it.
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Each element is either a work entry, rebuilt in the local record format, or
                    // another type, reduced to date, id, employee, type and note.
                    if (jsonObject.has("timeTable")) {
                        JSONArray timeTableArray = jsonObject.getJSONArray("timeTable");
                        if (timeTableArray.length() != 0) {
                            for (int i = 0; i < timeTableArray.length(); i++) {
                                JSONObject json = new JSONObject();
                                if (timeTableArray.getJSONObject(i).getString("type").equals("work")) {
                                    json.put("timeTableId", timeTableArray.getJSONObject(i).getString("_id"));
                                    json.put("date", timeTableArray.getJSONObject(i).getString("date"));
                                    json.put("employeeId", timeTableArray.getJSONObject(i).getString("employeeId"));

                                    // Start values from 2400 to 2459 are lowered by 1200, so 2430
                                    // becomes 1230; all other values are kept.
                                    if (timeTableArray.getJSONObject(i).getInt("startHour") >= 2400 && timeTableArray.getJSONObject(i).getInt("startHour") <= 2459) {
                                        json.put("startHour", timeTableArray.getJSONObject(i).getInt("startHour") - 1200);
                                    } else {
                                        json.put("startHour", timeTableArray.getJSONObject(i).getInt("startHour"));
                                    }

                                    // endHour gets the same adjustment for values from 2400 to
                                    // 2459.
                                    if (timeTableArray.getJSONObject(i).getInt("endHour") >= 2400 && timeTableArray.getJSONObject(i).getInt("endHour") <= 2459) {
                                        json.put("endHour", timeTableArray.getJSONObject(i).getInt("endHour") - 1200);
                                    } else {
                                        json.put("endHour", timeTableArray.getJSONObject(i).getInt("endHour"));
                                    }

                                    json.put("lunchMinutes", timeTableArray.getJSONObject(i).getInt("lunchMinutes"));
                                    json.put("lunchHours", timeTableArray.getJSONObject(i).getInt("lunchHours"));
                                    json.put("breakAm", timeTableArray.getJSONObject(i).getInt("breakAm"));
                                    json.put("breakPm", timeTableArray.getJSONObject(i).getInt("breakPm"));
                                    json.put("breakNight", timeTableArray.getJSONObject(i).getInt("breakNight"));
                                    json.put("type", timeTableArray.getJSONObject(i).getString("type"));
                                    // Every key here is read with a get method, so an entry
                                    // missing one throws. The outer catch then skips the rest of
                                    // the array but still continues the load.
                                    json.put("note", timeTableArray.getJSONObject(i).getString("note"));
                                    json.put("punchCount", timeTableArray.getJSONObject(i).getInt("punchCount"));
                                    // Only elements with a detail object become task rows; other
                                    // elements are dropped.
                                    if (timeTableArray.getJSONObject(i).has("details")) {
                                        JSONArray detailsArray = timeTableArray.getJSONObject(i).getJSONArray("details");
                                        JSONArray timetableDetails = new JSONArray();
                                        for (int j = 0; j < detailsArray.length(); j++) {
                                            JSONObject details = detailsArray.getJSONObject(j);
                                            if (details.has("detail")) {
                                                JSONObject detailsObject = details.getJSONObject("detail");

                                                JSONObject storedDetail = new JSONObject();
                                                JSONArray projectDetail = details.getJSONArray("projectDetail");
                                                // Only the first project, activity, task and subtask
                                                // of each array are used.
                                                JSONObject projects = projectDetail.getJSONObject(0);
                                                storedDetail.put("projectId", projects.getString("_id"));

                                                // Names follow the default locale language, using
                                                // the matching translated name when it is present,
                                                // non-null and non-empty, and the plain name
                                                // otherwise.
                                                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projects.has("nameEnglish") && !projects.isNull("nameEnglish") && !projects.getString("nameEnglish").equalsIgnoreCase("")) {
                                                    storedDetail.put("projectName", projects.getString("nameEnglish"));
                                                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projects.has("nameSpanish") && !projects.isNull("nameSpanish") && !projects.getString("nameSpanish").equalsIgnoreCase("")) {
                                                    storedDetail.put("projectName", projects.getString("nameSpanish"));
                                                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projects.has("nameFrench") && !projects.isNull("nameFrench") && !projects.getString("nameFrench").equalsIgnoreCase("")) {
                                                    storedDetail.put("projectName", projects.getString("nameFrench"));
                                                } else {
                                                    storedDetail.put("projectName", projects.getString("name"));
                                                }

                                                if (details.getJSONArray("activityDetail").length() != 0) {
                                                    JSONArray activityDetail = details.getJSONArray("activityDetail");
                                                    JSONObject activities = activityDetail.getJSONObject(0);
                                                    storedDetail.put("activityId", activities.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && activities.has("nameEnglish") && !activities.isNull("nameEnglish") && !activities.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        storedDetail.put("activityName", activities.getString("nameEnglish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && activities.has("nameSpanish") && !activities.isNull("nameSpanish") && !activities.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        storedDetail.put("activityName", activities.getString("nameSpanish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && activities.has("nameFrench") && !activities.isNull("nameFrench") && !activities.getString("nameFrench").equalsIgnoreCase("")) {
                                                        storedDetail.put("activityName", activities.getString("nameFrench"));
                                                    } else {
                                                        storedDetail.put("activityName", activities.getString("name"));
                                                    }
                                                }

                                                if (details.getJSONArray("taskDetail").length() != 0) {
                                                    JSONArray taskDetail = details.getJSONArray("taskDetail");
                                                    JSONObject tasks = taskDetail.getJSONObject(0);
                                                    storedDetail.put("taskId", tasks.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && tasks.has("nameEnglish") && !tasks.isNull("nameEnglish") && !tasks.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        // Task names get a trailing space and subtask names
                                                        // a leading space. When a row showing a single name
                                                        // is clicked, that space decodes it: a trailing
                                                        // space means a task, a leading one a subtask.
                                                        storedDetail.put("taskName", tasks.getString("nameEnglish") + " ");
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && tasks.has("nameSpanish") && !tasks.isNull("nameSpanish") && !tasks.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        storedDetail.put("taskName", tasks.getString("nameSpanish") + " ");
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && tasks.has("nameFrench") && !tasks.isNull("nameFrench") && !tasks.getString("nameFrench").equalsIgnoreCase("")) {
                                                        storedDetail.put("taskName", tasks.getString("nameFrench") + " ");
                                                    } else {
                                                        storedDetail.put("taskName", tasks.getString("name") + " ");
                                                    }
                                                }

                                                if (details.getJSONArray("subTaskDetail").length() != 0) {
                                                    JSONArray subTaskDetail = details.getJSONArray("subTaskDetail");
                                                    JSONObject subTasks = subTaskDetail.getJSONObject(0);
                                                    storedDetail.put("subTaskId", subTasks.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && subTasks.has("nameEnglish") && !subTasks.isNull("nameEnglish") && !subTasks.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        storedDetail.put("subTaskName", " " + subTasks.getString("nameEnglish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && subTasks.has("nameSpanish") && !subTasks.isNull("nameSpanish") && !subTasks.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        storedDetail.put("subTaskName", " " + subTasks.getString("nameSpanish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && subTasks.has("nameFrench") && !subTasks.isNull("nameFrench") && !subTasks.getString("nameFrench").equalsIgnoreCase("")) {
                                                        storedDetail.put("subTaskName", " " + subTasks.getString("nameFrench"));
                                                    } else {
                                                        storedDetail.put("subTaskName", " " + subTasks.getString("name"));
                                                    }
                                                }

                                                // Only the subfield and field types are copied, each
                                                // with its own detail object; other types leave the
                                                // field keys out.
                                                if (detailsObject.has("type")) {
                                                    if (detailsObject.getString("type").equalsIgnoreCase("subfield") && !detailsObject.isNull("type")) {
                                                        JSONObject fieldObject = details.getJSONObject("subFieldDetail");
                                                        storedDetail.put("fieldId", fieldObject.getString("_id"));
                                                        storedDetail.put("fieldName", fieldObject.getString("name"));
                                                        storedDetail.put("type", detailsObject.getString("type"));
                                                    } else if (detailsObject.getString("type").equalsIgnoreCase("field") && !detailsObject.isNull("type")) {
                                                        JSONObject fieldObject = details.getJSONObject("fieldDetail");
                                                        storedDetail.put("fieldId", fieldObject.getString("_id"));
                                                        storedDetail.put("fieldName", fieldObject.getString("name"));
                                                        storedDetail.put("type", detailsObject.getString("type"));
                                                    }
                                                }

                                                // isComment is stored as the string true or false. A
                                                // non-null comment below sets it to true even when
                                                // the flag says false.
                                                if (detailsObject.has("isComment")) {
                                                    if (detailsObject.getBoolean("isComment")) {
                                                        storedDetail.put("isComment", "true");
                                                    } else {
                                                        storedDetail.put("isComment", "false");
                                                    }
                                                } else {
                                                    storedDetail.put("isComment", "false");
                                                }

                                                if (detailsObject.has("comment") && !detailsObject.isNull("comment")) {
                                                    storedDetail.put("isComment", "true");
                                                    storedDetail.put("comment", detailsObject.getString("comment"));
                                                } else {
                                                    storedDetail.put("comment", "");
                                                }

                                                // Hours and minutes stay separate integers and are
                                                // padded only when displayed.
                                                storedDetail.put("minutes", detailsObject.getInt("minutes"));
                                                storedDetail.put("hours", detailsObject.getInt("hours"));

                                                timetableDetails.put(storedDetail);
                                            }
                                        }
                                        json.put("timeTableDetails", timetableDetails);
                                    }
                                } else {
                                    // Non-work entries keep only what the holiday form shows.
                                    json.put("date", timeTableArray.getJSONObject(i).getString("date"));
                                    json.put("timeTableId", timeTableArray.getJSONObject(i).getString("_id"));
                                    json.put("employeeId", timeTableArray.getJSONObject(i).getString("employeeId"));
                                    json.put("type", timeTableArray.getJSONObject(i).getString("type"));
                                    json.put("note", timeTableArray.getJSONObject(i).getString("note"));
                                }

                                // The record for the screen's date is dropped before each save; an
                                // entry with that date is written back straight after from the
                                // server data.
                                if (checkIfDateExist()) {
                                    removeDateData(date);
                                }

                                // This runs once per timetable entry. Each entry saves its own
                                // record; the configuration fetch or view refresh follows once.
                                saveTimeSheet(json.getString("employeeId"), json.getString("date").split("T")[0], json.toString());
                            }
                            // After all entries are saved, the chain continues once.
                            if (isNetworkAvailable()) {
                                new GetTimeStampRequest().execute();
                            } else {
                                updateActivity();
                            }
                        } else {
                            // The server holds no entry for this date, so a stale local copy is
                            // removed. Without this, loadTimeSheet would show old data.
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
                        // A reply without a timetable, such as an error object, keeps the local
                        // copy.
                        if (isNetworkAvailable()) {
                            new GetTimeStampRequest().execute();
                        } else {
                            updateActivity();
                        }
                    }
                } catch (JSONException e) {
                    if (isNetworkAvailable()) {
                        new GetTimeStampRequest().execute();
                    } else {
                        updateActivity();
                    }
                    Log.e("Error", e.getMessage());
                }
            } else {
                if (isNetworkAvailable()) {
                    new GetTimeStampRequest().execute();
                } else {
                    updateActivity();
                }
            }
        }
    }

    /**
     * When the day comes from the punch clock, the time and break fields are always disabled,
     * whatever the value. Otherwise the finish button follows the same day and flag rule as
     * loadTimeSheet.
     */
    private void turn_On_Off(boolean value, boolean isPunchClock) {
        // Punch-clock days lock the type and all time and break fields; the finish button, the add
        // button and the note keep their current state.
        if (isPunchClock) {
            atWorkLayout.setEnabled(false);
            workType.setEnabled(false);
            startTimeTV.setEnabled(false);
            startTimeLinearLayout.setEnabled(false);
            lunchDurationTV.setEnabled(false);
            lunchTimeLinearLayout.setEnabled(false);
            endTimeTV.setEnabled(false);
            endTimeLinearLayout.setEnabled(false);
            breakAmDurationTV.setEnabled(false);
            breakAmTimeLinearLayout.setEnabled(false);
            breakPmDurationTV.setEnabled(false);
            breakPMTimeLinearLayout.setEnabled(false);
            breakNightTV.setEnabled(false);
            breakNightLinearLayout.setEnabled(false);
        } else {
            // The finish button follows the same rule as the fields: it is on for the current day,
            // and otherwise off when the matching only-update or only-log flag is set.
            if (checkIfDateExist()) {
                if (currentDayFlag) {
                    toolbarFinishButton.setEnabled(true);
                } else {
                    toolbarFinishButton.setEnabled(!currentDayOnlyUpdateFlag);
                }
            } else {
                if (currentDayFlag) {
                    toolbarFinishButton.setEnabled(true);
                } else {
                    toolbarFinishButton.setEnabled(!currentDayOnlyLogFlag);
                }
            }

            // A stored day keeps its type. Only a new day lets the type change, and then only when
            // value is true.
            if (checkIfDateExist()) {
                workType.setEnabled(false);
            } else {
                workType.setEnabled(value);
            }
            startTimeTV.setEnabled(value);
            startTimeLinearLayout.setEnabled(value);
            lunchTimeLinearLayout.setEnabled(value);
            lunchDurationTV.setEnabled(value);
            endTimeTV.setEnabled(value);
            endTimeLinearLayout.setEnabled(value);
            breakAmDurationTV.setEnabled(value);
            breakAmTimeLinearLayout.setEnabled(value);
            breakPmDurationTV.setEnabled(value);
            breakPMTimeLinearLayout.setEnabled(value);
            breakNightTV.setEnabled(value);
            breakNightLinearLayout.setEnabled(value);
            addTaskButton.setEnabled(value);
            holidayNote.setEnabled(value);
        }
    }

    /**
     * Both the closed spinner and its dropdown use the dropdown item layout.
     */
    protected ArrayAdapter<String> populateSpinner(Spinner spinner, ArrayList<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmployeeTimeSheetActivity.this, android.R.layout.simple_spinner_dropdown_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * Switching to the mode already set changes nothing. Only the two known mode strings swap the
     * layouts; any other string is ignored.
     */
    public void switchMode(String mode) {
        if (currentMode.equals(mode)) {
            currentMode = mode;
        } else {
            if (mode.equals(HOLIDAY_MODE)) {
                holidayLayout.setVisibility(View.VISIBLE);
                atWorkLayout.setVisibility(View.GONE);
                currentMode = mode;
            } else if (mode.equals(WORK_MODE)) {
                atWorkLayout.setVisibility(View.VISIBLE);
                holidayLayout.setVisibility(View.GONE);
                currentMode = mode;
            }
        }
    }

    /**
     * Adds one task row. duration is HH:MM, such as 02:30, and isClick decides whether the row can
     * be tapped to edit. The new id is rowCount after the increment, and it keys both task maps.
     */
    public void addTaskMethod(final String projectName, String projectId, final String activityName, String activityId, String taskName, String taskId, final String subTaskName, String subTaskId, String fieldName, String fieldId, String type, String isComment, String comment, final String duration, final boolean isClick) {
        rowCount++;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; taskLayout.addView attaches it below.
        final View rowView = inflater.inflate(R.layout.dynamic_row, null);
        rowView.setId(rowCount);
        // With isClick false the row is neither clickable nor enabled, so its click listener does
        // not fire.
        rowView.setClickable(isClick);
        rowView.setEnabled(isClick);
        AppCompatImageView description = rowView.findViewById(R.id.description);
        TextView projectView = rowView.findViewById(R.id.projectNameDR);
        TextView activityView = rowView.findViewById(R.id.activityDR);
        TextView taskView = rowView.findViewById(R.id.tasksSubtasksDR);
        TextView durationView = rowView.findViewById(R.id.durationDR);
        durationView.setText(duration);
        projectView.setText(projectName);
        // Empty activity or task parts hide their lines; the task line shows the task, the subtask
        // or both.
        if (activityName.equalsIgnoreCase("")) {
            activityView.setVisibility(View.GONE);
        } else {
            activityView.setText(activityName);
        }
        if (taskName.equalsIgnoreCase("") && subTaskName.equalsIgnoreCase("")) {
            taskView.setVisibility(View.GONE);
        } else if (taskName.equalsIgnoreCase("")) {
            taskView.setText(subTaskName);
        } else if (subTaskName.equalsIgnoreCase("")) {
            taskView.setText(taskName);
        } else {
            // Both names are trimmed and joined by a comma so that the click handler can split
            // them back into exactly two tokens.
            taskView.setText(taskName.trim() + "," + subTaskName.trim());
        }

        if (isComment.equalsIgnoreCase("true")) {
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        // The server payload carries only the ids whose name is present, plus the field type in
        // lower case.
        JSONObject json = new JSONObject();
        try {
            if (!projectName.equalsIgnoreCase("")) {
                json.put("projectId", projectId);
            }

            if (!activityName.equalsIgnoreCase("")) {
                json.put("activityId", activityId);
            }

            if (!taskName.equalsIgnoreCase("")) {
                json.put("taskId", taskId);
            }

            if (!subTaskName.equalsIgnoreCase("")) {
                json.put("subTaskId", subTaskId);
            }

            if (!fieldName.equalsIgnoreCase("")) {
                json.put("fieldId", fieldId);
                json.put("type", type.toLowerCase());
            }

            json.put("comment", comment);
            // A duration of 02:30 gives minutes 30 and hours 2.
            json.put("minutes", Integer.parseInt(duration.trim().split(":")[1]));
            json.put("hours", Integer.parseInt(duration.trim().split(":")[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addTaskHashMap.put(rowCount, json);

        JSONObject jsonObjectCopy = new JSONObject();
        try {
            if (!projectName.equalsIgnoreCase("")) {
                jsonObjectCopy.put("projectId", projectId);
                jsonObjectCopy.put("projectName", projectName);
            }

            if (!activityName.equalsIgnoreCase("")) {
                jsonObjectCopy.put("activityId", activityId);
                jsonObjectCopy.put("activityName", activityName);
            }

            if (!taskName.equalsIgnoreCase("")) {
                jsonObjectCopy.put("taskId", taskId);
                jsonObjectCopy.put("taskName", taskName);
            }

            if (!subTaskName.equalsIgnoreCase("")) {
                jsonObjectCopy.put("subTaskId", subTaskId);
                jsonObjectCopy.put("subTaskName", subTaskName);
            }

            if (!fieldName.equalsIgnoreCase("")) {
                jsonObjectCopy.put("fieldId", fieldId);
                jsonObjectCopy.put("fieldName", fieldName);
                jsonObjectCopy.put("type", type.toLowerCase());
            }
            // isComment and comment are kept for the click handler, which passes them on to
            // TaskDetailsActivity.
            jsonObjectCopy.put("isComment", isComment);
            jsonObjectCopy.put("comment", comment);
            jsonObjectCopy.put("minutes", Integer.parseInt(duration.trim().split(":")[1]));
            jsonObjectCopy.put("hours", Integer.parseInt(duration.trim().split(":")[0]));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addTaskHashMapCopy.put(rowCount, jsonObjectCopy);
        taskLayout.addView(rowView);
        // Scrolling is posted so that it runs after the new row is laid out.
        scrollView.post(() -> {
            scrollView.fullScroll(View.FOCUS_DOWN);
            scrollView.setFillViewport(true);
        });

        // Tapping a row passes everything TaskDetailsActivity needs to edit it, and marks the
        // result as an edit through clicked and selectedRow.
        rowView.setOnClickListener(v -> {
            clicked = true;
            selectedRow = taskLayout.findViewById(v.getId());
            TextView clickedProjectView = rowView.findViewById(R.id.projectNameDR);
            TextView clickedActivityView = rowView.findViewById(R.id.activityDR);
            TextView clickedTaskView = rowView.findViewById(R.id.tasksSubtasksDR);
            TextView clickedDurationView = rowView.findViewById(R.id.durationDR);
            // The row's display entry supplies the ids; the names are taken from the row's text
            // views.
            JSONObject clickedRowJson = addTaskHashMapCopy.get(v.getId());

            // The task line is split on commas, giving two tokens when both names are shown.
            String taskTokens[] = clickedTaskView.getText().toString().split(",");

            Intent intent = new Intent(getApplicationContext(), TaskDetailsActivity.class);
            try {
                intent.putExtra("projectId", clickedRowJson.getString("projectId"));
                intent.putExtra("projectName", clickedProjectView.getText().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (clickedActivityView.getVisibility() == View.VISIBLE) {
                try {
                    intent.putExtra("activityId", clickedRowJson.getString("activityId"));
                    intent.putExtra("activityName", clickedActivityView.getText().toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            if (clickedTaskView.getVisibility() == View.VISIBLE) {
                // Two tokens mean a task and a subtask. A single token ending in a space is a
                // task, and one starting with a space is a subtask, matching the spaces added when
                // loading from the server.
                if (taskTokens.length == 2) {
                    try {
                        intent.putExtra("taskId", clickedRowJson.getString("taskId"));
                        intent.putExtra("subTaskId", clickedRowJson.getString("subTaskId"));
                        intent.putExtra("taskName", taskTokens[0].trim());
                        intent.putExtra("subTaskName", taskTokens[1].trim());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (taskTokens[0].charAt(taskTokens[0].length() - 1) == ' ') {
                    try {
                        intent.putExtra("taskId", clickedRowJson.getString("taskId"));
                        intent.putExtra("taskName", taskTokens[0].trim());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (taskTokens[0].charAt(0) == ' ') {
                    try {
                        intent.putExtra("subTaskId", clickedRowJson.getString("subTaskId"));
                        intent.putExtra("subTaskName", taskTokens[0].trim());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Field extras are sent only when the row's entry has a field name.
            if (clickedRowJson.has("fieldName")) {
                try {
                    intent.putExtra("fieldName", clickedRowJson.getString("fieldName"));
                    intent.putExtra("fieldId", clickedRowJson.getString("fieldId"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                intent.putExtra("isComment", clickedRowJson.getString("isComment"));
                intent.putExtra("comment", clickedRowJson.getString("comment"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            intent.putExtra("languagePreference", getIntent().getStringExtra("languagePreference"));
            intent.putExtra("duration", clickedDurationView.getText().toString().trim());
            // The row's own time is added back because the edit may reuse it: a total of 480,
            // tasks of 300 and this row at 02:00 give 480 - 300 + 120 = 300, shown as 05h00.
            intent.putExtra("remainingTime", convertDurationIntoStrings(getTotalTime() - taskMinutes + convertDurationIntoInt(clickedDurationView.getText().toString())));
            // childCount is the number of task rows currently shown.
            intent.putExtra("childCount", taskLayout.getChildCount());
            intent.putExtra("clicked", "true");
            intent.putExtra("parentActivity", "EmployeeTimeSheetActivity");
            startActivityForResult(intent, 1);
        });
    }


    /**
     * Reads the whole body line by line, adding a newline after each line. The stream is closed in
     * finally, and on a read error the text read so far is returned.
     */
    private String convertStreamToString(InputStream is) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();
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
     * Shows the organization defaults. Times come as four-character HHMM, so 0830 becomes 08h30
     * and 0 becomes 00h00; each break selects its index in minutesCopy.
     */
    public void updateViews(TimeSheetDetails timeSheetDetails) {
        if (Integer.parseInt(timeSheetDetails.getEndTime()) == 0) {
            endTimeTV.setText("00h00");
        } else {
            String time = "";
            time += timeSheetDetails.getEndTime().substring(0, 2) + "h";
            time += timeSheetDetails.getEndTime().substring(2);
            endTimeTV.setText(time);
        }

        if (Integer.parseInt(timeSheetDetails.getStartTime()) == 0) {
            startTimeTV.setText("00h00");
        } else {
            String time = "";
            time += timeSheetDetails.getStartTime().substring(0, 2) + "h";
            time += timeSheetDetails.getStartTime().substring(2);
            startTimeTV.setText(time);
        }

        lunchDurationTV.setText(timeSheetDetails.getLunchDuration().trim());

        // 15 is found at index 3 of minutesCopy and selects the padded 15 in the spinner. The
        // selection triggers the spinner listener, which refreshes the totals.
        breakAmDurationTV.setSelection(minutesCopy.indexOf(timeSheetDetails.getBreakAMduration().trim()), true);

        breakPmDurationTV.setSelection(minutesCopy.indexOf(timeSheetDetails.getBreakPMduration().trim()), true);

        // Unlike the other two break values, the night value is looked up without trimming.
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
     * Draws a stored record. A work record sets the type, times, lunch, breaks and task rows,
     * adding each row's time to taskMinutes; any other type switches to holiday and shows the
     * note. A missing key throws to the caller.
     */
    public void updateViewsTimeTable(JSONObject timeSheetDetail) throws JSONException {

        if (timeSheetDetail.getString("type").equals("work")) {
            // A positive punchCount marks the day as punch-clock, which loadTimeSheet then passes
            // to turn_On_Off.
            if (timeSheetDetail.getInt("punchCount") > 0) {
                isPunchClockFlag = true;
                punchCount = timeSheetDetail.getInt("punchCount");
            }
            workType.setText(getResources().getString(R.string.timesheet_atwork));
            switchMode(WORK_MODE);
            // startHour is HHMM: 0 shows 00h00, 830 is padded to 0830 and shows 08h30, and 1730
            // shows 17h30.
            if (timeSheetDetail.getInt("startHour") == 0) {
                startTimeTV.setText("00h00");
            } else if (timeSheetDetail.getInt("startHour") < 1000) {
                String time = "";
                String hhmm = String.format(Locale.US, "%04d", timeSheetDetail.getInt("startHour"));
                time += hhmm.substring(0, 2) + "h" + hhmm.substring(2);
                startTimeTV.setText(time);
            } else {
                String time = "";
                time += String.valueOf(timeSheetDetail.getInt("startHour")).substring(0, 2) + "h";
                time += String.valueOf(timeSheetDetail.getInt("startHour")).substring(2);
                startTimeTV.setText(time);
            }

            // Lunch is rebuilt as "HH:MM" by zero-padding each part.
            if (timeSheetDetail.getInt("lunchHours") < 10 && timeSheetDetail.getInt("lunchMinutes") >= 10) {
                lunchDurationTV.setText("0" + timeSheetDetail.getInt("lunchHours") + ":" + timeSheetDetail.getInt("lunchMinutes"));
            } else if (timeSheetDetail.getInt("lunchHours") < 10 && timeSheetDetail.getInt("lunchMinutes") < 10) {
                lunchDurationTV.setText("0" + timeSheetDetail.getInt("lunchHours") + ":0" + timeSheetDetail.getInt("lunchMinutes"));
            } else if (timeSheetDetail.getInt("lunchHours") >= 10 && timeSheetDetail.getInt("lunchMinutes") < 10) {
                lunchDurationTV.setText(timeSheetDetail.getInt("lunchHours") + ":0" + timeSheetDetail.getInt("lunchMinutes"));
            } else if (timeSheetDetail.getInt("lunchHours") >= 10 && timeSheetDetail.getInt("lunchMinutes") >= 10) {
                lunchDurationTV.setText(timeSheetDetail.getInt("lunchHours") + ":" + timeSheetDetail.getInt("lunchMinutes"));
            }

            // endHour is decoded the same way as startHour, so 1700 shows 17h00.
            if (timeSheetDetail.getInt("endHour") == 0) {
                endTimeTV.setText("00h00");
            } else if (timeSheetDetail.getInt("endHour") < 1000) {
                String time = "";

                String hhmm = String.format(Locale.US, "%04d", timeSheetDetail.getInt("endHour"));
                time += hhmm.substring(0, 2) + "h" + hhmm.substring(2);
                endTimeTV.setText(time);
            } else {
                String time = "";
                time += String.valueOf(timeSheetDetail.getInt("endHour")).substring(0, 2) + "h";
                time += String.valueOf(timeSheetDetail.getInt("endHour")).substring(2, String.valueOf(timeSheetDetail.getInt("endHour")).length());
                endTimeTV.setText(time);
            }

            // Stored break minutes select their position through minutesCopy, so 30 selects index
            // 6.
            breakAmDurationTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetail.getInt("breakAm"))), true);

            breakPmDurationTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetail.getInt("breakPm"))), true);

            breakNightTV.setSelection(minutesCopy.indexOf(String.valueOf(timeSheetDetail.getInt("breakNight"))), true);

            JSONArray tasksArray = timeSheetDetail.getJSONArray("timeTableDetails");

            for (int i = 0; i < tasksArray.length(); i++) {
                // The heading switches to the tasks text whenever at least one row is present.
                taskHeader.setText(getResources().getString(R.string.timesheet_tasks));
                JSONObject tasks = tasksArray.getJSONObject(i);
                String projectName = tasks.getString("projectName");
                String projectId = tasks.getString("projectId");
                String activityName = ""; //activityName can be empty
                String activityId = ""; //activityId can be empty

                if (tasks.has("activityName")) {
                    activityName = tasks.getString("activityName");
                    activityId = tasks.getString("activityId");
                }

                String taskName = ""; //taskName can be empty
                String taskId = ""; //taskId can be empty

                // Task and subtask names are used as stored, including the spaces added when they
                // were loaded from the server.
                if (tasks.has("taskName")) {
                    taskName = tasks.getString("taskName");
                    taskId = tasks.getString("taskId");
                }

                String subTaskName = ""; //subTaskName can be empty
                String subTaskId = ""; //subTaskId can be empty

                if (tasks.has("subTaskName")) {
                    subTaskName = tasks.getString("subTaskName");
                    subTaskId = tasks.getString("subTaskId");
                }

                String fieldName = ""; //fieldName can be empty
                String fieldId = ""; //fieldId can be empty
                String type = "";

                if (tasks.has("fieldName")) {
                    fieldName = tasks.getString("fieldName");
                    fieldId = tasks.getString("fieldId");
                    type = tasks.getString("type");
                }

                // Without an isComment key the row is shown without the comment icon and with an
                // empty comment.
                String isComment = "false";
                String comment = ""; //comment can be empty

                if (tasks.has("isComment")) {
                    isComment = tasks.getString("isComment");
                    comment = tasks.getString("comment");
                }

                String minutes = "";
                String hours = "";

                // Both parts are padded to two digits: hours 2 and minutes 5 give 02:05, worth 125
                // minutes.
                if (tasks.getInt("minutes") < 10) {
                    minutes += "0" + tasks.getInt("minutes");
                } else {
                    minutes += String.valueOf(tasks.getInt("minutes"));
                }

                if (tasks.getInt("hours") < 10) {
                    hours += "0" + tasks.getInt("hours");
                } else {
                    hours += String.valueOf(tasks.getInt("hours"));
                }

                // taskMinutes is the running sum of task minutes. It is compared with getTotalTime()
                // to decide whether the day is fully justified.
                taskMinutes += convertDurationIntoInt(hours + ":" + minutes);

                // Rows are clickable on the current day. Otherwise an existing record follows the
                // "update" flag and a new one follows the "log" flag, the same rule loadTimeSheet
                // applies to the fields.
                if (checkIfDateExist()) {
                    if (currentDayFlag) {
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, type, isComment, comment, hours + ":" + minutes, true);
                    } else {
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, type, isComment, comment, hours + ":" + minutes, !currentDayOnlyUpdateFlag);
                    }
                } else {
                    if (currentDayFlag) {
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, type, isComment, comment, hours + ":" + minutes, true);
                    } else {
                        addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, type, isComment, comment, hours + ":" + minutes, !currentDayOnlyLogFlag);
                    }
                }
            }

            // Totals are compared once, after all rows are added, so the panels reflect the full
            // loaded day.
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
            // A holiday record leaves the time fields as they were and only shows the note.
            workType.setText(getResources().getString(R.string.timesheet_holiday));
            switchMode(HOLIDAY_MODE);
            holidayNote.setText(timeSheetDetail.getString("note"));
        }
    }

    /**
     * True when an active network reports being connected. This says nothing about whether the
     * server answers, so the requests still handle an empty reply.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Clears the date fields and opens CalendarActivity, so going back from this screen lands on
     * the calendar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        date = "";
        currentDayOnlyLog = "";
        currentDayOnlyUpdate = "";
        currentDay = "";
        startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    /**
     * Handles results from TaskDetailsActivity. With delete set to false the result adds a row, or
     * edits selectedRow when clicked is true; otherwise selectedRow is deleted. Results with
     * another request code, or without RESULT_OK, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data.getStringExtra("delete").equals("false")) {
                taskHeader.setText(getResources().getString(R.string.timesheet_tasks));
                String projectName = data.getStringExtra("projectName"), projectId = data.getStringExtra("projectId");
                String isComment = "false", comment = "";
                // The comment extra decides isComment: a non-empty comment makes it true.
                if (data.hasExtra("comment")) {
                    comment = data.getStringExtra("comment");
                    if (!comment.equalsIgnoreCase("")) {
                        isComment = "true";
                    } else {
                        isComment = "false";
                    }
                }
                String activityName = "", activityId = "";
                String taskName = "", taskId = "";
                String subTaskName = "", subTaskId = "";
                String fieldName = "", fieldId = "", fieldType = "";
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
                // The field type arrives in the fieldType extra and is stored in lower case.
                if (data.hasExtra("fieldId")) {
                    fieldName = data.getStringExtra("fieldName");
                    fieldId = data.getStringExtra("fieldId");
                    fieldType = data.getStringExtra("fieldType");
                }

                String minutes = "", hours = "";

                // Only a zero value gets a leading zero, so 0 becomes 00; other values pass
                // through as sent, and parseDuration reads either form.
                if (Integer.parseInt(data.getStringExtra("minutes")) == 0) {
                    minutes = "0" + data.getStringExtra("minutes");
                } else {
                    minutes = data.getStringExtra("minutes");
                }

                if (Integer.parseInt(data.getStringExtra("hours")) == 0) {
                    hours = "0" + data.getStringExtra("hours");
                } else {
                    hours = data.getStringExtra("hours");
                }

                // When editing, the old row's minutes are taken off taskMinutes before the new
                // minutes are added, so the row is never counted twice.
                if (clicked) {
                    // The row's old entries are removed first and put back below under the same
                    // id.
                    addTaskHashMap.remove(selectedRow.getId());
                    addTaskHashMapCopy.remove(selectedRow.getId());
                    AppCompatImageView description = selectedRow.findViewById(R.id.description);
                    TextView selectedProjectView = selectedRow.findViewById(R.id.projectNameDR);
                    TextView selectedActivityView = selectedRow.findViewById(R.id.activityDR);
                    TextView selectedTaskView = selectedRow.findViewById(R.id.tasksSubtasksDR);
                    TextView selectedDurationView = selectedRow.findViewById(R.id.durationDR);

                    // If the row showed 02:00 and the result is 03:30, taskMinutes of 300 becomes
                    // 300 - 120 + 210 = 390.
                    taskMinutes -= parseDuration(selectedDurationView.getText().toString().trim());
                    taskMinutes += parseDuration(hours + ":" + minutes);

                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }

                    selectedProjectView.setText(projectName);
                    if (activityName.equalsIgnoreCase("")) {
                        selectedActivityView.setVisibility(View.GONE);
                    } else {
                        selectedActivityView.setVisibility(View.VISIBLE);
                        selectedActivityView.setText(activityName);
                    }

                    if (taskName.equalsIgnoreCase("") && subTaskName.equalsIgnoreCase("")) {
                        selectedTaskView.setVisibility(View.GONE);
                    } else {
                        selectedTaskView.setVisibility(View.VISIBLE);
                        if (taskName.equalsIgnoreCase("")) {
                            selectedTaskView.setText(subTaskName);
                        } else if (subTaskName.equalsIgnoreCase("")) {
                            selectedTaskView.setText(taskName);
                        } else {
                            // Here the names are joined as received, without the trimming that
                            // addTaskMethod applies.
                            selectedTaskView.setText(taskName + "," + subTaskName);
                        }
                    }

                    if (isComment.equalsIgnoreCase("true")) {
                        description.setVisibility(View.VISIBLE);
                    } else {
                        description.setVisibility(View.GONE);
                    }

                    selectedDurationView.setText(hours + ":" + minutes);

                    {
                        // New server payload for the row: projectId always, and the other ids only
                        // when their names are present.
                        JSONObject json2 = new JSONObject();
                        try {
                            json2.put("projectId", projectId);

                            if (!activityName.equalsIgnoreCase("")) {
                                json2.put("activityId", activityId);
                            }

                            if (!taskName.equalsIgnoreCase("")) {
                                json2.put("taskId", taskId);
                            }

                            if (!subTaskName.equalsIgnoreCase("")) {
                                json2.put("subTaskId", subTaskId);
                            }

                            if (!fieldName.equalsIgnoreCase("")) {
                                json2.put("fieldId", fieldId);
                                json2.put("type", fieldType.toLowerCase());
                            }

                            json2.put("comment", comment);
                            json2.put("minutes", Integer.parseInt(minutes));
                            json2.put("hours", Integer.parseInt(hours));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        addTaskHashMap.put(selectedRow.getId(), json2);
                    }

                    {
                        // Matching display entry with names and isComment, built the same way as
                        // in addTaskMethod.
                        JSONObject json2 = new JSONObject();
                        try {
                            json2.put("projectId", projectId);
                            json2.put("projectName", projectName);

                            if (!activityName.equalsIgnoreCase("")) {
                                json2.put("activityId", activityId);
                                json2.put("activityName", activityName);
                            }

                            if (!taskName.equalsIgnoreCase("")) {
                                json2.put("taskId", taskId);
                                json2.put("taskName", taskName);
                            }

                            if (!subTaskName.equalsIgnoreCase("")) {
                                json2.put("subTaskId", subTaskId);
                                json2.put("subTaskName", subTaskName);
                            }

                            if (!fieldName.equalsIgnoreCase("")) {
                                json2.put("fieldId", fieldId);
                                json2.put("fieldName", fieldName);
                                json2.put("type", fieldType.toLowerCase());
                            }

                            json2.put("isComment", isComment);
                            json2.put("comment", comment);
                            json2.put("minutes", Integer.parseInt(minutes));
                            json2.put("hours", Integer.parseInt(hours));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        addTaskHashMapCopy.put(selectedRow.getId(), json2);
                    }
                } else {
                    // A new row's minutes are counted before the row is added, because
                    // addTaskMethod itself does not touch taskMinutes.
                    taskMinutes += parseDuration(hours + ":" + minutes);

                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }

                    // Rows added from a result are always clickable, whatever the day flags.
                    addTaskMethod(projectName, projectId, activityName, activityId, taskName, taskId, subTaskName, subTaskId, fieldName, fieldId, fieldType, isComment, comment, hours + ":" + minutes, true);
                }
            } else {
                { //subtracting the deleted time from total time
                    // The deleted row's duration comes off taskMinutes before the panels are
                    // updated.
                    TextView selectedDurationView = selectedRow.findViewById(R.id.durationDR);
                    taskMinutes -= parseDuration(selectedDurationView.getText().toString().trim());
                    if (taskMinutes == getTotalTime()) {
                        taskTimeLinearLayout.setVisibility(View.GONE);
                        justifiedLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        taskTimeLinearLayout.setVisibility(View.VISIBLE);
                        justifiedLinearLayout.setVisibility(View.GONE);
                        totalTaskTime.setText(convertDurationIntoStrings(getTotalTime() - taskMinutes));
                    }
                }
                addTaskHashMap.remove(selectedRow.getId());
                addTaskHashMapCopy.remove(selectedRow.getId());
                // The removed id is not reused, since rowCount only grows.
                taskLayout.removeView(selectedRow);
                // When no rows remain, the heading shows the no-task text.
                if (taskLayout.getChildCount() == 0) {
                    taskHeader.setText(getResources().getString(R.string.timesheet_notaskfound));
                }
            }
        }
    }
}

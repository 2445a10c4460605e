/*
 * Lets the user pick a project, activity, task, subtask and field, plus an hours and minutes
 * amount, for one time entry, and hands the choice back to the calling screen through setResult.
 * Every list comes from one task-details JSON, which GetProjectDetailsRequest fetches and caches
 * in the app's preference manager, or which is read from that cache when offline. The name-to-id
 * maps filled while building the lists turn the chosen names back into ids. Each level's spinner
 * listener rebuilds the lists below it, and the hour and minute lists are capped against the
 * remaining time passed in by the caller.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.solladex.time.DataModels.TaskDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras clicked ("true" when editing an existing entry), remainingTime written as
 * hours, "h", minutes (such as "02h30"), and parentActivity. When editing it also needs duration
 * as "HH:MM" plus the saved ids and names. clicked, remainingTime and parentActivity are read
 * without a presence check, so the caller must always send them. The result holds either delete
 * "true" alone, or the chosen names, ids, hours and minutes with delete "false".
 */
public class TaskDetailsActivity extends AppCompatActivity {


    /**
     * ButterKnife fills these view fields in onCreate, right after setContentView, so none of them
     * may be used earlier in the lifecycle.
     */
    @BindView(R.id.Minutes)
    Spinner minutesSpinner;
    @BindView(R.id.Hours)
    Spinner hoursSpinner;
    @BindView(R.id.projectNameSpinner)
    Spinner projectNameSpinner;
    @BindView(R.id.activityNameSpinner)
    Spinner activityNameSpinner;
    @BindView(R.id.taskNameSpinner)
    Spinner taskNameSpinner;
    @BindView(R.id.subtaskNameSpinner)
    Spinner subtaskNameSpinner;
    @BindView(R.id.FieldNameSpinner)
    Spinner fieldNameSpinner;
    /**
     * Holds the remaining time in the "XhY" form after onCreate normalizes it, for example "0h45"
     * or "05h0". Every listener splits it again on "h" to get the hour cap (part 0) and the minute
     * cap (part 1).
     */
    String remainingTime="";
    @BindView(R.id.containerToolbar)
    LinearLayout snack;
    @BindView(R.id.delete)
    TextView delete;

    @BindView(R.id.addButtonTda)
    Button addButton;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.description)
    EditText description;
    @BindView(R.id.descriptionLayout)
    LinearLayout descriptionLayout;
    /**
     * Project names shown in the project spinner, with the placeholder first. The project listener
     * indexes this list by spinner position, so it must be the same list that backs
     * projectNameAdap. It stays empty while only a placeholder adapter is shown.
     */
    private ArrayList<String> projectNameAL = new ArrayList<>();
    /**
     * Padded display strings for the minute spinner. Index 0 is the placeholder, index 1 is "0",
     * and indices 2 to 60 hold "01" to "59", so minute n sits at index n+1. Spinners are given
     * subList views of this list, and the views stay valid because the list is filled only once,
     * in onCreate.
     */
    private ArrayList<String> minutes = new ArrayList<>();
    /**
     * Has the same layout for hours: placeholder, "0", then "01" to "23", so hour n sits at index
     * n+1 and the list holds 25 entries.
     */
    private ArrayList<String> hours = new ArrayList<>();
    /**
     * Trimmed twins of minutes and hours at the same indices. indexOf on these turns a value such
     * as "30" into its spinner position 31, which the padded display strings cannot give directly.
     */
    private ArrayList<String> minutesCopy = new ArrayList<>();
    private ArrayList<String> hoursCopy = new ArrayList<>();
    private ArrayAdapter<String> projectNameAdap;
    private ArrayAdapter<String> minutesSpinnerAdapter, hoursSpinnerAdapter, activityNameAdap,
            taskNameAdap, subtaskNameAdap;
    /**
     * Map each displayed name to its id. Because names are the keys, two entries that share a
     * display name keep only the later id. The list builders fill these maps and nothing clears
     * them, so they gather entries from every list built while the screen is open.
     */
    private HashMap<String, String> projectsMapId, activitiesMapId, tasksMapId, subTasksMapId;
    /**
     * Maps a field name to "id,Field" or "id,subField". The add button splits the value on the
     * comma to return fieldId and fieldType separately.
     */
    private HashMap<String, String> fieldsMapId;
    /**
     * Default project, activity, task and subtask names. GetDefaultProjectDetails or
     * populateDefaultProjects fills them, and saveDefaultProjects writes them to the
     * organization's preferences file.
     */
    private String defaultProject = "", defaultActivity = "", defaultTask = "", defaultSubTask = "";
    private String defaultLanguage = "";
    /**
     * Progress dialog shared by all three network tasks through showDialog and hideDialog.
     * progressMessage and progressBar are views inside it, looked up once in onCreate.
     */
    private Dialog pDialog;
    private TextView progressMessage;
    private ProgressBar progressBar;
    private MenuItem mMenuItem;
    private ArrayAdapter<String> fieldsNameAdap;
    /**
     * True when editing an entry the caller passed in. It turns on the duration-based hour and
     * minute setup in onCreate and the saved-path restore in updateSpinnerData.
     */
    private boolean clicked=false;
    /**
     * Deepest level restored from the intent in edit mode ("project", "activity", "task" or
     * "subTask"), otherwise empty. While it is set, the level listeners skip checkComment, and the
     * listener of that level clears it. This keeps the programmatic restore from wiping the
     * comment text loaded from the intent, while later choices by the user still run checkComment.
     */
    private String lastPopulatedSpinner="";
    /**
     * Whether the chosen path needs a description. When true, the add button refuses an empty
     * description and returns the text as the comment extra.
     */
    private boolean isComment=false;
    /**
     * Set once the minute list has been capped for a remaining time under one hour. The listeners
     * use it so that this capping happens only on the first real pick.
     */
    private boolean hourZeroCheck=false;
    /**
     * Tracks whether the minute list is currently capped at the remaining minutes. The hours
     * listener uses it to switch between the capped list and the full 0 to 59 list only when the
     * selected hour crosses the remaining hour.
     */
    private boolean remainingTimeEqualToHourCheck=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.setConfigChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        ButterKnife.bind(this);
        // Keeps the soft keyboard closed when the screen opens, even though the description field
        // is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // In edit mode, lastPopulatedSpinner takes the deepest id present in the intent. The
        // checks run from subTaskId upward, so a full saved path yields "subTask" and a
        // project-only path yields "project".
        if(getIntent().getStringExtra("clicked").equals("true")) {
            clicked=true;
            if(getIntent().hasExtra("subTaskId")){
                lastPopulatedSpinner="subTask";
            } else if(getIntent().hasExtra("taskId")){
                lastPopulatedSpinner="task";
            } else if(getIntent().hasExtra("activityId")){
                lastPopulatedSpinner="activity";
            } else if(getIntent().hasExtra("projectId")){
                lastPopulatedSpinner="project";
            }
        } else {
            clicked=false;
        }
        // The comment extra fills the description only when the caller marks the entry as
        // commented. Any later run of checkComment resets this state from the cached task details.
        if(getIntent().hasExtra("isComment") && getIntent().getStringExtra("isComment").equalsIgnoreCase("true")) {
            isComment=true;
            description.setText(getIntent().getStringExtra("comment"));
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            isComment=false;
            description.setText("");
            descriptionLayout.setVisibility(View.GONE);
        }

        // The device language decides which localized name key (English, Spanish or French) the
        // list builders read first.
        defaultLanguage = Locale.getDefault().getLanguage();
        TextView titleView = toolbar.findViewById(R.id.toolbarText);
        TextView backView = toolbar.findViewById(R.id.toolbarBack);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        titleView.setText(getResources().getString(R.string.taskdetail_title));
        // Back closes the screen without calling setResult, so the caller receives the platform's
        // cancelled result and no extras.
        backView.setOnClickListener((v)->finish());
        // Builds the padded display lists and their trimmed copies in step, so indices always line
        // up. For example, i = 7 adds "   07    " to hours and "07" to hoursCopy, both at index 8.
        hours.add(" " + getString(R.string.taskdetail_hours) + " ");
        hours.add("   0     ");
        hoursCopy.add(getString(R.string.taskdetail_hours));
        hoursCopy.add("0");
        for (int i = 1; i <= 23; i++) {
            if (i < 10) {
                hours.add("   0" + i + "    ");
                hoursCopy.add("0" + i);
            } else {
                hours.add("   " + i + "    ");
                hoursCopy.add(String.valueOf(i));
            }

        }
        minutes.add(" " + getString(R.string.taskdetail_minutes) + "   ");
        minutes.add("   0     ");
        minutesCopy.add(getString(R.string.taskdetail_minutes));
        minutesCopy.add("0");
        for (int i = 1; i <= 59; i++) {
            if (i < 10) {
                minutes.add("   0" + i + "     ");
                minutesCopy.add("0" + i);
            } else {
                minutes.add("   " + i + "    ");
                minutesCopy.add(String.valueOf(i));
            }

        }
        // Rewrites a zero part as the bare "0" used at index 1 of the copy lists. "00h45" becomes
        // "0h45", "05h00" becomes "05h0", and "05h30" or "00h00" stay as given. The indexOf
        // lookups below rely on values 1 to 9 being written with two digits, as in "05".
        if(Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[0])==0 &&
                Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[1])!=0){
            remainingTime = Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[0]) + "h" +
                    getIntent().getStringExtra("remainingTime").split("h")[1];
        } else if(Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[1])==0 &&
                Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[0])!=0){
            remainingTime = getIntent().getStringExtra("remainingTime").split("h")[0] + "h" +
                    Integer.parseInt(getIntent().getStringExtra("remainingTime").split("h")[1]);
        } else {
            remainingTime = getIntent().getStringExtra("remainingTime");
        }
        // New entry: the hour list runs from the placeholder up to the remaining hours and the
        // minute list up to the remaining minutes. Both spinners start on the full remaining time.
        // remainingTimeEqualToHourCheck is set because the minute list begins in its capped state.
        if (!clicked) {
            remainingTimeEqualToHourCheck=true;
            // When no time is left, each list holds only the placeholder and "0", so zero is the
            // only value that can be picked.
            if (Integer.parseInt(remainingTime.split("h")[0])==0 && Integer.parseInt(remainingTime.split("h")[1])==0){
                hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, 2));
            } else {
                if(Integer.parseInt(remainingTime.split("h")[0])>0){
                    // The subList end is indexOf + 1 so the remaining value itself is kept. For
                    // "02h30", hoursCopy.indexOf("02") is 3, so hours 0 to 4 gives placeholder, 0,
                    // 01, 02. minutesCopy.indexOf("30") is 31, so minutes 0 to 32 gives
                    // placeholder, 0, and 01 to 30.
                    hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])+1));
                    minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                    //population of hour spinner complete
                } else {
                    // With less than one hour left, only hour 0 is offered and the minutes stop at
                    // the remaining minutes.
                    hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                    minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                }
            }
            // Preselects the whole remaining time. For "02h30" this selects hour index 3 and
            // minute index 31.
            hoursSpinner.setSelection(hoursCopy.indexOf(remainingTime.split("h")[0]), true);
            minutesSpinner.setSelection(minutesCopy.indexOf(remainingTime.split("h")[1]), true);
        } else {
            // Edit mode reads the entry's own duration as "HH:MM" and chooses the list bounds by
            // comparing its hour with the remaining hours.
            String duration = getIntent().getStringExtra("duration");
            if (Integer.parseInt(remainingTime.split("h")[0])==0 && Integer.parseInt(remainingTime.split("h")[1])==0){
                hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, 2));
            } else {
                // When the duration hour equals the remaining hours, both lists are capped as for
                // a new entry, and the minute list starts in its capped state.
                if(Integer.parseInt(duration.split(":")[0])==Integer.parseInt(remainingTime.split("h")[0])){
                    remainingTimeEqualToHourCheck=true;
                    hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])+1));
                    minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                } else if(Integer.parseInt(remainingTime.split("h")[0])>0){
                    hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])+1));
                    minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes);
                } else {
                    hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                    minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                }
            }
            // A zero hour maps to index 1, the "0" entry. Any other hour is looked up as written,
            // so "02:15" gives index 3. A value not found in the list gives -1, which
            // setSpinnerSelectionSafely ignores.
            int hour=(Integer.parseInt(duration.split(":")[0])==0?1:hoursCopy.indexOf(duration.split(":")[0]));
            setSpinnerSelectionSafely(hoursSpinner, hour);
            // Zero minutes selects index 1. Any other value is looked up in minutesCopy, and an
            // exception from setSelection is only printed.
            if(Integer.parseInt(duration.split(":")[1])==0) {
                minutesSpinner.setSelection(1,true);
            } else {
                try {
                    minutesSpinner.setSelection(minutesCopy.indexOf(duration.split(":")[1]), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The dialog is built once here, before any network task can call showDialog, and is
        // reused by each of them.
        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        progressBar =  pDialog.findViewById(R.id.progress);
        progressMessage =  pDialog.findViewById(R.id.message);

        // The name-to-id maps must exist before the listeners below can fire and before any list
        // builder writes into them.
        projectsMapId = new HashMap<>();
        activitiesMapId = new HashMap<>();
        tasksMapId = new HashMap<>();
        subTasksMapId = new HashMap<>();
        fieldsMapId = new HashMap<>();

        // Keeps the minute list consistent with the chosen hour. Each branch replaces the minute
        // adapter, which drops the current minute, so the previous minute is reselected when it
        // still fits and minute "0" at index 1 is used otherwise. Setting a selection in code also
        // fires the minutes listener.
        hoursSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id)
            {
                // Nothing is adjusted when the remaining time is zero or when the placeholder
                // entry is picked.
                if (Integer.parseInt(remainingTime.split("h")[0])!=0 ||
                        Integer.parseInt(remainingTime.split("h")[1])!=0) {
                    if(!hours.get(position).trim().equalsIgnoreCase(getResources().getString(R.string.taskdetail_hours))){

                        String selectedMinute = minutesSpinner.getSelectedItem() != null ? minutesSpinner.getSelectedItem().toString().trim():"";
                        if(Integer.parseInt(remainingTime.split("h")[0])==0 &&
                                Integer.parseInt(remainingTime.split("h")[1])==0){

                            String minuteText = minutesSpinner.getSelectedItem() != null ? minutesSpinner.getSelectedItem().toString().trim():"";
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                            minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, 2));
                            hoursSpinner.setSelection(hours.indexOf(hours.get(position)),true);
                            minutesSpinner.setSelection(minutes.indexOf(minuteText),true);
                        } else if(Integer.parseInt(remainingTime.split("h")[0])==0 && !hourZeroCheck){
                            hourZeroCheck=true;
                            minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                            minutesSpinner.setSelection(1,true);
                        } else if (Integer.parseInt(hours.get(position).trim())==Integer.parseInt(remainingTime.split("h")[0]) && !remainingTimeEqualToHourCheck){
                            remainingTimeEqualToHourCheck=true;
                            minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1));
                            if(minutesCopy.subList(0, minutesCopy.indexOf(remainingTime.split("h")[1])+1).indexOf(selectedMinute)!=-1){
                                minutesSpinner.setSelection(minutesCopy.indexOf(selectedMinute),true);
                            } else {
                                minutesSpinner.setSelection(1,true);
                            }
                        } else if (Integer.parseInt(hours.get(position).trim())<Integer.parseInt(remainingTime.split("h")[0]) && remainingTimeEqualToHourCheck){
                            remainingTimeEqualToHourCheck=false;
                            minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes);
                            if(minutesCopy.indexOf(selectedMinute)!=-1){
                                minutesSpinner.setSelection(minutesCopy.indexOf(selectedMinute),true);
                            } else {
                                minutesSpinner.setSelection(1,true);
                            }
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Works like the hours listener in the other direction. A minute above the remaining
        // minutes removes the remaining hour from the hour list, and a minute at or below it puts
        // that hour back. The previous hour is reselected only if it is still in the new list.
        minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id)
            {
                if (Integer.parseInt(remainingTime.split("h")[0])!=0 ||
                        Integer.parseInt(remainingTime.split("h")[1])!=0) {
                    // Only an entry whose trimmed text is not MIN is acted on; the numeric
                    // branches below parse the entry as an integer.
                    if(!minutes.get(position).trim().equalsIgnoreCase("MIN")) {

                        String selectedHour=hoursSpinner.getSelectedItem() != null ? hoursSpinner.getSelectedItem().toString().trim():"";
                        if(Integer.parseInt(remainingTime.split("h")[0])==0 &&
                                Integer.parseInt(remainingTime.split("h")[1])==0){

                            String hourText=hoursSpinner.getSelectedItem() != null ? hoursSpinner.getSelectedItem().toString():"";
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                            minutesSpinnerAdapter = populateSpinner(minutesSpinner, minutes.subList(0, 2));
                            minutesSpinner.setSelection(minutes.indexOf(minutes.get(position)),true);
                            hoursSpinner.setSelection(hours.indexOf(hourText),true);
                        } else if(Integer.parseInt(remainingTime.split("h")[0])==0 && !hourZeroCheck){
                            hourZeroCheck=true;
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                            hoursSpinner.setSelection(1,true);
                        } else if(Integer.parseInt(remainingTime.split("h")[0])==0 && hourZeroCheck){
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, 2));
                            hoursSpinner.setSelection(1,true);
                        } else if (Integer.parseInt(minutes.get(position).trim())>Integer.parseInt(remainingTime.split("h")[1])){
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])));
                            if(hoursCopy.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])).indexOf(selectedHour)!=-1){
                                hoursSpinner.setSelection(hoursCopy.indexOf(selectedHour),true);
                            }
                        } else if (Integer.parseInt(minutes.get(position).trim())<=Integer.parseInt(remainingTime.split("h")[1])){
                            hoursSpinnerAdapter = populateSpinner(hoursSpinner, hours.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])+1));
                            if(hoursCopy.subList(0, hoursCopy.indexOf(remainingTime.split("h")[0])+1).indexOf(selectedHour)!=-1){
                                hoursSpinner.setSelection(hoursCopy.indexOf(selectedHour), true);
                            }
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // A real project enables the activity and field spinners, fills the activities and the
        // project-level fields for that project, and resets task and subtask to their
        // placeholders. The placeholder entry resets and disables every level below it.
        projectNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // projectNameAL stays empty when updateSpinnerData shows only a placeholder list,
                // so the emptiness check keeps get(position) from failing on that list.
                if (!projectNameAL.isEmpty() && !projectNameAL.get(position).equalsIgnoreCase(getResources().getString(R.string.taskdetail_project)))
                {
                    subtaskNameSpinner.setEnabled(false);
                    taskNameSpinner.setEnabled(false);
                    activityNameSpinner.setEnabled(true);
                    fieldNameSpinner.setEnabled(true);
                    // Activities are looked up by the project id from projectsMapId and read from
                    // the cached task details, not fetched from the network.
                    activityNameAdap = populateSpinner(activityNameSpinner, getActivityNameAL(projectsMapId.get(projectNameAL.get(position)), MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameAL.get(position)), MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                    taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_tasks));
                    }});
                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});
                    // Outside an edit-mode restore, the project's own isComment flag decides
                    // whether the description is shown. A restore that ends at "project" only
                    // clears the marker here.
                    if(lastPopulatedSpinner.equalsIgnoreCase("")){
                        checkComment(projectsMapId.get(projectNameAL.get(position)),"","","");
                    } else if(lastPopulatedSpinner.equalsIgnoreCase("project")){
                        lastPopulatedSpinner="";
                    }
                } else
                {
                    taskNameSpinner.setEnabled(false);
                    activityNameSpinner.setEnabled(false);
                    subtaskNameSpinner.setEnabled(false);
                    fieldNameSpinner.setEnabled(false);
                    fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_fields));
                    }});
                    taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_tasks));
                    }});
                    activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_activity));
                    }});
                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // A real activity enables the task and field spinners, fills the tasks and the
        // activity-level fields for the selected project and activity, and resets the subtask
        // list. Ids come from the name maps, so the names shown must still be keys in those maps.
        activityNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {


            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id)
            {
                if (!activityNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_activity)))
                {
                    subtaskNameSpinner.setEnabled(false);
                    taskNameSpinner.setEnabled(true);
                    fieldNameSpinner.setEnabled(true);
                    taskNameAdap = populateSpinner(taskNameSpinner,
                            getTaskNameAL(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                    activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                    MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));

                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                            activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                            MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));

                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});

                    // Runs the activity-level comment check unless a restore marker is set. A
                    // restore that ends at "activity" clears the marker here, so later picks are
                    // checked.
                    if(lastPopulatedSpinner.equalsIgnoreCase("")){
                        checkComment(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                "",
                                "");
                    } else if(lastPopulatedSpinner.equalsIgnoreCase("activity")){
                        lastPopulatedSpinner="";
                    }

                } else
                {
                    // The activity placeholder clears task and subtask, and puts the fields back
                    // to the project-level list when a project is chosen.
                    taskNameSpinner.setEnabled(false);
                    subtaskNameSpinner.setEnabled(false);
                    taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_tasks));
                    }});

                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});
                    if (!projectNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_project))) {
                        fieldNameSpinner.setEnabled(true);
                        fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // A real task fills the subtasks and the task-level fields. The task placeholder resets
        // the subtasks and, when an activity is chosen, falls back to the activity-level fields.
        taskNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (!taskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_tasks)))
                {
                    subtaskNameSpinner.setEnabled(true);
                    fieldNameSpinner.setEnabled(true);
                    subtaskNameAdap = populateSpinner(subtaskNameSpinner,
                            getSubTaskNameAL(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                    activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                    tasksMapId.get(taskNameSpinner.getSelectedItem().toString()),
                                    MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));

                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                            activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                            tasksMapId.get(taskNameSpinner.getSelectedItem().toString()),
                            MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));

                    // Runs the task-level comment check unless a restore marker is set. A restore
                    // that ends at "task" clears the marker here.
                    if(lastPopulatedSpinner.equalsIgnoreCase("")){
                        checkComment(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                tasksMapId.get(taskNameSpinner.getSelectedItem().toString()), "");
                    } else if(lastPopulatedSpinner.equalsIgnoreCase("task")){
                        lastPopulatedSpinner="";
                    }

                } else
                {
                    subtaskNameSpinner.setEnabled(false);
                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});
                    // The task placeholder puts the fields back to the activity-level list when an
                    // activity is chosen.
                    if (!activityNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_activity))) {
                        fieldNameSpinner.setEnabled(true);
                        fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // Only a real subtask changes anything: it fills the subtask-level fields. Picking the
        // subtask placeholder leaves the field list from the previous choice in place.
        subtaskNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id)
            {
                if (!subtaskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_subtasks)))
                {
                    fieldNameSpinner.setEnabled(true);
                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                            activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                            tasksMapId.get(taskNameSpinner.getSelectedItem().toString()),
                            subTasksMapId.get(subtaskNameSpinner.getSelectedItem().toString()),
                            MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                    // Deepest comment check, using all four ids. A "subTask" restore marker is
                    // cleared here instead of running the check.
                    if(lastPopulatedSpinner.equalsIgnoreCase("")){
                        checkComment(projectsMapId.get(projectNameSpinner.getSelectedItem().toString()),
                                activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()),
                                tasksMapId.get(taskNameSpinner.getSelectedItem().toString()),
                                subTasksMapId.get(subtaskNameSpinner.getSelectedItem().toString()));
                    } else if(lastPopulatedSpinner.equalsIgnoreCase("subTask")){
                        lastPopulatedSpinner="";
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Validates in a fixed order and shows only the first failing message: project chosen,
        // hours and minutes both chosen, then any enabled spinner left on its placeholder, then a
        // required description. A disabled spinner, such as one whose list held only its
        // placeholder, is not required, so a path can stop at any level that has no children.
        addButton.setOnClickListener((v)->{
            // getSelectedItem is null when the project spinner has no adapter yet, so that case
            // shows the same message as the placeholder.
            if (projectNameSpinner.getSelectedItem() != null && !projectNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_project))) {


                // Compares the trimmed display text with the placeholder strings, so both spinners
                // must be on a real value, and "0" counts as one.
                if (!hoursSpinner.getSelectedItem().toString().trim().equalsIgnoreCase(getString(R.string.taskdetail_hours)) && !minutesSpinner.getSelectedItem().toString().trim().equalsIgnoreCase(getString(R.string.taskdetail_minutes))) {

                    if (activityNameSpinner.isEnabled() && activityNameSpinner.getSelectedItem() != null &&
                            activityNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_activity))) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.selectactivity), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else if (taskNameSpinner.isEnabled() && taskNameSpinner.getSelectedItem() != null &&
                            taskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_tasks))) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.selecttask), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else if (subtaskNameSpinner.isEnabled() && subtaskNameSpinner.getSelectedItem() != null &&
                            subtaskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_subtasks))) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.selectsubtask), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else if (fieldNameSpinner.isEnabled() && fieldNameSpinner.getSelectedItem() != null &&
                            fieldNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_fields))) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.selectfield), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else if(isComment && description.getText().toString().equalsIgnoreCase("")) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.desciptionrequired), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        // Returns the chosen names with their ids looked up in the name maps.
                        // Deeper levels are added only when they were chosen. The task name gets a
                        // trailing space and the subtask name a leading one.
                        Intent intent = new Intent();
                        String projectName = projectNameSpinner.getSelectedItem().toString();
                        intent.putExtra("projectName", projectName);
                        intent.putExtra("projectId", projectsMapId.get(projectName));
                        if (!activityNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_activity))) {
                            intent.putExtra("activityName", activityNameSpinner.getSelectedItem().toString());
                            intent.putExtra("activityId", activitiesMapId.get(activityNameSpinner.getSelectedItem().toString()));
                        }
                        if (!taskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_tasks))) {
                            intent.putExtra("taskName", taskNameSpinner.getSelectedItem().toString() + " ");
                            intent.putExtra("taskId", tasksMapId.get(taskNameSpinner.getSelectedItem().toString()));
                        }
                        if (!subtaskNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_subtasks))) {
                            intent.putExtra("subTaskName", " " + subtaskNameSpinner.getSelectedItem().toString());
                            intent.putExtra("subTaskId", subTasksMapId.get(subtaskNameSpinner.getSelectedItem().toString()));
                        }
                        if (!fieldNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.taskdetail_fields))) {
                            intent.putExtra("fieldName", fieldNameSpinner.getSelectedItem().toString());
                            // The stored value "id,Field" or "id,subField" is split on the comma,
                            // so part 0 becomes fieldId and part 1 becomes fieldType.
                            intent.putExtra("fieldId", fieldsMapId.get(fieldNameSpinner.getSelectedItem().toString()).split(",")[0]);
                            intent.putExtra("fieldType", fieldsMapId.get(fieldNameSpinner.getSelectedItem().toString()).split(",")[1]);
                        }
                        if (isComment && !description.getText().toString().equalsIgnoreCase("")) {
                            intent.putExtra("comment", description.getText().toString());
                        }
                        // Hours and minutes are returned as trimmed display strings, such as "02"
                        // and "30", or "0".
                        intent.putExtra("hours", hoursSpinner.getSelectedItem().toString().trim());
                        intent.putExtra("minutes", minutesSpinner.getSelectedItem().toString().trim());
                        intent.putExtra("delete","false");
                        // setResult must come before finish so the intent reaches the caller's
                        // result callback.
                        this.setResult(RESULT_OK, intent);
                        this.finish();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.hoursandminutes), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                }
            }else {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.selectoptions), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        });
        // Only an entry opened for editing can be deleted, and the result then carries just delete
        // "true". For a new entry a message is shown instead.
        delete.setOnClickListener((v)->{
            if(getIntent().getStringExtra("clicked").equals("true")) {
                Intent intent = new Intent();
                intent.putExtra("delete","true");
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.deletetask), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            }
        });

        // Online, the fetch refreshes and caches the task details before the lists are built.
        // Offline, the cached copy is used, and when there is no cache the add button is disabled.
        if(isNetworkAvailable()) {

             new GetProjectDetailsRequest().execute();

        } else {
            if (checkIfDataExist()){
                if(getIntent().getStringExtra("parentActivity").equalsIgnoreCase("EmployeeTimeSheetActivity")) {
                    Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
                    try {
                        JSONObject jsonObject = new JSONObject(employee.getEmployeeInfo());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    OrganizationEmployee organizationEmployee = MyApplication.getInstance().getPrefManager().getOrganizationEmployee();
                    try {
                        JSONObject jsonObject = new JSONObject(getOrganizationEmployee());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                updateSpinnerData();
            } else {
                addButton.setEnabled(false);
            }
        }
    }

    /**
     * Applies a selection only for positions from 1 to count minus 1. Index 0 (the placeholder),
     * -1 from a failed indexOf, and out-of-range values leave the spinner unchanged. For example,
     * with count 5, position 3 is selected and position 5 does nothing.
     */
    private void setSpinnerSelectionSafely(Spinner spinner, int position) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (position > 0 && adapter != null && position < adapter.getCount()) {
            try {
                spinner.setSelection(position, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the description to hidden and empty, then shows it only when the cached entry
     * matching the given path has isComment true. The number of non-empty ids sets the level. A
     * project id alone checks the project object. Deeper levels scan the details entries that
     * carry an _id in every project. Ids are compared ignoring case, the first true match returns,
     * and a parse error leaves the description hidden.
     */
    private void checkComment(String projectId, String activityId, String taskId, String subTaskId)
    {
        try
        {
            isComment=false;
            description.setText("");
            descriptionLayout.setVisibility(View.GONE);
            String response = MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails();

            JSONObject filterObj = new JSONObject(response);
            JSONArray projectJsonArray = filterObj.getJSONArray("projects");

            if (projectJsonArray.length() > 0)
            {
                // At project level the flag is read from the project object itself, not from its
                // details entries.
                if (!projectId.equalsIgnoreCase("") && activityId.equalsIgnoreCase("") && taskId.equalsIgnoreCase("") && subTaskId.equalsIgnoreCase(""))
                {
                    for (int i = 0; i < projectJsonArray.length(); i++)
                    {
                        JSONObject projectObject = projectJsonArray.getJSONObject(i);
                        if (projectObject.getString("_id").equalsIgnoreCase(projectId)) {

                            if (projectObject.has("isComment") && projectObject.getBoolean("isComment")) {
                                isComment = true;
                                description.setText("");
                                descriptionLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }
                } else if (!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("") && taskId.equalsIgnoreCase("") && subTaskId.equalsIgnoreCase(""))
                {
                    // Activity level: any details entry whose project and activity ids match, in
                    // whichever project it sits, can turn the description on.
                    for (int i = 0 ; i < projectJsonArray.length(); i++)
                    {
                        JSONObject projectObject = projectJsonArray.getJSONObject(i);
                        JSONArray detailsJsonArray = projectObject.getJSONArray("details");
                        for (int j = 0; j < detailsJsonArray.length(); j++) {
                            JSONObject detailsObject = detailsJsonArray.getJSONObject(j);
                            if (detailsObject.has("_id"))
                            {
                                if (detailsObject.getString("projectId").equalsIgnoreCase(projectId) && detailsObject.getString("activityId").equalsIgnoreCase(activityId)) {
                                    if (detailsObject.has("isComment") && detailsObject.getBoolean("isComment")) {
                                        isComment = true;
                                        description.setText("");
                                        descriptionLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else if (!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("") && !taskId.equalsIgnoreCase("") && subTaskId.equalsIgnoreCase(""))
                {
                    // Task level adds the task id to the match. Subtask entries under the same
                    // task also match here, because subTaskId is not compared.
                    for (int i = 0 ; i < projectJsonArray.length(); i++)
                    {
                        JSONObject projectObject = projectJsonArray.getJSONObject(i);
                        JSONArray detailsJsonArray = projectObject.getJSONArray("details");
                        for (int j = 0; j < detailsJsonArray.length(); j++) {
                            JSONObject detailsObject = detailsJsonArray.getJSONObject(j);
                            if (detailsObject.has("_id"))
                            {
                                if (detailsObject.getString("projectId").equalsIgnoreCase(projectId) && detailsObject.getString("activityId").equalsIgnoreCase(activityId) && detailsObject.getString("taskId").equalsIgnoreCase(taskId)) {
                                    if (detailsObject.has("isComment") && detailsObject.getBoolean("isComment")) {
                                        isComment = true;
                                        description.setText("");
                                        descriptionLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else if (!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("") && !taskId.equalsIgnoreCase("") && !subTaskId.equalsIgnoreCase(""))
                {
                    // Subtask level requires all four ids to match.
                    for (int i = 0; i < projectJsonArray.length(); i++) {
                        JSONObject projectObject = projectJsonArray.getJSONObject(i);
                        JSONArray detailsJsonArray = projectObject.getJSONArray("details");
                        for (int j = 0; j < detailsJsonArray.length(); j++) {
                            JSONObject detailsObject = detailsJsonArray.getJSONObject(j);
                            if (detailsObject.has("_id"))
                            {
                                if (detailsObject.getString("projectId").equalsIgnoreCase(projectId) && detailsObject.getString("activityId").equalsIgnoreCase(activityId) && detailsObject.getString("taskId").equalsIgnoreCase(taskId) && detailsObject.getString("subTaskId").equalsIgnoreCase(subTaskId)) {
                                    if (detailsObject.has("isComment") && detailsObject.getBoolean("isComment")) {
                                        isComment = true;
                                        description.setText("");
                                        descriptionLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four default names into a preferences file named after the organization id. apply
     * updates the in-memory copy at once and writes to disk in the background, so a read right
     * after this sees the new values.
     */
    private void saveDefaultProjects(String organizationId) {
        SharedPreferences prefs = getSharedPreferences(organizationId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("projectName", defaultProject);
        editor.putString("activityName", defaultActivity);
        editor.putString("taskName", defaultTask);
        editor.putString("subTaskName", defaultSubTask);
        editor.apply();
    }

    /**
     * Sorts every entry after the first in place, so the placeholder stays at index 0. For
     * example, ["Project", "Beta", "Alpha"] becomes ["Project", "Alpha", "Beta"]. The sort writes
     * through to the caller's list, including the list behind a subList view. The zero-padded hour
     * and minute strings are already in order, so sorting them changes nothing. The adapter is
     * returned so callers can keep it for later getCount checks.
     */
    protected ArrayAdapter<String> populateSpinner(Spinner spinner, List<String> spinnerList)
    {
        if (spinnerList.size() > 2)
        {
            Collections.sort(spinnerList.subList(1, spinnerList.size()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                spinnerList);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * Reads the defaults back from the organization's preferences file. A key that is missing
     * leaves the matching field unchanged.
     */
    private void populateDefaultProjects(String organizationId) {
        SharedPreferences prefs = getSharedPreferences(organizationId,
                Context.MODE_PRIVATE);
        if (prefs.contains("projectName"))
            defaultProject = prefs.getString("projectName", null);
        if (prefs.contains("activityName")) {
            defaultActivity = prefs.getString("activityName", null);
        }
        if (prefs.contains("taskName")) {
            defaultTask = prefs.getString("taskName", null);
        }
        if (prefs.contains("subTaskName")) {
            defaultSubTask = prefs.getString("subTaskName", null);
        }
    }
    /**
     * Takes the organization id from the stored organization info and returns the "employee"
     * string kept in that organization's preferences file, or "" when none is stored.
     */
    private String getOrganizationEmployee() {
        JSONObject organizationInfo=null;
        try {
            organizationInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getOrganizationEmployee().getOrganizationInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String organizationId = "";
        try {
            organizationId = organizationInfo.getString("_id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        SharedPreferences prefs = getSharedPreferences(organizationId,
                Context.MODE_PRIVATE);
        if (prefs.contains("employee")) {
            return prefs.getString("employee", null);
        }
        return "";
    }

    /**
     * Builds the project list from the "projects" array, with the placeholder first. On English,
     * Spanish or French devices it uses the localized name when that is present, non-blank and not
     * JSON null, and otherwise "name". Other languages always use "name". Each trimmed name maps
     * to the project _id. Unlike the lower levels, this list keeps duplicate names. A parse error
     * returns null.
     */
    private ArrayList<String> getProjectNameAL(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray detailJsonArray = jsonObject.getJSONArray("projects");

            ArrayList<String> projectNames = new ArrayList<String>();
            projectNames.add(getResources().getString(R.string.taskdetail_project));
            if (detailJsonArray.length() != 0) {
                for (int i = 0; i < detailJsonArray.length(); i++) {
                    JSONObject detailJsonObject = detailJsonArray.getJSONObject(i);

                    if (defaultLanguage.equalsIgnoreCase("en")) {
                        if (detailJsonObject.has("nameEnglish") && !detailJsonObject.getString("nameEnglish").trim().equalsIgnoreCase("") && detailJsonObject.has("nameEnglish") && !detailJsonObject.isNull("nameEnglish")) {
                            projectNames.add(detailJsonObject.getString("nameEnglish").trim());
                            projectsMapId.put(detailJsonObject.getString("nameEnglish").trim(), detailJsonObject.getString("_id"));
                        } else {
                            projectNames.add(detailJsonObject.getString("name").trim());
                            projectsMapId.put(detailJsonObject.getString("name").trim(), detailJsonObject.getString("_id"));
                        }
                    } else if (defaultLanguage.equalsIgnoreCase("es")) {
                        if (detailJsonObject.has("nameSpanish") && !detailJsonObject.getString("nameSpanish").trim().equalsIgnoreCase("") && detailJsonObject.has("nameSpanish") && !detailJsonObject.isNull("nameSpanish")) {
                            projectNames.add(detailJsonObject.getString("nameSpanish").trim());
                            projectsMapId.put(detailJsonObject.getString("nameSpanish").trim(), detailJsonObject.getString("_id"));
                        } else {
                            projectNames.add(detailJsonObject.getString("name").trim());
                            projectsMapId.put(detailJsonObject.getString("name").trim(), detailJsonObject.getString("_id"));
                        }
                    } else if (defaultLanguage.equalsIgnoreCase("fr")) {
                        if (detailJsonObject.has("nameFrench") && !detailJsonObject.getString("nameFrench").trim().equalsIgnoreCase("") && detailJsonObject.has("nameFrench") && !detailJsonObject.isNull("nameFrench")) {
                            projectNames.add(detailJsonObject.getString("nameFrench").trim());
                            projectsMapId.put(detailJsonObject.getString("nameFrench").trim(), detailJsonObject.getString("_id"));
                        } else {
                            projectNames.add(detailJsonObject.getString("name").trim());
                            projectsMapId.put(detailJsonObject.getString("name").trim(), detailJsonObject.getString("_id"));
                        }
                    } else {
                        projectNames.add(detailJsonObject.getString("name").trim());
                        projectsMapId.put(detailJsonObject.getString("name").trim(), detailJsonObject.getString("_id"));
                    }
                }
            }
            // With only the placeholder left, the project spinner is disabled.
            if (projectNames.size() <= 1) {
                projectNameSpinner.setEnabled(false);
            }
           // Sorts the entries after the placeholder; populateSpinner does the same again when the
           // list is shown.
           if(projectNames.size() > 2) {
                Collections.sort(projectNames.subList(1, projectNames.size()));
            }
            return projectNames;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the project by _id and lists the activities from its details entries that carry an
     * "activity" object, using the same language rule as projects. Each trimmed name maps to the
     * activity _id. Returns null when no project matches or parsing fails. A project with no
     * activities gives just the placeholder and disables the spinner.
     */
    private ArrayList<String> getActivityNameAL(String projectId, String result) {

        ArrayList<String> activityNames = new ArrayList<String>();

        try {
            JSONObject defaultObject = new JSONObject(result);
            JSONArray detailJsonArray = defaultObject.getJSONArray("projects");
            if (detailJsonArray.length() != 0) {

                for (int i = 0; i < detailJsonArray.length(); i++) {

                    JSONObject jsonObject = detailJsonArray.getJSONObject(i);

                    if (jsonObject.getString("_id").equalsIgnoreCase(projectId)) {

                        JSONArray detailJsonArray1 = jsonObject.getJSONArray("details");

                        activityNames.add(getResources().getString(R.string.taskdetail_activity));
                        if (detailJsonArray1.length() != 0) {

                            for (int j = 0; j < detailJsonArray1.length(); j++) {
                                if (detailJsonArray1.getJSONObject(j).has("activity")) {

                                    if (defaultLanguage.equalsIgnoreCase("en") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameEnglish") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("nameEnglish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("en") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameEnglish") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").isNull("nameEnglish")) {
                                        activityNames.add(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameEnglish").trim());
                                        activitiesMapId.put(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameEnglish").trim(), detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("_id"));
                                    } else if (defaultLanguage.equalsIgnoreCase("es") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameSpanish") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("nameSpanish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("es") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameSpanish") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").isNull("nameSpanish")) {
                                        activityNames.add(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameSpanish").trim());
                                        activitiesMapId.put(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameSpanish").trim(), detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("_id"));
                                    } else if (defaultLanguage.equalsIgnoreCase("fr") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameFrench") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("nameFrench").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("fr") && detailJsonArray1.getJSONObject(j).getJSONObject("activity").has("nameFrench") && !detailJsonArray1.getJSONObject(j).getJSONObject("activity").isNull("nameFrench")) {
                                        activityNames.add(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameFrench").trim());
                                        activitiesMapId.put(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("nameFrench").trim(), detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("_id"));
                                    } else {
                                        activityNames.add(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("name").trim());
                                        activitiesMapId.put(detailJsonArray1.getJSONObject(j)
                                                .getJSONObject("activity").getString("name").trim(), detailJsonArray1.getJSONObject(j).getJSONObject("activity").getString("_id"));
                                    }
                                }
                            }
                        }
                        if (activityNames.size() <= 1) {
                            activityNameSpinner.setEnabled(false);
                        }
                        // Collapses repeated names and keeps the first copy. The loop walks a
                        // snapshot, and each visit to a repeated value removes its last copy while
                        // more than one remains. A value present three times is visited three
                        // times, and the first two visits each remove one copy. For example,
                        // ["Activity", "Design", "Build", "Design"] becomes ["Activity", "Design",
                        // "Build"].
                        for (Object o : activityNames.toArray()) {
                            if (activityNames.indexOf(o) != activityNames.lastIndexOf(o)) {
                                activityNames.remove(activityNames.lastIndexOf(o));
                            }
                        }
                        if(activityNames.size() > 2) {
                            Collections.sort(activityNames.subList(1, activityNames.size()));
                        }
                        return activityNames;
                    }
                }
            }
        } catch (JSONException t) {
            Log.e("Error", t.getMessage());

        }
        return null;
    }

    /**
     * Has the same shape as getActivityNameAL, one level down. Inside the matching project it
     * keeps details entries that have a "task" object and an activityId equal to the given one.
     * Each trimmed task name maps to the task _id, with the same language rule, de-duplication,
     * disabling and null returns.
     */
    private ArrayList<String> getTaskNameAL(String projectId, String activityId, String result) {
        ArrayList<String> taskNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray detailJsonArray2 = defaultObject.getJSONArray("projects");

            if (detailJsonArray2.length() != 0) {

                for (int i = 0; i < detailJsonArray2.length(); i++) {
                    JSONObject jsonObject = detailJsonArray2.getJSONObject(i);

                    if (jsonObject.getString("_id").equalsIgnoreCase(projectId)) {
                        JSONArray detailJsonArray3 = jsonObject.getJSONArray("details");
                        taskNames = new ArrayList<String>();
                        taskNames.add(getResources().getString(R.string.taskdetail_tasks));

                        if (detailJsonArray3.length() != 0) {

                            for (int j = 0; j < detailJsonArray3.length(); j++) {


                                if (detailJsonArray3.getJSONObject(j).has("activityId") &&
                                        detailJsonArray3.getJSONObject(j).has("task") &&
                                        detailJsonArray3.getJSONObject(j).getString("activityId").equalsIgnoreCase(activityId)) {
                                    if (defaultLanguage.equalsIgnoreCase("en") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameEnglish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("nameEnglish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("en") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameEnglish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").isNull("nameEnglish")) {


                                        taskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameEnglish").trim());

                                        tasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameEnglish").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("_id"));

                                    } else if (defaultLanguage.equalsIgnoreCase("es") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameSpanish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("nameSpanish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("es") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameSpanish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").isNull("nameSpanish")) {


                                        taskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameSpanish").trim());

                                        tasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameSpanish").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("_id"));

                                    } else if (defaultLanguage.equalsIgnoreCase("fr") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameFrench") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("nameFrench").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("fr") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").has("nameFrench") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("task").isNull("nameFrench")) {


                                        taskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameFrench").trim());

                                        tasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("nameFrench").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("_id"));

                                    } else {
                                        taskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("name").trim());

                                        tasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("task").getString("name").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("task").getString("_id"));

                                    }

                                }
                            }
                        }
                        if (taskNames.size() <= 1) {
                            taskNameSpinner.setEnabled(false);
                        }
                        for (Object o : taskNames.toArray()) {
                            if (taskNames.indexOf(o) != taskNames.lastIndexOf(o)) {
                                taskNames.remove(taskNames.lastIndexOf(o));
                            }
                        }
                        if(taskNames.size() > 2) {
                            Collections.sort(taskNames.subList(1, taskNames.size()));
                        }
                        return taskNames;
                    }
                }
            }
        } catch (JSONException t) {
            Log.e("Error", t.getMessage());

        }
        return null;
    }

    /**
     * Works one level further down. Entries need an activityId and a taskId equal to the given
     * ones and a "subTask" object. Names map to the subtask _id, with the same language rule,
     * de-duplication, disabling and null returns as the other builders.
     */
    private ArrayList<String> getSubTaskNameAL(String projectId, String activityId, String taskId, String result) {

        ArrayList<String> subTaskNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray detailJsonArray2 = defaultObject.getJSONArray("projects");

            if (detailJsonArray2.length() != 0) {

                for (int i = 0; i < detailJsonArray2.length(); i++) {
                    JSONObject jsonObject = detailJsonArray2.getJSONObject(i);

                    if (jsonObject.getString("_id").equalsIgnoreCase(projectId)) {
                        JSONArray detailJsonArray3 = jsonObject.getJSONArray("details");
                        subTaskNames = new ArrayList<String>();
                        subTaskNames.add(getResources().getString(R.string.taskdetail_subtasks));

                        if (detailJsonArray3.length() != 0) {

                            for (int j = 0; j < detailJsonArray3.length(); j++) {


                                if (detailJsonArray3.getJSONObject(j).has("activityId") &&
                                        detailJsonArray3.getJSONObject(j).has("taskId") &&
                                        detailJsonArray3.getJSONObject(j).has("subTask") &&
                                        detailJsonArray3.getJSONObject(j).getString("activityId")
                                                .equalsIgnoreCase(activityId) &&
                                        detailJsonArray3.getJSONObject(j).getString("taskId")
                                                .equalsIgnoreCase(taskId)) {

                                    if (defaultLanguage.equalsIgnoreCase("en") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameEnglish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("nameEnglish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("en") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameEnglish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").isNull("nameEnglish")) {


                                        subTaskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameEnglish").trim());
                                        subTasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameEnglish").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("_id"));

                                    } else if (defaultLanguage.equalsIgnoreCase("es") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameSpanish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("nameSpanish").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("es") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameSpanish") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").isNull("nameSpanish")) {


                                        subTaskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameSpanish").trim());
                                        subTasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameSpanish").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("_id"));
                                    } else if (defaultLanguage.equalsIgnoreCase("fr") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameFrench") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("nameFrench").trim().equalsIgnoreCase("") && defaultLanguage.equalsIgnoreCase("fr") &&
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").has("nameFrench") && !
                                            detailJsonArray3.getJSONObject(j).getJSONObject("subTask").isNull("nameFrench")) {


                                        subTaskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameFrench").trim());
                                        subTasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("nameFrench").trim(), detailJsonArray3.getJSONObject(j).getJSONObject("subTask").getString("_id"));
                                    } else {
                                        subTaskNames.add(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("name").trim());
                                        subTasksMapId.put(detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("name").trim(), detailJsonArray3.getJSONObject(j)
                                                .getJSONObject("subTask").getString("_id"));
                                    }
                                }
                            }
                        }
                        if (subTaskNames.size() <= 1) {
                            subtaskNameSpinner.setEnabled(false);
                        }

                        for (Object o : subTaskNames.toArray()) {
                            if (subTaskNames.indexOf(o) != subTaskNames.lastIndexOf(o)) {
                                subTaskNames.remove(subTaskNames.lastIndexOf(o));
                            }
                        }
                        if(subTaskNames.size() > 2) {
                            Collections.sort(subTaskNames.subList(1, subTaskNames.size()));
                        }
                        return subTaskNames;

                    }
                }
            }
        } catch (JSONException t) {
            Log.e("Error", t.getMessage());

        }
        return null;
    }

    /**
     * Lists project-level fields from "fieldAssociations" and "subFieldAssociations": entries
     * whose projectId matches and whose activityId, taskId and subTaskId are JSON null or absent
     * (isNull treats a missing key as null). Field names always come from "name", with no language
     * rule. Each name maps to its id plus ",Field" or ",subField". Both arrays must exist,
     * otherwise the JSONException makes the method return null.
     */
    private ArrayList<String> getFieldName(String projectId, String result) {

        ArrayList<String> fieldNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray fieldAssociations = defaultObject.getJSONArray("fieldAssociations");
            JSONArray subFieldAssociations = defaultObject.getJSONArray("subFieldAssociations");

            fieldNames = new ArrayList<String>();
            fieldNames.add(getResources().getString(R.string.taskdetail_fields));

            if (fieldAssociations.length() != 0) {

                for (int i = 0; i < fieldAssociations.length(); i++) {
                    JSONObject jsonObject = fieldAssociations.getJSONObject(i);


                    if (jsonObject.has("projectId") &&
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.isNull("activityId") && jsonObject.isNull("taskId") && jsonObject.isNull("subTaskId")
                    ) {
                        fieldNames.add(jsonObject
                                .getJSONObject("field").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("field").getString("name").trim(), jsonObject.getJSONObject("field").getString("_id") + ","+"Field");
                    }


                }
            }


            if (subFieldAssociations.length() != 0) {
                for (int i = 0; i < subFieldAssociations.length(); i++) {
                    JSONObject jsonObject = subFieldAssociations.getJSONObject(i);

                    if (jsonObject.has("projectId") && jsonObject.getString("projectId").equalsIgnoreCase(projectId) && jsonObject.isNull("activityId") && jsonObject.isNull("taskId") && jsonObject.isNull("subTaskId")) {
                        fieldNames.add(jsonObject.getJSONObject("subField").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("subField").getString("name").trim(), jsonObject
                                .getJSONObject("subField").getString("_id") + ","+"subField");
                    }

                }

            }

            // The field spinner is disabled when only the placeholder remains, which also lets the
            // add button skip the field check.
            if (fieldNames.size() <= 1) {
                fieldNameSpinner.setEnabled(false);
            }

            for (Object o : fieldNames.toArray()) {
                if (fieldNames.indexOf(o) != fieldNames.lastIndexOf(o)) {
                    fieldNames.remove(fieldNames.lastIndexOf(o));
                }
            }

            if (fieldNames.size() > 2) {
                Collections.sort(fieldNames.subList(1, fieldNames.size()));
            }


            return fieldNames;


        } catch (JSONException excep) {
            excep.printStackTrace();
        }

        return null;
    }
    /**
     * Activity-level fields: projectId and activityId must be present and match, while taskId and
     * subTaskId are null or absent. Otherwise it works like the project-level overload.
     */
    private ArrayList<String> getFieldName(String projectId, String activityId, String result) {

        ArrayList<String> fieldNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray fieldAssociations = defaultObject.getJSONArray("fieldAssociations");
            JSONArray subFieldAssociations = defaultObject.getJSONArray("subFieldAssociations");

            fieldNames = new ArrayList<String>();
            fieldNames.add(getResources().getString(R.string.taskdetail_fields));


            if (fieldAssociations.length() != 0) {

                for (int i = 0; i < fieldAssociations.length(); i++) {
                    JSONObject jsonObject = fieldAssociations.getJSONObject(i);


                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.isNull("taskId") && jsonObject.isNull("subTaskId"))
                    ) {
                        fieldNames.add(jsonObject
                                .getJSONObject("field").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("field").getString("name").trim(), jsonObject.getJSONObject("field").getString("_id") + ","+"Field");
                    }


                }
            }

            if (subFieldAssociations.length() != 0) {
                for (int i = 0; i < subFieldAssociations.length(); i++) {
                    JSONObject jsonObject = subFieldAssociations.getJSONObject(i);

                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.isNull("taskId") && jsonObject.isNull("subTaskId"))
                    ) {
                        fieldNames.add(jsonObject.getJSONObject("subField").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("subField").getString("name").trim(), jsonObject
                                .getJSONObject("subField").getString("_id") + ","+"subField");
                    }

                }

            }

            if (fieldNames.size() <= 1) {
                fieldNameSpinner.setEnabled(false);
            }

            for (Object o : fieldNames.toArray()) {
                if (fieldNames.indexOf(o) != fieldNames.lastIndexOf(o)) {
                    fieldNames.remove(fieldNames.lastIndexOf(o));
                }
            }

            if (fieldNames.size() > 2) {
                Collections.sort(fieldNames.subList(1, fieldNames.size()));
            }


            return fieldNames;


        } catch (JSONException excep) {
            excep.printStackTrace();
        }

        return null;
    }
    /**
     * Task-level fields: the project, activity and task ids must be present and match, while
     * subTaskId is null or absent.
     */
    private ArrayList<String> getFieldName(String projectId, String activityId, String taskId, String result) {

        ArrayList<String> fieldNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray fieldAssociations = defaultObject.getJSONArray("fieldAssociations");
            JSONArray subFieldAssociations = defaultObject.getJSONArray("subFieldAssociations");

            fieldNames = new ArrayList<String>();
            fieldNames.add(getResources().getString(R.string.taskdetail_fields));


            if (fieldAssociations.length() != 0) {

                for (int i = 0; i < fieldAssociations.length(); i++) {
                    JSONObject jsonObject = fieldAssociations.getJSONObject(i);


                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && jsonObject.has("taskId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.getString("taskId").equalsIgnoreCase(taskId) &&
                            jsonObject.isNull("subTaskId"))
                    ) {
                        fieldNames.add(jsonObject
                                .getJSONObject("field").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("field").getString("name").trim(), jsonObject.getJSONObject("field").getString("_id") + ","+"Field");
                    }


                }
            }

            if (subFieldAssociations.length() != 0) {
                for (int i = 0; i < subFieldAssociations.length(); i++) {
                    JSONObject jsonObject = subFieldAssociations.getJSONObject(i);

                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && jsonObject.has("taskId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.getString("taskId").equalsIgnoreCase(taskId) &&
                            jsonObject.isNull("subTaskId"))
                    ) {
                        fieldNames.add(jsonObject.getJSONObject("subField").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("subField").getString("name").trim(), jsonObject
                                .getJSONObject("subField").getString("_id") + ","+"subField");
                    }

                }

            }
            if (fieldNames.size() <= 1) {
                fieldNameSpinner.setEnabled(false);
            }

            for (Object o : fieldNames.toArray()) {
                if (fieldNames.indexOf(o) != fieldNames.lastIndexOf(o)) {
                    fieldNames.remove(fieldNames.lastIndexOf(o));
                }
            }

            if (fieldNames.size() > 2) {
                Collections.sort(fieldNames.subList(1, fieldNames.size()));
            }


            return fieldNames;


        } catch (JSONException excep) {
            excep.printStackTrace();
        }

        return null;
    }
    /**
     * Subtask-level fields: all four ids must be present and match.
     */
    private ArrayList<String> getFieldName(String projectId, String activityId, String taskId, String subTaskId, String result) {

        ArrayList<String> fieldNames;
        try {

            JSONObject defaultObject = new JSONObject(result);
            JSONArray fieldAssociations = defaultObject.getJSONArray("fieldAssociations");
            JSONArray subFieldAssociations = defaultObject.getJSONArray("subFieldAssociations");

            fieldNames = new ArrayList<String>();
            fieldNames.add(getResources().getString(R.string.taskdetail_fields));


            if (fieldAssociations.length() != 0) {

                for (int i = 0; i < fieldAssociations.length(); i++) {
                    JSONObject jsonObject = fieldAssociations.getJSONObject(i);


                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && jsonObject.has("taskId") && jsonObject.has("subTaskId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.getString("taskId").equalsIgnoreCase(taskId) &&
                            jsonObject.getString("subTaskId").equalsIgnoreCase(subTaskId))
                    ) {
                        fieldNames.add(jsonObject
                                .getJSONObject("field").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("field").getString("name").trim(), jsonObject.getJSONObject("field").getString("_id") + ","+"Field");
                    }


                }
            }

            if (subFieldAssociations.length() != 0) {
                for (int i = 0; i < subFieldAssociations.length(); i++) {
                    JSONObject jsonObject = subFieldAssociations.getJSONObject(i);

                    if (jsonObject.has("projectId") && jsonObject.has("activityId") && jsonObject.has("taskId") && jsonObject.has("subTaskId") && (
                            jsonObject.getString("projectId").equalsIgnoreCase(projectId) &&
                            jsonObject.getString("activityId").equalsIgnoreCase(activityId) &&
                            jsonObject.getString("taskId").equalsIgnoreCase(taskId) &&
                            jsonObject.getString("subTaskId").equalsIgnoreCase(subTaskId))
                    ) {
                        fieldNames.add(jsonObject.getJSONObject("subField").getString("name").trim());
                        fieldsMapId.put(jsonObject
                                .getJSONObject("subField").getString("name").trim(), jsonObject
                                .getJSONObject("subField").getString("_id") + ","+"subField");
                    }

                }

            }
            if (fieldNames.size() <= 1) {
                fieldNameSpinner.setEnabled(false);
            }

            for (Object o : fieldNames.toArray()) {
                if (fieldNames.indexOf(o) != fieldNames.lastIndexOf(o)) {
                    fieldNames.remove(fieldNames.lastIndexOf(o));
                }
            }

            if (fieldNames.size() > 2) {
                Collections.sort(fieldNames.subList(1, fieldNames.size()));
            }


            return fieldNames;


        } catch (JSONException excep) {
            excep.printStackTrace();
        }

        return null;
    }

    /**
     * Reports whether a task-details object has been cached. It does not check whether the cached
     * text is empty; updateSpinnerData handles that case.
     */
    private boolean checkIfDataExist() {
        if (MyApplication.getInstance().getPrefManager().getTaskDetails() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the lists from the cached task details. With no cache, an empty cached text, or no
     * project beyond the placeholder, it disables the add button and every spinner, leaves
     * placeholder-only lists, and shows a message. Otherwise it shows the project list and then
     * either resets the lower levels for a new entry or restores the saved path from the intent in
     * edit mode. Any exception is only logged.
     */
    private void updateSpinnerData() {
        try {
            if (MyApplication.getInstance().getPrefManager().getTaskDetails() == null) {
                addButton.setEnabled(false);
                taskNameSpinner.setEnabled(false);
                subtaskNameSpinner.setEnabled(false);
                activityNameSpinner.setEnabled(false);
                projectNameSpinner.setEnabled(false);
                fieldNameSpinner.setEnabled(false);

                fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>() {{
                    add(getResources().getString(R.string.taskdetail_fields));
                }});
                taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>() {{
                    add(getResources().getString(R.string.taskdetail_tasks));
                }});
                subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>() {{
                    add(getResources().getString(R.string.taskdetail_subtasks));
                }});
                activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>() {{
                    add(getResources().getString(R.string.taskdetail_activity));
                }});
                projectNameAdap = populateSpinner(projectNameSpinner, new ArrayList<String>() {{
                    add(getResources().getString(R.string.taskdetail_project));
                }});


                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.noprojectconfigured), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            } else {
                String response = MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails();
                if (!response.equals("")) {
                    // Requires at least one real project besides the placeholder before anything
                    // is restored or enabled.
                    if ((getProjectNameAL(response) != null) && (getProjectNameAL(response).size() > 1))
                    {
                        projectNameAL.clear();
                        // The new list becomes projectNameAL before its adapter is built, because
                        // the project listener reads names from this field by position.
                        projectNameAL = getProjectNameAL(response);
                        projectNameAdap = populateSpinner(projectNameSpinner, projectNameAL);
                        if(clicked){
                            String projectId="",projectName="";
                            String activityId="",activityName="";
                            String taskId="",taskName="";
                            String subTaskId="",subTaskName="";
                            String fieldName="";
                            // Reads the saved ids and names. A level absent from the intent stays
                            // an empty string, which later means "not chosen".
                            if(getIntent().hasExtra("projectId")){
                                 projectId=getIntent().getStringExtra("projectId").trim();
                                 projectName=getIntent().getStringExtra("projectName").trim();
                            }
                            if(getIntent().hasExtra("activityId")){
                                activityId=getIntent().getStringExtra("activityId").trim();
                                activityName=getIntent().getStringExtra("activityName").trim();
                            }
                            if(getIntent().hasExtra("taskId")){
                                taskId=getIntent().getStringExtra("taskId").trim();
                                taskName=getIntent().getStringExtra("taskName").trim();
                            }
                            if(getIntent().hasExtra("subTaskId")){
                                subTaskId=getIntent().getStringExtra("subTaskId").trim();
                                subTaskName=getIntent().getStringExtra("subTaskName").trim();
                            }
                            if(getIntent().hasExtra("fieldId")){
                                fieldName=getIntent().getStringExtra("fieldName").trim();
                            }
                            // Without a saved project nothing can be restored, so every lower
                            // spinner is reset and disabled, and the project list is disabled too.
                            if(projectId.equalsIgnoreCase("")) {
                                projectNameSpinner.setEnabled(false);
                                taskNameSpinner.setEnabled(false);
                                subtaskNameSpinner.setEnabled(false);
                                activityNameSpinner.setEnabled(false);

                                activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                                {{
                                    add(getResources().getString(R.string.taskdetail_activity));
                                }});
                                taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                                {{
                                    add(getResources().getString(R.string.taskdetail_tasks));
                                }});
                                subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                                {{
                                    add(getResources().getString(R.string.taskdetail_subtasks));
                                }});
                                fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                                {{
                                    add(getResources().getString(R.string.taskdetail_fields));
                                }});
                            } else {
                                // Selections are applied through postDelayed in rising steps, from
                                // 500 ms for the project up to 3000 ms for the field. Each
                                // parent's listener rebuilds its child lists when it fires, so a
                                // child's selection applied later is not replaced by that rebuild.
                                // The indices are computed now from lists built from the same data
                                // and ids the listeners will use.
                                int projectIndex=projectNameAL.indexOf(projectName);
                                 Log.e("ProjectList",projectNameAL.toString());
                                projectNameAdap = populateSpinner(projectNameSpinner, projectNameAL);
                                projectNameSpinner.postDelayed(() -> {
                                    // The index is checked against whichever adapter is present
                                    // when the delay ends, so a missing name (index -1) or a
                                    // shorter list is skipped.
                                    if(projectIndex!=-1 && projectIndex<projectNameAdap.getCount()){
                                        projectNameSpinner.setSelection(projectIndex,true);
                                    }
                                },500);
                                // With no saved activity the activity spinner stays on its
                                // placeholder, disabled, and the add button will not ask for it.
                                if(activityId.equalsIgnoreCase("")) {
                                    activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>() {{
                                        add(getResources().getString(R.string.taskdetail_activity));
                                    }});
                                    activityNameSpinner.setEnabled(false);
                                } else {
                                    if((getActivityNameAL(projectId, response) != null)) {
                                        Log.e("activityList",getActivityNameAL(projectId, response).toString());
                                        int activityIndex=getActivityNameAL(projectId, response).indexOf(activityName);
                                        activityNameAdap = populateSpinner(activityNameSpinner, getActivityNameAL(projectId, response));
                                        activityNameSpinner.postDelayed(() -> {
                                            if(activityIndex!=-1 && activityIndex<activityNameAdap.getCount()) {
                                                activityNameSpinner.setSelection(activityIndex, true);
                                            }
                                        },1000);
                                    } else {
                                        activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                                        {{
                                            add(getResources().getString(R.string.taskdetail_activity));
                                        }});
                                        activityNameSpinner.setEnabled(false);
                                    }
                                }
                                // The task and subtask restores are nested: a subtask is restored
                                // only when its task list could be built.
                                if(taskId.equalsIgnoreCase("")) {
                                    taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>() {{
                                        add(getResources().getString(R.string.taskdetail_tasks));
                                    }});
                                    taskNameSpinner.setEnabled(false);
                                } else {
                                    if((getTaskNameAL(projectId, activityId, response) != null)){
                                        Log.e("TaskList:",String.valueOf(getTaskNameAL(projectId, activityId, response).size()));
                                        int taskIndex=getTaskNameAL(projectId, activityId, response).indexOf(taskName);
                                        taskNameAdap = populateSpinner(taskNameSpinner, getTaskNameAL(projectId, activityId, response));
                                        taskNameSpinner.postDelayed(() -> {
                                            Log.e("adapterCount",String.valueOf(taskNameAdap.getCount()));
                                            if(taskIndex!=-1 && taskIndex<taskNameAdap.getCount()) {
                                                taskNameSpinner.setSelection(taskIndex, true);
                                            }
                                        },1500);
                                        if(subTaskId.equalsIgnoreCase("")) {
                                            subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>() {{
                                                add(getResources().getString(R.string.taskdetail_subtasks));
                                            }});
                                            subtaskNameSpinner.setEnabled(false);
                                        } else {
                                            if((getSubTaskNameAL(projectId, activityId, taskId, response) != null)) {
                                                Log.e("SubTaskList:",getSubTaskNameAL(projectId, activityId, taskId, response).toString());
                                                int subTaskIndex=getSubTaskNameAL(projectId, activityId, taskId, response).indexOf(subTaskName);
                                                subtaskNameAdap = populateSpinner(subtaskNameSpinner, getSubTaskNameAL(projectId, activityId, taskId, response));
                                                subtaskNameSpinner.postDelayed(() -> {
                                                    if(subTaskIndex!=-1 && subTaskIndex<subtaskNameAdap.getCount()) {
                                                        subtaskNameSpinner.setSelection(subTaskIndex, true);
                                                    }
                                                },2000);
                                            } else {
                                                subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                                                {{
                                                    add(getResources().getString(R.string.taskdetail_subtasks));
                                                }});
                                                subtaskNameSpinner.setEnabled(false);
                                            }
                                        }
                                    } else {
                                        taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                                        {{
                                            add(getResources().getString(R.string.taskdetail_tasks));
                                        }});
                                        taskNameSpinner.setEnabled(false);
                                    }
                                }

                                // The field list is built for the deepest saved level, and the
                                // saved field name's index comes from the overload for that same
                                // level. The selection waits 3000 ms, until after every parent
                                // listener has rebuilt the field list.
                                if(!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("") && !taskId.equalsIgnoreCase("") && !subTaskId.equalsIgnoreCase("")) {
                                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectId, activityId,taskId,subTaskId, MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                                    int fieldIndex=getFieldName(projectId, activityId, taskId,subTaskId, response).indexOf(fieldName);
                                    fieldNameSpinner.postDelayed(() -> {
                                        if(fieldIndex!=-1 && fieldIndex<fieldsNameAdap.getCount()) {
                                            fieldNameSpinner.setSelection(fieldIndex, true);
                                        }
                                    },3000);
                                }else if(!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("") && !taskId.equalsIgnoreCase("")) {
                                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectId, activityId,taskId,subTaskId, MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                                    int fieldIndex=getFieldName(projectId, activityId, taskId, response).indexOf(fieldName);
                                    fieldNameSpinner.postDelayed(() -> {
                                        if(fieldIndex!=-1 && fieldIndex<fieldsNameAdap.getCount()) {
                                            fieldNameSpinner.setSelection(fieldIndex, true);
                                        }
                                    },3000);
                                } else if(!projectId.equalsIgnoreCase("") && !activityId.equalsIgnoreCase("")) {
                                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectId, activityId,taskId,subTaskId, MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                                    int fieldIndex=getFieldName(projectId, activityId, response).indexOf(fieldName);
                                    fieldNameSpinner.postDelayed(() -> {
                                        if(fieldIndex!=-1 && fieldIndex<fieldsNameAdap.getCount()) {
                                            fieldNameSpinner.setSelection(fieldIndex, true);
                                        }
                                    },3000);
                                } else if(!projectId.equalsIgnoreCase("")) {
                                    fieldsNameAdap = populateSpinner(fieldNameSpinner, getFieldName(projectId, activityId,taskId,subTaskId, MyApplication.getInstance().getPrefManager().getTaskDetails().getTaskdetails()));
                                    int fieldIndex=getFieldName(projectId, response).indexOf(fieldName);
                                    fieldNameSpinner.postDelayed(() -> {
                                        if(fieldIndex!=-1 && fieldIndex<fieldsNameAdap.getCount()) {
                                            fieldNameSpinner.setSelection(fieldIndex, true);
                                        }
                                    },3000);
                                } else {
                                    fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                                    {{
                                        add(getResources().getString(R.string.taskdetail_fields));
                                    }});
                                    fieldNameSpinner.setEnabled(false);
                                }
                            }

                        } else {
                            // New entry: only the project list is live, and the lower levels stay
                            // disabled until the project listener fills them.
                            projectNameAdap = populateSpinner(projectNameSpinner, projectNameAL);

                            fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                            {{
                                add(getResources().getString(R.string.taskdetail_fields));
                            }});

                            taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                            {{
                                add(getResources().getString(R.string.taskdetail_tasks));
                            }});

                            subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                            {{
                                add(getResources().getString(R.string.taskdetail_subtasks));
                            }});
                            activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                            {{
                                add(getResources().getString(R.string.taskdetail_activity));
                            }});

                            taskNameSpinner.setEnabled(false);
                            subtaskNameSpinner.setEnabled(false);
                            activityNameSpinner.setEnabled(false);
                            fieldNameSpinner.setEnabled(false);
                        }


                    } else {
                        addButton.setEnabled(false);
                        taskNameSpinner.setEnabled(false);
                        subtaskNameSpinner.setEnabled(false);
                        activityNameSpinner.setEnabled(false);
                        projectNameSpinner.setEnabled(false);
                        fieldNameSpinner.setEnabled(false);

                        fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                        {{
                            add(getResources().getString(R.string.taskdetail_fields));
                        }});

                        taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                        {{
                            add(getResources().getString(R.string.taskdetail_tasks));
                        }});

                        subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                        {{
                            add(getResources().getString(R.string.taskdetail_subtasks));
                        }});
                        activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                        {{
                            add(getResources().getString(R.string.taskdetail_activity));
                        }});
                        projectNameAdap = populateSpinner(projectNameSpinner, new ArrayList<String>()
                        {{
                            add(getResources().getString(R.string.taskdetail_project));
                        }});

                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.noprojectconfigured), Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    }
                } else {
                    addButton.setEnabled(false);
                    taskNameSpinner.setEnabled(false);
                    subtaskNameSpinner.setEnabled(false);
                    activityNameSpinner.setEnabled(false);
                    projectNameSpinner.setEnabled(false);
                    fieldNameSpinner.setEnabled(false);

                    fieldsNameAdap = populateSpinner(fieldNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_fields));
                    }});

                    taskNameAdap = populateSpinner(taskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_tasks));
                    }});

                    subtaskNameAdap = populateSpinner(subtaskNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_subtasks));
                    }});
                    activityNameAdap = populateSpinner(activityNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_activity));
                    }});
                    projectNameAdap = populateSpinner(projectNameSpinner, new ArrayList<String>()
                    {{
                        add(getResources().getString(R.string.taskdetail_project));
                    }});

                    Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.noprojectconfigured), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setAllCaps(true);
                    snackbar.show();
                }
            }
        } catch (Exception fetchEx) {
            Log.e("", "updateSpinnerData: " + fetchEx.getMessage());
        }
    }

    /**
     * Shows the progress dialog only when it is not already showing, so chained tasks do not stack
     * dialogs. Any exception from show is swallowed.
     */
    private void showDialog() {
        try {
            if (!pDialog.isShowing()) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog.show();
            }
        } catch (Exception error) {
        }
    }

    /**
     * Hides the bar and dismisses the dialog only while it is showing. A failure to dismiss is
     * printed, not rethrown.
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
     * Reads the stream line by line with the platform default charset and ends every line,
     * including the last, with '\n'. The stream is closed in finally. A read error returns
     * whatever was read before it.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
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
     * Returns true only when there is an active network that reports itself connected. It says
     * nothing about whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Asks the server whether a path needs a comment and shows or hides the description to match.
     * It expects exactly four parameters, the project, activity, task and subtask ids in that
     * order, with "" for an unused level.
     */
    public class GetCommentInfo extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            progressMessage.setText(getResources().getString(R.string.fetchingprojectdetails));
            showDialog();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String projectId = params[0];
            String activityId = params[1];
            String taskId = params[2];
            String subTaskId = params[3];

            // Builds the query from the non-empty ids: ("p1", "a1", "", "") gives
            // "projectId=p1&activityId=a1". The query is appended directly to the endpoint string.
            String query = "";
            if (!projectId.equals(""))
                query += "projectId=" + projectId;
            if (!activityId.equals(""))
                query += "&activityId=" + activityId;
            if (!taskId.equals(""))
                query += "&taskId=" + taskId;
            if (!subTaskId.equals(""))
                query += "&subTaskId=" + subTaskId;

            HttpClient httpclient = new DefaultHttpClient();

            final HttpParams httpParams = httpclient.getParams();
            // Only the connect timeout is set, to 1000 ms; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000);


            HttpGet getRequest = new HttpGet(
                    EndPoints.GET_COMMENT_INFO + query);


            InputStream inputStream = null;
            try
            {


                HttpResponse response = httpclient.execute(getRequest);

                String status =response==null?"":response.getStatusLine().toString();
                // A request counts as successful only when the status line text is exactly
                // "HTTP/1.1 200 OK". Any other text, including a different reason phrase, returns
                // "" as a failure. A caught exception leaves the stream null, which also yields
                // "".
                if (response != null&&status.equals("HTTP/1.1 200 OK"))
                {
                    inputStream = response.getEntity().getContent();
                } else
                {

                    return "";
                }
            } catch (UnsupportedEncodingException e)
            {

                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (inputStream != null)
            {
                return convertStreamToString(inputStream);
            }
            else
                return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            hideDialog();
            // An empty result from a failed request leaves the description state as it was.
            // Otherwise the reply's isComment decides it, and a reply without that key changes
            // nothing.
            if (!result.equals(""))
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getBoolean("isComment")){
                        isComment=true;
                        description.setText("");
                        descriptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        isComment=false;
                        description.setText("");
                        descriptionLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the organization's task details, caches them through the preference manager, and
     * rebuilds the lists. onPreExecute runs on the main thread before doInBackground, so
     * organizationId is set before the URL is built.
     */
    public class GetProjectDetailsRequest extends AsyncTask<String, Void, String>
    {
        String organizationId = "";
        @Override
        protected void onPreExecute()
        {

            progressMessage.setText(getResources().getString(R.string.fetchingprojectdetails));
            showDialog();

            // A caller that is the employee timesheet takes the id from the employee's
            // "organizationId". Any other caller uses the organization info's "_id". On a parse
            // error organizationId stays "", and the request is sent with no id.
            if(getIntent().getStringExtra("parentActivity").equalsIgnoreCase("EmployeeTimeSheetActivity")) {
                Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
                try {
                    JSONObject jsonObject = new JSONObject(employee.getEmployeeInfo());
                    organizationId=jsonObject.getString("organizationId");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            else {
                OrganizationEmployee organizationEmployee = MyApplication.getInstance().getPrefManager().getOrganizationEmployee();
                try {
                    JSONObject jsonObject = new JSONObject(organizationEmployee.getOrganizationInfo());
                    organizationId=jsonObject.getString("_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params)
        {

            HttpClient httpclient = new DefaultHttpClient();

            final HttpParams httpParams = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000);

            // The organization id is appended directly to the endpoint string to form the request
            // URL.
            HttpGet getRequest = new HttpGet(EndPoints.GET_TASK_DETAILS + organizationId);

            InputStream inputStream = null;
            try
            {
                HttpResponse response = httpclient.execute(getRequest);

                String status =response==null?"":response.getStatusLine().toString();
                if (response != null&&status.equals("HTTP/1.1 200 OK"))
                {
                    inputStream = response.getEntity().getContent();
                } else
                {

                    return "";
                }
            } catch (UnsupportedEncodingException e)
            {

                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // convert input stream to string
            if (inputStream != null)
            {

                return convertStreamToString(inputStream);
            } else
                return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            hideDialog();
            // A good reply replaces the cache before the lists are built from it. A failed one
            // falls back to any earlier cache, or else disables the add button.
            if (!result.equals(""))
            {
                MyApplication.getInstance().getPrefManager().storeTaskDetails(new TaskDetails(result));
                updateSpinnerData();
            } else {
                if(checkIfDataExist()){
                    updateSpinnerData();
                } else {
                    addButton.setEnabled(false);
                }
            }
        }
    }
    /**
     * Fetches the employee's default task for today, stores the default names, and then continues
     * with GetProjectDetailsRequest when online. The progress dialog stays up through that
     * hand-off, because showDialog does nothing while it is showing and the second task hides it.
     */
    public class GetDefaultProjectDetails extends AsyncTask<String, Void, String>
    {
        String employeeId = "";
        String date = "";
        @Override
        protected void onPreExecute()
        {
            progressMessage.setText(getResources().getString(R.string.fetchingprojectdetails));
            showDialog();

            // The date is today's date in the device's default time zone, formatted as
            // "yyyy-MM-dd".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = dateFormat.format(new Date());
            // The employee id comes from the stored employee info for an employee timesheet
            // caller, and otherwise from the organization's stored "employee" string. A parse
            // error leaves it "".
            if(getIntent().getStringExtra("parentActivity").equalsIgnoreCase("EmployeeTimeSheetActivity")) {
                Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
                try {
                    JSONObject jsonObject = new JSONObject(employee.getEmployeeInfo());
                    employeeId = jsonObject.getString("_id");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            else {
                OrganizationEmployee organizationEmployee = MyApplication.getInstance().getPrefManager().getOrganizationEmployee();
                try {
                    JSONObject jsonObject = new JSONObject(getOrganizationEmployee());
                    employeeId = jsonObject.getString("_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpClient httpclient = new DefaultHttpClient();

            final HttpParams httpParams = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000);


            // The URL is the endpoint followed by the employee id and a date parameter.
            HttpGet getRequest = new HttpGet(EndPoints.GET_DEFAULT_TASKS + employeeId+"&date="+date);


            InputStream inputStream = null;
            try
            {
                HttpResponse response = httpclient.execute(getRequest);

                String status =response==null?"":response.getStatusLine().toString();
                if (response != null&&status.equals("HTTP/1.1 200 OK"))
                {
                    inputStream = response.getEntity().getContent();
                } else
                {

                    return "";
                }
            } catch (UnsupportedEncodingException e)
            {

                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            if (inputStream != null)
            {

                return convertStreamToString(inputStream);
            } else
                return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (!result.equals(""))
            {
                try {
                    JSONObject object=new JSONObject(result);
                    // Each non-empty id is turned into a name by scanning its array for a matching
                    // _id, ignoring case, and the first match wins. The project name comes
                    // straight from the "project" object.
                    if(!object.getString("taskId").isEmpty()){
                        for(int i=0; i<object.getJSONArray("projectTasks").length(); i++){
                            if(object.getJSONArray("projectTasks").getJSONObject(i).getString("_id").equalsIgnoreCase(object.getString("taskId"))){
                                defaultTask = object.getJSONArray("projectTasks").getJSONObject(i).getString("taskName");
                                break;
                            }
                        }
                    }
                    if(!object.getString("activityId").isEmpty()){
                        for(int i=0; i<object.getJSONArray("projectActivites").length(); i++){
                            if(object.getJSONArray("projectActivites").getJSONObject(i).getString("_id").equalsIgnoreCase(object.getString("activityId"))){
                                defaultActivity = object.getJSONArray("projectActivites").getJSONObject(i).getString("name");
                                break;
                            }
                        }
                    }
                    if(!object.getString("projectId").isEmpty()){
                        defaultProject = object.getJSONObject("project").getString("name");
                    }
                    if(!object.getString("subTaskId").isEmpty()){
                        for(int i=0; i<object.getJSONArray("selectedTaskSubtasks").length(); i++){
                            if(object.getJSONArray("selectedTaskSubtasks").getJSONObject(i).getString("_id").equalsIgnoreCase(object.getString("subTaskId"))){
                                defaultSubTask = object.getJSONArray("selectedTaskSubtasks").getJSONObject(i).getString("subTaskName");
                                break;
                            }
                        }
                    }
                    // Every outcome (success, parse error or failed request) ends the same way:
                    // fetch the project details when online, otherwise hide the dialog and use the
                    // cache, or disable the add button when there is none. A parse error keeps any
                    // defaults set before it.
                    if(isNetworkAvailable()) {
                        new GetProjectDetailsRequest().execute();
                    } else {
                        hideDialog();
                        if (checkIfDataExist()){
                            updateSpinnerData();
                        } else {
                            addButton.setEnabled(false);
                        }
                    }

                } catch (JSONException e1) {
                    if(isNetworkAvailable()) {
                        new GetProjectDetailsRequest().execute();
                    } else {
                        hideDialog();
                        if (checkIfDataExist()){
                            updateSpinnerData();
                        } else {
                            addButton.setEnabled(false);
                        }
                    }
                }

            } else {
                if(isNetworkAvailable()) {
                    new GetProjectDetailsRequest().execute();
                } else {
                    hideDialog();
                    if (checkIfDataExist()){
                        updateSpinnerData();
                    } else {
                        addButton.setEnabled(false);
                    }
                }
            }

        }
    }
}

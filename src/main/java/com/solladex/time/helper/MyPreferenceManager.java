package com.solladex.time.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.LogDetails;
import com.solladex.time.DataModels.OrganizationEmployee;
import com.solladex.time.DataModels.TaskDetails;
import com.solladex.time.DataModels.TimeSheetDetails;
import com.solladex.time.database.UrlMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the shared preferences functions are written here.
 */
public class MyPreferenceManager {

    /**
     * Each kind of data has its own preferences file, so clearing one group leaves the others in
     * place.
     */
    private String TAG = MyPreferenceManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;
    /**
     * Holds the organization employee data, apart from the employee login data.
     */
    SharedPreferences prefOrganization;
    // SharedPreferences for timeTable
    SharedPreferences prefT;
    // SharedPrefrences for task details
    SharedPreferences prefTdetails;
    // SharedPrefrences for log details
    SharedPreferences prefLogDetails;
    // SharedPrefrences for round time details
    SharedPreferences prefRoundTimeDetails;

    /**
     * Holds the stored language under the key language.
     */
    SharedPreferences language;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Editor for Organization Shared preferences
    SharedPreferences.Editor editorOrganization;

    // Editor for timeTable Shared preferences
    SharedPreferences.Editor editorT;

    // Editor for task details Shared preferences
    SharedPreferences.Editor editorTdetail;

    // Editor for log details Shared preferences
    SharedPreferences.Editor editorLogDetails;
    // Editor for round time details Shared preferences
    SharedPreferences.Editor editorRoundTimeDetails;
    // Editor for Language Shared preferences
    SharedPreferences.Editor editorLanguage;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "Employee_Login";
    /**
     * File name for the organization login data.
     */
    private static final String PREF_ORGANIZATION_LOGIN = "Organization_Login";
    /**
     * Key for the employee JSON in the employee file.
     */
    private static final String EMPLOYEE_INFO = "employeeInfo";
    /**
     * Key for the organization employee JSON.
     */
    private static final String ORGANIZATION_INFO = "organizationInfo";

    // Shared preferences file name for timesheet
    private static final String PREF_T_NAME = "Timesheet";

    /**
     * getTimeSheetDetails treats this key as a marker: without it no time table is returned, even
     * when other keys exist.
     */
    private static final String ORGANIZATION_ID = "organizationId";
    /**
     * Start working time.
     */
    private static final String START_TIME = "startTime"; // start working time
    /**
     * End working time.
     */
    private static final String END_TIME = "endTime"; // end working time
    /**
     * Keys for the break and lunch durations stored by storeTimeSheet.
     */
    private static final String BREAK_NIGHT_DURATION = "breakNightDuration";
    private static final String LUNCH_DURATION = "lunchDuration";
    private static final String BREAK_AM_DURATION = "breakAMduration";
    private static final String BREAK_PM_DURATION = "breakPMduration";
    /**
     * Keys for the times that each break comes before.
     */
    private static final String BREAK_AM_BEFORETIMEHOURSANDMINUTES = "breakAMbeforetimeandminutes";
    private static final String BREAK_PM_BEFORETIMEHOURSANDMINUTES = "breakPMbeforetimeandminutes";
    private static final String BREAK_NIGHT_BEFORETIMEHOURSANDMINUTES = "breakNIGHTbeforetimeandminutes";
    /**
     * Keys for whether each break is paid; they read back as false when missing.
     */
    private static final String BREAK_AM_PAID = "breakAMpaid";
    private static final String BREAK_PM_PAID = "breakPMpaid";
    private static final String BREAK_NIGHT_PAID = "breakNIGHTpaid";
    // Shared preferences file name for task details
    private static final String PREF_TDETAILS_NAME = "TaskDetails";
    /**
     * Key for the task details string.
     */
    private static final String TASK_DETAILS = "taskDetails";

    // Shared preferences file name for log details
    private static final String PREF_LOG_NAME = "LogDetails";

    /**
     * Keys for the log flags; both must be present for getLogDetails to return a value.
     */
    private static final String CURRENT_DAY_ONLY_LOG = "currentDayOnlyLog";
    private static final String CURRENT_DAY_ONLY_UPDATE = "currentDayOnlyUpdate";


    // Shared preferences file name for round time details
    private static final String PREF_ROUND_TIME_DETAILS = "roundTimeDetails";


    /**
     * Used both as the language file name and as the key inside it.
     */
    private static final String LANGUAGE = "language";

    // UrlMode class instance
    private UrlMode urlMode;

    // Constructor
    public MyPreferenceManager(Context context) {
        // Every preferences file and editor is opened here once and reused by all store and clear
        // calls.
        this._context = context;
        // The url mode lives in SQLite, not in preferences.
        urlMode = new UrlMode(_context);
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        prefOrganization = _context.getSharedPreferences(PREF_ORGANIZATION_LOGIN, PRIVATE_MODE);
        prefT = _context.getSharedPreferences(PREF_T_NAME, PRIVATE_MODE);
        prefTdetails = _context.getSharedPreferences(PREF_TDETAILS_NAME, PRIVATE_MODE);
        prefLogDetails = _context.getSharedPreferences(PREF_LOG_NAME, PRIVATE_MODE);
        prefRoundTimeDetails = _context.getSharedPreferences(PREF_ROUND_TIME_DETAILS, PRIVATE_MODE);
        // The private mode lets only this app read the files.
        language = context.getSharedPreferences(LANGUAGE, PRIVATE_MODE);
        // Each editor is kept for the object's lifetime; edits not yet committed on one editor are
        // sent by the next commit made with it.
        editor = pref.edit();
        editorOrganization = prefOrganization.edit();
        editorT = prefT.edit();
        editorTdetail = prefTdetails.edit();
        editorLogDetails = prefLogDetails.edit();
        editorRoundTimeDetails = prefRoundTimeDetails.edit();
        editorLanguage = language.edit();
    }


    /**
     * Insert a new url in the database.
     *
     * @param url The urlMode to be stored in the database.
     */
    public void insertUrlMode(String url) {
        // inserting new url into database
        urlMode.addUrl(url);
    }

    /**
     * Updates an existing url mode.
     *
     * @param url The urlMode to be stored in the database.
     */
    public void updateUrlMode(String url) {
        // updating url into database
        urlMode.updateUrl(url);
    }

    /**
     * Returns an existing url mode.
     *
     * @return The urlMode.
     */
    public String getUrlMode() {
        // fetching the url mode from the database
        String url = urlMode.getUrl();
        // Empty when no url mode row exists yet.
        return url;
    }

    /**
     * Returns the row count.
     *
     * @return The row count.
     */
    public int getRowCount() {
        // fetching the row count from the database
        int rowCount = urlMode.rowCount();
        // Zero means no url mode has been inserted yet, so an insert is needed before any update
        // has effect.
        return rowCount;
    }


    /**
     * Storing the employee in shared preference.
     *
     * @param employee The employee to be stored in shared preference.
     */
    public void storeEmployee(Employee employee) {
        // Storing employee in pref
        editor.putString(EMPLOYEE_INFO, employee.getEmployeeInfo());
        // commit changes
        editor.commit();
    }

    /**
     * Retrieving the employee from shared preference.
     *
     * @return employee The employee retrieved from the shared preferences file.
     */
    public Employee getEmployee() {

        // The value is read twice; null means nothing is stored and the method returns null.
        if (pref.getString(EMPLOYEE_INFO, null) != null) {
            String employeeInfo;
            employeeInfo = pref.getString(EMPLOYEE_INFO, null);
            // The stored JSON string is passed on as read, without parsing here.
            Employee employee = new Employee(employeeInfo);
            return employee;
        }

        // Callers must handle null when no employee is stored.
        return null;
    }

    /**
     * Storing the organization employee in shared preference.
     *
     * @param organizationEmployee The organizationEmployee to be stored in shared preference.
     */
    public void storeOrganizationEmployee(OrganizationEmployee organizationEmployee) {
        // Storing organizationEmployee in prefOrganization
        editorOrganization.putString(ORGANIZATION_INFO, organizationEmployee.getOrganizationInfo());
        // commit changes
        editorOrganization.commit();
    }

    /**
     * Retrieving the organization employee from shared preference.
     *
     * @return organizationEmployee The organizationEmployee retrieved from the shared preferences file.
     */
    public OrganizationEmployee getOrganizationEmployee() {

        // The value is read twice; null means nothing is stored.
        if (prefOrganization.getString(ORGANIZATION_INFO, null) != null) {
            String organizationInfo;
            organizationInfo = prefOrganization.getString(ORGANIZATION_INFO, null);
            OrganizationEmployee organizationEmployee = new OrganizationEmployee(organizationInfo);
            return organizationEmployee;
        }

        // Callers must handle null when no organization employee is stored.
        return null;
    }

    /**
     * Storing the task details in shared preference.
     *
     * @param taskDetails The task details to be stored in shared preference.
     */
    public void storeTaskDetails(TaskDetails taskDetails) {

        // Storing taskDetails in prefTdetails
        editorTdetail.putString(TASK_DETAILS, taskDetails.getTaskdetails());
        // commit changes
        editorTdetail.commit();

    }

    /**
     * Retrieving the task details from shared preference.
     *
     * @return taskDetails The task details retrieved from the shared preferences file.
     */
    public TaskDetails getTaskDetails() {

        // The value is read twice; null means nothing is stored.
        if (prefTdetails.getString(TASK_DETAILS, null) != null) {
            String tDetails;
            tDetails = prefTdetails.getString(TASK_DETAILS, null);
            TaskDetails taskDetails = new TaskDetails(tDetails);
            return taskDetails;
        }

        // Callers must handle null when no task details are stored.
        return null;
    }

    /**
     * Storing the time details in shared preference.
     *
     * @param timeTable The time details to be stored in shared preference.
     */
    public void storeRoundTimeDetails(String timeTable) {

        // Storing timeTable in prefRoundTimeDetails
        editorRoundTimeDetails.putString(PREF_ROUND_TIME_DETAILS, timeTable);
        // commit changes
        editorRoundTimeDetails.commit();

    }

    /**
     * Retrieving the time details from shared preference.
     *
     * @return json The time details retrieved from the shared preferences file.
     */
    public JSONObject getRoundTimeDetails() {

        // Null is returned both when nothing is stored and when the stored text is not valid JSON.
        if (prefRoundTimeDetails.getString(PREF_ROUND_TIME_DETAILS, null) != null) {
            // The empty start value is always replaced by the stored text.
            String tableTime = "";
            tableTime = prefRoundTimeDetails.getString(PREF_ROUND_TIME_DETAILS, null);
            try {
                // Parsing here means a bad stored value shows up only when it is read back.
                JSONObject json = new JSONObject(tableTime);
                return json;
            } catch (JSONException e) {
                // A parse failure is only printed and falls through to return null.
                e.printStackTrace();
            }
        }

        // Callers cannot tell a missing value from a bad one.
        return null;
    }

    /**
     * Storing the time table in shared preference.
     *
     * @param timeTable The time table to be stored in shared preference.
     */
    public void storeTimeSheet(TimeSheetDetails timeTable) {
        // Storing timeTable in prefT
        editorT.putString(ORGANIZATION_ID, timeTable.getOrganizationId());
        // All fields go into one editor and are written together by the single commit below.
        editorT.putString(START_TIME, timeTable.getStartTime());
        editorT.putString(END_TIME, timeTable.getEndTime());
        editorT.putString(BREAK_NIGHT_DURATION, timeTable.getBreakNightDuration());
        editorT.putString(LUNCH_DURATION, timeTable.getLunchDuration());
        editorT.putString(BREAK_AM_DURATION, timeTable.getBreakAMduration());
        editorT.putString(BREAK_PM_DURATION, timeTable.getBreakPMduration());

        // Each break stores its time and its paid flag as a pair.
        editorT.putString(BREAK_AM_BEFORETIMEHOURSANDMINUTES, timeTable.getBreakAmBeforeTimeAndMinutes());
        editorT.putBoolean(BREAK_AM_PAID, timeTable.isBreakAmPaid());
        editorT.putString(BREAK_PM_BEFORETIMEHOURSANDMINUTES, timeTable.getBreakPmBeforeTimeAndMinutes());
        editorT.putBoolean(BREAK_PM_PAID, timeTable.isBreakPmPaid());
        editorT.putString(BREAK_NIGHT_BEFORETIMEHOURSANDMINUTES, timeTable.getBreakNightBeforeTimeAndMinutes());
        editorT.putBoolean(BREAK_NIGHT_PAID, timeTable.isBreakNightPaid());
        // commit changes
        editorT.commit();
    }

    /**
     * Retrieving the time table from shared preference.
     *
     * @return timeTable The time table retrieved from the shared preferences file.
     */
    public TimeSheetDetails getTimeSheetDetails() {

        // Only the organization id decides if a time table exists; other fields can still be null.
        if (prefT.getString(ORGANIZATION_ID, null) != null) {
            String organizationId;
            String startTime;
            String endTime;
            String breakNightDuration;
            String lunchDuration;
            String breakAMduration;
            String breakPMduration;

            String breakAmBeforeTimeAndMinutes;
            Boolean isBreakAmPaid;
            String breakPmBeforeTimeAndMinutes;
            Boolean isBreakPmPaid;
            String breakNightBeforeTimeAndMinutes;
            Boolean isBreakNightPaid;

            // Missing string fields come back as null.
            organizationId = prefT.getString(ORGANIZATION_ID, null);
            startTime = prefT.getString(START_TIME, null);
            endTime = prefT.getString(END_TIME, null);
            breakNightDuration = prefT.getString(BREAK_NIGHT_DURATION, null);
            lunchDuration = prefT.getString(LUNCH_DURATION, null);
            breakAMduration = prefT.getString(BREAK_AM_DURATION, null);
            breakPMduration = prefT.getString(BREAK_PM_DURATION, null);

            breakAmBeforeTimeAndMinutes = prefT.getString(BREAK_AM_BEFORETIMEHOURSANDMINUTES, null);
            // Missing paid flags come back as false.
            isBreakAmPaid = prefT.getBoolean(BREAK_AM_PAID, false);
            breakPmBeforeTimeAndMinutes = prefT.getString(BREAK_PM_BEFORETIMEHOURSANDMINUTES, null);
            isBreakPmPaid = prefT.getBoolean(BREAK_PM_PAID, false);
            breakNightBeforeTimeAndMinutes = prefT.getString(BREAK_NIGHT_BEFORETIMEHOURSANDMINUTES, null);
            isBreakNightPaid = prefT.getBoolean(BREAK_NIGHT_PAID, false);

            // Arguments must follow the constructor order exactly, because many are strings and a
            // swap would not fail to compile.
            TimeSheetDetails timeSheetDetails = new TimeSheetDetails(organizationId, startTime, endTime, breakNightDuration, lunchDuration, breakAMduration,
                    breakPMduration, breakAmBeforeTimeAndMinutes, isBreakAmPaid, breakPmBeforeTimeAndMinutes, isBreakPmPaid, breakNightBeforeTimeAndMinutes, isBreakNightPaid);

            return timeSheetDetails;
        }

        return null;
    }


    /**
     * Storing the log details in shared preference.
     *
     * @param logDetails The log details to be stored in shared preference.
     */
    public void storeLogDetails(LogDetails logDetails) {

        // Storing log details in prefLogDetails
        editorLogDetails.putBoolean(CURRENT_DAY_ONLY_LOG, logDetails.isCurrentDayOnlyLog());
        editorLogDetails.putBoolean(CURRENT_DAY_ONLY_UPDATE, logDetails.isCurrentDayOnlyUpdate());
        // commit changes
        editorLogDetails.commit();
    }

    /**
     * Retrieving the log details from shared preference.
     *
     * @return logDetails The log details retrieved from the shared preferences file.
     */
    public LogDetails getLogDetails() {

        boolean isCurrentDayOnlyLog, isCurrentDayOnlyUpdate;

        // Both flags must exist, so a half written log is treated as missing.
        if (prefLogDetails.contains(CURRENT_DAY_ONLY_LOG) && prefLogDetails.contains(CURRENT_DAY_ONLY_UPDATE)) {

            // The true fallback is never used, because both keys were checked above.
            isCurrentDayOnlyLog = prefLogDetails.getBoolean(CURRENT_DAY_ONLY_LOG, true);
            isCurrentDayOnlyUpdate = prefLogDetails.getBoolean(CURRENT_DAY_ONLY_UPDATE, true);
            LogDetails logDetails = new LogDetails(isCurrentDayOnlyLog, isCurrentDayOnlyUpdate);
            return logDetails;

        }

        // Null when either flag has never been stored.
        return null;
    }


    /**
     * Clear the employee shared preference.
     */
    public void clear() {
        // Only the employee login file is emptied.
        editor.clear();
        editor.commit();
    }

    /**
     * Clear the organization employee shared preference.
     */
    public void clearOrganization() {
        // Only the organization login file is emptied.
        editorOrganization.clear();
        editorOrganization.commit();
    }

    /**
     * Clear the time table shared preference.
     */
    public void clearT() {
        // Removes every time table field, so getTimeSheetDetails returns null afterwards.
        editorT.clear();
        editorT.commit();
    }

    /**
     * Clear the Task Details shared preference.
     */
    public void clearTD() {
        // Only the task details file is emptied.
        editorTdetail.clear();
        editorTdetail.commit();
    }

    /**
     * Clear the Log Details shared preference.
     */
    public void clearLD() {
        // Removes both flags, so getLogDetails returns null afterwards.
        editorLogDetails.clear();
        editorLogDetails.commit();
    }

    /**
     * Clear the Round Time shared preference.
     */
    public void clearRTD() {
        // Only the round time file is emptied.
        editorRoundTimeDetails.clear();
        editorRoundTimeDetails.commit();
    }

    /**
     * Clear the shared preference holding the stored time sheets of the current employee.
     */
    public void clearPastData() throws JSONException {
        // Must run before the employee data is cleared, because the employee id comes from it.
        if (getEmployee() != null) {
            // Throws JSONException when the stored employee text is not valid JSON.
            JSONObject jsonObject = new JSONObject(getEmployee().getEmployeeInfo());
            // Without an _id nothing is cleared.
            if (jsonObject.has("_id")) {
                String employeeId = jsonObject.getString("_id");
                // Sent time sheets are kept in a file named by the employee id, the same file
                // saveTimeSheet writes.
                SharedPreferences sharedPref = _context.getSharedPreferences(employeeId, PRIVATE_MODE);
                // A new editor for that file, apart from the field of the same name.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                editor.commit();
            }

        }
    }

    /**
     * Replace the stored language.
     */
    public void StoreLanguage(String language) {
        // The whole language file is emptied first, so only the new value remains.
        editorLanguage.clear();
        editorLanguage.putString(LANGUAGE, language);
        // Clear and put go out in one commit, so the old value is not left behind.
        editorLanguage.commit();
    }

    /**
     * Returns the stored language, or empty if none is stored.
     */
    public String getLanguage() {
        // Empty is returned when no language is stored.
        return this.language.getString(LANGUAGE, "");
    }


}

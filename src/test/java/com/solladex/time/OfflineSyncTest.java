/*
 * Checks that sheets saved offline wait in the PendingTimeSheet store and reach the server once
 * the network returns. This covers an employee's own sheet and sheets saved on an organization
 * device. Connectivity is switched through the ConnectivityManager shadow. Coming back online
 * means starting NetworkSchedulerService.onStartJob and broadcasting CONNECTIVITY_ACTION, then
 * waiting for the pending row count to reach zero before reading days from the server. setUp
 * writes the employee, credentials and time-sheet configuration directly, so no calendar refresh
 * runs first.
 */
package com.solladex.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.solladex.time.App.EndPoints;
import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.OrganizationEmployee;
import com.solladex.time.DataModels.TimeSheetDetails;
import com.solladex.time.database.PendingTimeSheet;
import com.solladex.time.helper.NetworkSchedulerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** J17: a sheet saved offline reaches the server when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    /**
     * yyyy-MM-dd, the form used for the Date extra, the pending-store date key and the day query.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.restart();
        MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(
                "{\"_id\":\"e2\",\"type\":\"employee\",\"firstName\":\"John\",\"lastName\":\"Smith\","
                        + "\"email\":\"john@example.com\",\"organizationId\":\"o1\",\"language\":\"english\"}"));
        app.getSharedPreferences("employeeCredentials", 0).edit()
                .putString("userCredentials", "{\"email\":\"john@example.com\",\"password\":\"john123\"}").commit();
        // The seed's timestamp configuration, as the calendar's refresh stores it.
        MyApplication.getInstance().getPrefManager().storeTimeSheet(new TimeSheetDetails(
                "o1", "0800", "1630", "0", "00:30", "15", "15", "3:0", true, "3:0", true, "", false));
    }

    @Test
    public void sheetSavedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
        // The sheet opens and finishes with no network, so finishing leaves the day in the pending
        // store instead of sending it.
        network(false);
        EmployeeTimeSheetActivity sheet = openToday();
        pickTime(sheet, R.id.startTime, 7, 15);
        pickTime(sheet, R.id.endTime, 15, 45);
        sheet.findViewById(R.id.addTaskButton).performClick();
        // The task result is built by hand, with every extra as a string, so the editor activity
        // never runs.
        Intent task = new Intent().putExtra("delete", "false").putExtra("projectId", "p1")
                .putExtra("projectName", "Maple Street House").putExtra("activityId", "a1")
                .putExtra("activityName", "Framing").putExtra("hours", "7").putExtra("minutes", "30");
        shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivityForResult().intent, Activity.RESULT_OK, task);
        sheet.findViewById(R.id.toolbarFinish).performClick();
        PendingTimeSheet pending = new PendingTimeSheet(app);
        assertTrue(pending.checkDate(TODAY));
        // Reopened before the connection comes back, the day shows what was saved offline.
        assertEquals("07h15", ((TextView) openToday().findViewById(R.id.startTime)).getText().toString());

        // The connection comes back: the system runs the job the app scheduled.
        network(true);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(NetworkSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        // The job is started directly with null parameters, and the connectivity broadcast follows
        // it.
        service.onStartJob(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty pending store means every saved sheet has been sent.
        Backend.await(() -> pending.rowCount() == 0);

        // GET_CURRENT_DATE_DATA ends at the id parameter, so the employee id and date are
        // appended. The picked 7h15 and 15h45 come back as 715 and 1545.
        JSONObject day = get(EndPoints.GET_CURRENT_DATE_DATA + "e2&date=" + TODAY).getJSONArray("timeTable").getJSONObject(0);
        assertEquals(715, day.getInt("startHour"));
        assertEquals(1545, day.getInt("endHour"));
        assertEquals("p1", day.getJSONArray("details").getJSONObject(0).getJSONArray("projectDetail").getJSONObject(0).getString("_id"));
        // After the upload, the device's cached day holds the server's _id as timeTableId, linking
        // the local copy to the server record.
        JSONObject cached = new JSONObject(app.getSharedPreferences("e2", 0).getString(TODAY, "{}"));
        assertEquals(day.getString("_id"), cached.getString("timeTableId"));

        // Reopened offline, the day shows what was saved.
        network(false);
        EmployeeTimeSheetActivity again = openToday();
        assertEquals("07h15", ((TextView) again.findViewById(R.id.startTime)).getText().toString());
        assertEquals("Maple Street House", ((TextView) again.findViewById(R.id.projectNameDR)).getText().toString());
        // Reopened offline, the saved day's type can no longer be changed from the sheet.
        assertFalse(again.findViewById(R.id.worktype).isEnabled());
    }

    @Test
    public void twoEmployeesSavingOfflineOnTheKioskAreBothSent() throws Exception {
        network(false);
        for (String employee : new String[]{"e1", "e3"})
            saveOnTheKiosk(employee);

        network(true);
        Robolectric.buildService(NetworkSchedulerService.class).create().get().onStartJob(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PendingTimeSheet pending = new PendingTimeSheet(app);
        Backend.await(() -> pending.rowCount() == 0);
        for (String employee : new String[]{"e1", "e3"})
            assertEquals(employee, 1, get(EndPoints.GET_CURRENT_DATE_DATA + employee + "&date=" + TODAY).getJSONArray("timeTable").length());
    }

    @Test
    public void aSheetSavedAfterTheJobStartedIsSentToo() throws Exception {
        // The job is started before anything is pending. A sheet saved afterwards must still be
        // sent when the connectivity broadcast arrives.
        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        service.onStartJob(null);
        network(false);
        saveOnTheKiosk("e1");
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PendingTimeSheet pending = new PendingTimeSheet(app);
        Backend.await(() -> pending.rowCount() == 0);
        assertEquals(1, get(EndPoints.GET_CURRENT_DATE_DATA + "e1&date=" + TODAY).getJSONArray("timeTable").length());
    }

    /** Saves today's sheet of the employee offline on the organization's time-sheet device. */
    private void saveOnTheKiosk(String employee) {
        // Stores the organization session, plus the chosen employee under the organization's id,
        // before the sheet is built. Finishing at once saves today's sheet with whatever it
        // loaded.
        MyApplication.getInstance().getPrefManager().storeOrganizationEmployee(new OrganizationEmployee(
                "{\"_id\":\"o1\",\"type\":\"organization\",\"name\":\"Demo Builders\",\"code\":\"DEMO01\"}"));
        // As ValidationTSmodeActivity leaves it after the employee's PIN.
        app.getSharedPreferences("o1", 0).edit().putString("employee",
                "{\"_id\":\"" + employee + "\",\"firstName\":\"A\",\"lastName\":\"B\",\"organizationId\":\"o1\"}").commit();
        Robolectric.buildActivity(OrganizationTimeSheetActivity.class).setup().get().findViewById(R.id.toolbarFinish).performClick();
    }

    /** Opens the sheet for today with the extras CalendarActivity gives it. */
    private static EmployeeTimeSheetActivity openToday() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeTimeSheetActivity.class)
                .putExtra("Date", TODAY).putExtra("currentDayOnlyLog", "false")
                .putExtra("currentDayOnlyUpdate", "false").putExtra("currentDay", "true")
                .putExtra("languagePreference", "en");
        // Returns right after setup, without waiting for any load.
        return Robolectric.buildActivity(EmployeeTimeSheetActivity.class, intent).setup().get();
    }

    private static void pickTime(Activity activity, int viewId, int hour, int minute) {
        activity.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a Wi-Fi NetworkInfo whose availability is true either way. Only the connected
        // states differ between on and off.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static JSONObject get(String url) throws Exception {
        // Reads the whole body as UTF-8 JSON. An HTTP error status makes openStream throw, failing
        // the test.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

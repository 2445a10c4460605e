/*
 * Exercises today's employee time sheet against the test backend. Each test edits times, the day
 * type or task lines, presses finish, then reads the saved day from the server and reopens the
 * sheet to see it load. setUp stores a logged-in employee and builds the calendar once, so its
 * refresh stores the configuration and task catalogue the sheet reads. The task editor runs as its
 * own activity, and its result is handed back to the sheet by hand. Two tests use reflection to
 * change the backend's organization configuration or stored day between openings.
 */
package com.solladex.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EmployeeTimeSheetActivityTest {

    /**
     * Formatted in the default zone when the test instance is made, in the yyyy-MM-dd form used
     * for the Date extra and the day query.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Backend.restart();
        MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(
                "{\"_id\":\"e2\",\"type\":\"employee\",\"firstName\":\"John\",\"lastName\":\"Smith\","
                        + "\"email\":\"john@example.com\",\"organizationId\":\"o1\",\"language\":\"english\"}"));
        MyApplication.getInstance().getSharedPreferences("employeeCredentials", 0).edit()
                .putString("userCredentials", "{\"email\":\"john@example.com\",\"password\":\"john123\"}").commit();
        // The calendar's refresh chain stores the log settings, time-stamp configuration and catalogue.
        Robolectric.buildActivity(CalendarActivity.class).setup();
        Backend.await(() -> MyApplication.getInstance().getPrefManager().getTaskDetails() != null);
    }

    @Test
    public void workDayIsSavedWithItsTimesAndTaskAndLoadsBack() throws Exception {
        // A new sheet first shows the configured defaults: 08h00 to 16h30 with a 30-minute lunch.
        EmployeeTimeSheetActivity sheet = openToday();
        assertEquals("08h00", text(sheet, R.id.startTime));
        assertEquals("16h30", text(sheet, R.id.endTime));
        assertEquals("00:30", text(sheet, R.id.lunchDuration));

        pickTime(sheet, R.id.startTime, 7, 30);
        // The end time is picked by tapping its enclosing row, not the text view.
        pickTime(sheet, R.id.dayEndLinearLayout, 16, 0);
        pickTime(sheet, R.id.lunchDuration, 1, 0);
        ((Spinner) sheet.findViewById(R.id.breakPmDuration)).setSelection(2); // 10 min
        // A short idle runs the posted recalculation before the totals are read.
        idle(100);
        // 16h00 - 7h30 - 1h lunch - 15 - 10 + the two paid 15-minute breaks of the configuration.
        assertEquals("07h35", text(sheet, R.id.totalTime));
        assertEquals("07h35", text(sheet, R.id.totalTaskTime));

        // The editor gets the unassigned time as remainingTime. With no task line yet, that is the
        // whole 07h35.
        sheet.findViewById(R.id.addTaskButton).performClick();
        Intent editor = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("07h35", editor.getStringExtra("remainingTime"));
        TaskDetailsActivity task = Robolectric.buildActivity(TaskDetailsActivity.class, editor).setup().get();
        // The editor loads its project list from the server. A count above one means items beyond
        // the first entry have arrived.
        Backend.await(() -> ((Spinner) task.findViewById(R.id.projectNameSpinner)).getCount() > 1);
        TaskDetailsActivityTest.select(task, R.id.projectNameSpinner, "Maple Street House");
        TaskDetailsActivityTest.select(task, R.id.activityNameSpinner, "Framing");
        TaskDetailsActivityTest.select(task, R.id.taskNameSpinner, "Walls");
        TaskDetailsActivityTest.select(task, R.id.subtaskNameSpinner, "Studs");
        TaskDetailsActivityTest.select(task, R.id.FieldNameSpinner, "North side");
        task.findViewById(R.id.addButtonTda).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        // The two activities are built separately, so the editor's result is delivered to the
        // sheet by hand.
        shadowOf(sheet).receiveResult(editor, Activity.RESULT_OK, shadowOf(task).getResultIntent());
        idle(100);
        // The task line joins the task and subtask names with a comma and shows its duration as
        // hh:mm, not the hh'h'mm used for totals.
        assertEquals("Walls,Studs", text(sheet, R.id.tasksSubtasksDR));
        assertEquals("07:35", text(sheet, R.id.durationDR));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.taskTimeLinearLayoutGreen).getVisibility());

        sheet.findViewById(R.id.toolbarFinish).performClick();
        Backend.await(sheet::isFinishing); // saved: back to the calendar
        // The server keeps times as hhmm integers, so 7h30 is 730 and 16h00 is 1600. The chosen
        // subtask and subfield are stored by their ids, s1 and sf1.
        JSONObject day = serverDay();
        assertEquals("work", day.getString("type"));
        assertEquals(730, day.getInt("startHour"));
        assertEquals(1600, day.getInt("endHour"));
        assertEquals(1, day.getInt("lunchHours"));
        assertEquals(10, day.getInt("breakPm"));
        JSONObject row = day.getJSONArray("details").getJSONObject(0);
        assertEquals("s1", row.getJSONArray("subTaskDetail").getJSONObject(0).getString("_id"));
        assertEquals("sf1", row.getJSONObject("subFieldDetail").getString("_id"));
        assertEquals(7, row.getJSONObject("detail").getInt("hours"));
        assertEquals(35, row.getJSONObject("detail").getInt("minutes"));

        // Opened again, the day comes back from the server with its times and task line.
        EmployeeTimeSheetActivity again = openToday();
        assertEquals("07h30", text(again, R.id.startTime));
        assertEquals("16h00", text(again, R.id.endTime));
        assertEquals("01:00", text(again, R.id.lunchDuration));
        assertEquals("Maple Street House", text(again, R.id.projectNameDR));
        assertEquals("Walls,Studs", text(again, R.id.tasksSubtasksDR));
        assertEquals(View.VISIBLE, again.findViewById(R.id.taskTimeLinearLayoutGreen).getVisibility());

        // Tapping the line opens the editor on it; deleting it there removes it from the day.
        ((View) again.findViewById(R.id.projectNameDR).getParent()).performClick();
        editor = shadowOf(again).getNextStartedActivityForResult().intent;
        TaskDetailsActivity edit = Robolectric.buildActivity(TaskDetailsActivity.class, editor).setup().get();
        Backend.await(() -> ((Spinner) edit.findViewById(R.id.projectNameSpinner)).getCount() > 1);
        // 3.5 seconds of idle let the editor finish restoring the line's selections before they
        // are read.
        idle(3500);
        assertEquals("Walls", TaskDetailsActivityTest.selected(edit, R.id.taskNameSpinner));
        assertEquals("Studs", TaskDetailsActivityTest.selected(edit, R.id.subtaskNameSpinner));
        assertEquals("North side", TaskDetailsActivityTest.selected(edit, R.id.FieldNameSpinner));
        assertEquals("07", TaskDetailsActivityTest.selected(edit, R.id.Hours));
        assertEquals("35", TaskDetailsActivityTest.selected(edit, R.id.Minutes));
        edit.findViewById(R.id.delete).performClick();
        assertEquals("true", shadowOf(edit).getResultIntent().getStringExtra("delete"));
        shadowOf(again).receiveResult(editor, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // After the delete the sheet has no rows and the task total is back to the 07h35 shown
        // before any line was added.
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.taskLayout)).getChildCount());
        assertEquals("No task found", text(again, R.id.taskHeader));
        assertEquals("07h35", text(again, R.id.totalTaskTime));
    }

    @Test
    public void holidayWithNoteIsSaved() throws Exception {
        // Choosing holiday in the day-type dialog swaps the at-work section for the holiday
        // section. The note is saved with the day and restored when the sheet reopens.
        EmployeeTimeSheetActivity sheet = openToday();
        sheet.findViewById(R.id.worktype).performClick();
        android.app.Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.holidayRadioButton).performClick();
        pick.findViewById(R.id.acceptButtonDilaog).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.holiday).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.atWork).getVisibility());
        ((TextView) sheet.findViewById(R.id.note)).setText("Family trip");
        sheet.findViewById(R.id.toolbarFinish).performClick();
        Backend.await(sheet::isFinishing); // saved: back to the calendar

        JSONObject day = serverDay();
        assertEquals("holiday", day.getString("type"));
        assertEquals("Family trip", day.getString("note"));
        EmployeeTimeSheetActivity again = openToday();
        assertEquals("Family trip", text(again, R.id.note));
        assertEquals(View.VISIBLE, again.findViewById(R.id.holiday).getVisibility());
    }

    @Test
    public void earlyTimesAndTenMinuteLunchLoadBackFromTheDayAndTheConfiguration() throws Exception {
        EmployeeTimeSheetActivity sheet = openToday();
        // Times just after midnight are saved as small hhmm integers, 00h05 as 5, and still load
        // back as 00h05.
        pickTime(sheet, R.id.startTime, 0, 5);
        pickTime(sheet, R.id.endTime, 0, 50);
        pickTime(sheet, R.id.lunchLinearLayout, 0, 10);
        sheet.findViewById(R.id.toolbarFinish).performClick();
        Backend.await(sheet::isFinishing); // saved: back to the calendar
        assertEquals(5, serverDay().getInt("startHour"));
        assertEquals(10, serverDay().getInt("lunchMinutes"));
        EmployeeTimeSheetActivity again = openToday();
        assertEquals("00h05", text(again, R.id.startTime));
        assertEquals("00h50", text(again, R.id.endTime));
        assertEquals("00:10", text(again, R.id.lunchDuration));
        assertEquals("00h05", text(again, R.id.totalTime)); // 45 - 10 - two 15-minute breaks

        // An organization whose configured lunch is 10 minutes (the stand-in keeps its seed in memory).
        Backend.restart();
        ((JSONObject) stub("org")).getJSONObject("timeStampConfiguration").put("lunchMinutes", 10);
        // After the restart the sheet takes its times from the configuration. 08h00 to 16h30 is
        // 8h30, minus the 10-minute lunch gives 8h20. The two 15-minute breaks are paid, so they
        // cancel out.
        EmployeeTimeSheetActivity fresh = openToday();
        assertEquals("00:10", text(fresh, R.id.lunchDuration));
        assertEquals("08h20", text(fresh, R.id.totalTime));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedDayShowsWhenTheServerAnswersWithAnError() throws Exception {
        // The day is saved first so that both failing openings below have a saved day to fall back
        // on.
        EmployeeTimeSheetActivity sheet = openToday();
        pickTime(sheet, R.id.startTime, 7, 30);
        sheet.findViewById(R.id.toolbarFinish).performClick();
        Backend.await(sheet::isFinishing); // saved: back to the calendar

        // The configuration request gets an error object: the day fetched from the server shows.
        ((JSONObject) stub("org")).remove("timeStampConfiguration");
        assertEquals("07h30", text(openToday(), R.id.startTime));
        // The day's request gets one too: the copy kept on the device shows, and the dialog closes.
        ((Map<String, JSONObject>) stub("timetables")).put("e2|" + today, new JSONObject().put("employeeId", "e2"));
        assertEquals("07h30", text(openToday(), R.id.startTime));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A field of the running stand-in server (it keeps its data in memory). */
    private static Object stub(String name) throws Exception {
        // Reads the static server field of Backend, then the named field of that server object.
        // setAccessible lifts access checks on both fields.
        Field server = Backend.class.getDeclaredField("server");
        server.setAccessible(true);
        Field field = stub.BackendServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(server.get(null));
    }

    /** Opens today's sheet with the extras CalendarActivity sends for today, and waits for it to load. */
    private EmployeeTimeSheetActivity openToday() {
        // The extras match the calendar's for today. Every flag is sent as a string.
        Intent intent = new Intent(MyApplication.getInstance(), EmployeeTimeSheetActivity.class)
                .putExtra("Date", today).putExtra("currentDayOnlyLog", "false")
                .putExtra("currentDayOnlyUpdate", "false").putExtra("currentDay", "true")
                .putExtra("languagePreference", "en");
        EmployeeTimeSheetActivity sheet = Robolectric.buildActivity(EmployeeTimeSheetActivity.class, intent).setup().get();
        // The start time reads 00h00 until loading fills it, so any other value means the load has
        // finished.
        Backend.await(() -> !text(sheet, R.id.startTime).equals("00h00"));
        idle(100);
        return sheet;
    }

    /** Taps the view, sets the time in the picker that opens and presses OK. */
    private static void pickTime(Activity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        // The picker is taken as the latest dialog, so no other dialog may open between the tap
        // and this read.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private JSONObject serverDay() throws Exception {
        URL url = new URL(System.getProperty("BASE_URL") + "/api/mobile/timetable/employee/current-date?id=e2&date=" + today);
        try (InputStream in = url.openStream()) {
            // The day endpoint answers with a timeTable array, and exactly one entry for today is
            // required.
            JSONArray days = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("timeTable");
            assertEquals(1, days.length());
            return days.getJSONObject(0);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * Package-visible so other tests in this package can advance the main looper the same way.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

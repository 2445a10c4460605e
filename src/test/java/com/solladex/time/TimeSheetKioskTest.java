/*
 * Robolectric tests for the time-sheet kiosk. A PIN typed into ValidationTSmodeActivity and
 * confirmed with IME_ACTION_DONE makes the kiosk finish and start OrganizationTimeSheetActivity,
 * and openSheet builds the sheet from the intent the kiosk recorded. Task rows come from fake
 * TaskDetailsActivity results delivered through answer. Round-trip tests save, clear the
 * preferences file named by the employee id, then reopen the sheet, so what it shows must come
 * from the backend. Helpers wait on Backend.await or idle the main looper before reading views,
 * because dialogs, snackbars and listeners run on that looper.
 */
package com.solladex.time;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.OrganizationEmployee;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 (PIN on the time-sheet kiosk) and J11 (the organization's day sheet it opens). */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetKioskTest {

    /**
     * The organization is stored with _id o1, which is the name of the preferences file the tests
     * later read the kiosk's employee from.
     */
    @Before
    public void setUp() throws Exception {
        Backend.restart();
        // The device is logged in as the organization, as LoginActivity leaves it.
        MyApplication.getInstance().getPrefManager().storeOrganizationEmployee(new OrganizationEmployee(
                "{\"_id\":\"o1\",\"type\":\"organization\",\"name\":\"Demo Builders\",\"code\":\"DEMO01\"}"));
    }

    @Test
    public void pinOpensTheEmployeesDaySheet() throws Exception {
        ActivityController<ValidationTSmodeActivity> kiosk = Robolectric.buildActivity(ValidationTSmodeActivity.class).setup();
        EditText pin = kiosk.get().findViewById(R.id.pinEditText);
        pin.setText("4444");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // snackText idles the main looper on each check, so this wait also runs the kiosk's
        // pending UI work.
        Backend.await(() -> "Unknown PIN".equals(snackText(kiosk.get())));
        // openSheet waits for isFinishing, but a refused PIN must leave the kiosk open.
        assertFalse(kiosk.get().isFinishing());

        OrganizationTimeSheetActivity sheet = openSheet("2222");
        // The employee matched by PIN 2222 is kept as JSON under the key employee in the o1
        // preferences; mode 0 is MODE_PRIVATE.
        JSONObject employee = new JSONObject(MyApplication.getInstance().getSharedPreferences("o1", 0).getString("employee", null));
        assertEquals("e2", employee.getString("_id"));
        assertTrue(text(sheet, R.id.toolbarText).startsWith("John Smith\n"));
        // Today's sheet starts from the organization's configuration: 08h00-16h30, lunch 00:30,
        // AM and PM breaks of 15 min, both paid back, so 8 h.
        assertEquals("08h00", text(sheet, R.id.startTime));
        assertEquals("16h30", text(sheet, R.id.endTime));
        assertEquals("00:30", text(sheet, R.id.lunchDuration));
        // 16h30 - 08h00 = 8h30, and minus 0h30 lunch that is 8h00; the two breaks are subtracted
        // and then paid back, so they cancel out.
        assertEquals("08h00", text(sheet, R.id.totalTime));
        // The first kiosk is still open after the refused PIN, so it is destroyed here; openSheet
        // destroys its own kiosk.
        kiosk.destroy();
    }

    @Test
    public void workDayIsSavedAndComesBackFromTheServer() throws Exception {
        OrganizationTimeSheetActivity sheet = openSheet("2222");
        // 07h00 is before the 08h00 start, so the sheet refuses it with a snackbar and keeps
        // 16h30.
        pickTime(sheet, R.id.endTime, 7, 0);
        assertEquals(sheet.getString(R.string.endtimelowerthanstarttime), snackText(sheet));
        assertEquals("16h30", text(sheet, R.id.endTime));
        // The start is moved first, so 17h00 is checked against 07h30 and not against 08h00.
        pickTime(sheet, R.id.startTime, 7, 30);
        pickTime(sheet, R.id.endTime, 17, 0);
        pickTime(sheet, R.id.lunchDuration, 1, 0);
        ((Spinner) sheet.findViewById(R.id.breakAmDuration)).setSelection(4); // 20 min
        // Runs the spinner's selection listener so that the total is recomputed before it is read.
        shadowOf(getMainLooper()).idle();
        // 9h30 - 1h lunch - 20 - 15 = 7h55, plus the two paid breaks of the configuration (15 + 15).
        assertEquals("08h25", text(sheet, R.id.totalTime));

        // A 5h00 row on p1. The trailing space in the task name is why the reloaded name is
        // compared trimmed.
        Intent walls = taskResult("p1", "Maple Street House", "05", "0").putExtra("activityId", "a1")
                .putExtra("activityName", "Framing").putExtra("taskId", "t1").putExtra("taskName", "Walls ");
        // With no rows yet, the editor is told that all 08h25 remain; after the 5h00 row, 08h25 -
        // 05h00 = 03h25 is shown as still unassigned.
        assertEquals("08h25", addTask(sheet, walls).getStringExtra("remainingTime"));
        assertEquals("03h25", text(sheet, R.id.totalTaskTime));
        // Tapping the row edits it: the editor gets its ids and may use the row's own time again.
        Intent edit = editTask(sheet, 0, walls.putExtra("hours", "06"));
        assertEquals("p1", edit.getStringExtra("projectId"));
        assertEquals("t1", edit.getStringExtra("taskId"));
        assertEquals("08h25", edit.getStringExtra("remainingTime"));
        assertEquals("06:00", rowText(sheet, 0, R.id.durationDR));
        // A 0h30 row on p2 is added and then removed with a delete result, which leaves only row
        // 0.
        addTask(sheet, taskResult("p2", "Office", "0", "30"));
        editTask(sheet, 1, new Intent().putExtra("delete", "true"));
        // 06:00 + 02:25 = 08:25, so the whole day is assigned and the green bar must show.
        addTask(sheet, taskResult("p2", "Office", "02", "25").putExtra("activityId", "a3")
                .putExtra("activityName", "Meetings").putExtra("comment", "Weekly review"));
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.taskLayout)).getChildCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.taskTimeLinearLayoutGreen).getVisibility());

        save(sheet);
        assertEquals(sheet.getString(R.string.timesheetadded), ShadowToast.getTextOfLatestToast());

        // Forget the device's copy: the next opening shows what the server kept.
        MyApplication.getInstance().getSharedPreferences("e2", 0).edit().clear().commit();
        sheet = openSheet("2222");
        assertEquals("07h30", text(sheet, R.id.startTime));
        assertEquals("17h00", text(sheet, R.id.endTime));
        assertEquals("01:00", text(sheet, R.id.lunchDuration));
        assertEquals("20", ((Spinner) sheet.findViewById(R.id.breakAmDuration)).getSelectedItem().toString().trim());
        assertEquals("08h25", text(sheet, R.id.totalTime));
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.taskLayout)).getChildCount());
        assertEquals("Maple Street House", rowText(sheet, 0, R.id.projectNameDR));
        assertEquals("Framing", rowText(sheet, 0, R.id.activityDR));
        assertEquals("Walls", rowText(sheet, 0, R.id.tasksSubtasksDR).trim());
        assertEquals("06:00", rowText(sheet, 0, R.id.durationDR));
        // Row 0 was saved without a comment, so its description stays hidden; row 1 carries Weekly
        // review.
        assertEquals(View.GONE, row(sheet, 0).findViewById(R.id.description).getVisibility());
        assertEquals("Meetings", rowText(sheet, 1, R.id.activityDR));
        assertEquals(View.VISIBLE, row(sheet, 1).findViewById(R.id.description).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.taskTimeLinearLayoutGreen).getVisibility());
        assertFalse(sheet.findViewById(R.id.worktype).isEnabled());
    }

    @Test
    public void holidayIsSavedWithItsNote() throws Exception {
        OrganizationTimeSheetActivity sheet = openSheet("3333");
        // Clicking the work type opens a dialog; the holiday radio button and then the accept
        // button are clicked in it.
        sheet.findViewById(R.id.worktype).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.holidayRadioButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptButtonDilaog).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.holiday).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.atWork).getVisibility());
        ((EditText) sheet.findViewById(R.id.note)).setText(" Family day ");
        save(sheet);

        MyApplication.getInstance().getSharedPreferences("e3", 0).edit().clear().commit();
        sheet = openSheet("3333");
        assertEquals(sheet.getString(R.string.timesheet_holiday), text(sheet, R.id.worktype));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.holiday).getVisibility());
        assertEquals("Family day", text(sheet, R.id.note));
    }

    @Test
    public void startJustAfterMidnightComesBackAsSaved() throws Exception {
        OrganizationTimeSheetActivity sheet = openSheet("1111");
        pickTime(sheet, R.id.startTime, 0, 5);
        save(sheet);
        MyApplication.getInstance().getSharedPreferences("e1", 0).edit().clear().commit();
        sheet = openSheet("1111");
        // Reopened from the server, the start must read 00h05 again, hour zero included; 16h30 -
        // 00h05 = 16h25 feeds the total below.
        assertEquals("00h05", text(sheet, R.id.startTime));
        // 16h25 - 30 - 15 - 15 + 15 + 15
        assertEquals("15h55", text(sheet, R.id.totalTime));
    }

    @Test
    public void aDayTheServerDoesNotListOpensFromTheConfiguration() throws Exception {
        // An employee the server does not know: its reply has no timeTable.
        MyApplication.getInstance().getSharedPreferences("o1", 0).edit()
                .putString("employee", "{\"_id\":\"e9\",\"firstName\":\"New\",\"lastName\":\"Hire\"}").commit();
        // No intent is given, so the sheet gets the employee only from the o1 preferences written
        // above.
        OrganizationTimeSheetActivity sheet = Robolectric.buildActivity(OrganizationTimeSheetActivity.class).setup().get();
        // The same wait as in openSheet: the loading dialog must have closed before the views are
        // read.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("08h00", text(sheet, R.id.startTime));
        assertEquals("08h00", text(sheet, R.id.totalTime));
    }

    /** Enters the PIN on the kiosk and opens the day sheet it starts, once today's data is in. */
    private static OrganizationTimeSheetActivity openSheet(String pin) {
        ActivityController<ValidationTSmodeActivity> kiosk = Robolectric.buildActivity(ValidationTSmodeActivity.class).setup();
        EditText field = kiosk.get().findViewById(R.id.pinEditText);
        field.setText(pin);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The kiosk finishes once it has accepted the PIN and started the sheet.
        Backend.await(kiosk.get()::isFinishing);
        // Robolectric records the started activity but does not launch it, so its intent is used
        // here to build the sheet.
        Intent next = shadowOf(kiosk.get()).getNextStartedActivity();
        kiosk.destroy();
        assertEquals(OrganizationTimeSheetActivity.class.getName(), next.getComponent().getClassName());
        OrganizationTimeSheetActivity sheet = Robolectric.buildActivity(OrganizationTimeSheetActivity.class, next).setup().get();
        // This assumes the sheet shows a dialog while it loads and closes it when done;
        // getLatestDialog is null if no dialog was ever shown.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return sheet;
    }

    /** Presses save and waits until the sheet hands back to the kiosk. */
    private static void save(OrganizationTimeSheetActivity sheet) {
        sheet.findViewById(R.id.toolbarFinish).performClick();
        // The sheet finishes after saving, and the activity it starts must be the kiosk, ready for
        // the next PIN.
        Backend.await(sheet::isFinishing);
        assertEquals(ValidationTSmodeActivity.class.getName(),
                shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    private static void pickTime(Activity a, int id, int hour, int minute) {
        // The field opens a TimePickerDialog; the cast fails if the latest dialog is of another
        // type.
        a.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the listener posted, such as the snackbar and the total update,
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** A task line as TaskDetailsActivity returns it. */
    private static Intent taskResult(String projectId, String projectName, String hours, String minutes) {
        return new Intent().putExtra("delete", "false").putExtra("projectId", projectId)
                .putExtra("projectName", projectName).putExtra("hours", hours).putExtra("minutes", minutes);
    }

    /** Taps "add task" and answers the task editor with the result; returns the editor's intent. */
    private static Intent addTask(OrganizationTimeSheetActivity sheet, Intent result) {
        sheet.findViewById(R.id.addTaskButton).performClick();
        return answer(sheet, result);
    }

    /** Taps task row i and answers the task editor with the result; returns the editor's intent. */
    private static Intent editTask(OrganizationTimeSheetActivity sheet, int i, Intent result) {
        row(sheet, i).performClick();
        return answer(sheet, result);
    }

    private static Intent answer(OrganizationTimeSheetActivity sheet, Intent result) {
        // Each call takes the next recorded startActivityForResult, so every tap must be answered
        // before the next one; the request code must be 1.
        IntentForResult editor = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(TaskDetailsActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1, editor.requestCode);
        // Delivers the fake editor result with RESULT_OK to the sheet's onActivityResult.
        shadowOf(sheet).receiveResult(editor.intent, Activity.RESULT_OK, result);
        return editor.intent;
    }

    private static View row(Activity a, int i) {
        return ((LinearLayout) a.findViewById(R.id.taskLayout)).getChildAt(i);
    }

    private static String rowText(Activity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String snackText(Activity a) {
        // Idling first lets a snackbar that was just posted attach; the lookup gives null when
        // none is shown.
        shadowOf(getMainLooper()).idle();
        View v = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}

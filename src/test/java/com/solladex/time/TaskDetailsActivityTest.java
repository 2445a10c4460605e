/*
 * Drives TaskDetailsActivity, the form that picks one time-sheet line from the organization's
 * catalogue, against the test backend. The project, activity, task, subtask and field spinners
 * cascade: each selection fills or disables the levels below, and picking a placeholder puts the
 * lists back to the level above. The hours and minutes spinners are limited by the "remainingTime"
 * extra, and the add button validates the choices in order before returning the line as result
 * extras. The helpers open the form, wait for the catalogue and read or select spinner items by
 * their trimmed text.
 */
package com.solladex.time;

import static com.solladex.time.EmployeeTimeSheetActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts a fresh backend and stores employee e2 of organization o1, whose
        // catalogue the form loads.
        Backend.restart();
        MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(
                "{\"_id\":\"e2\",\"type\":\"employee\",\"firstName\":\"John\",\"lastName\":\"Smith\","
                        + "\"email\":\"john@example.com\",\"organizationId\":\"o1\",\"language\":\"english\"}"));
    }

    @Test
    public void cascadeFromTheCatalogueWithRequiredCommentReturnsTheLine() {
        TaskDetailsActivity task = open(newLine("02h30"));
        assertEquals(Arrays.asList("Select a project", "Maple Street House", "Office"), items(task, R.id.projectNameSpinner));
        task.findViewById(R.id.addButtonTda).performClick();
        assertEquals("Please select a project", snackbar(task));
        // With clicked "false" the line is new, so delete refuses and the screen stays open.
        task.findViewById(R.id.delete).performClick(); // a line not added yet
        assertEquals("This task has not been added yet", snackbar(task));
        assertFalse(task.isFinishing());

        // Office alone asks for a description, while Maple Street House hides it until a task that
        // needs one is chosen.
        select(task, R.id.projectNameSpinner, "Office");
        assertEquals(View.VISIBLE, task.findViewById(R.id.descriptionLayout).getVisibility());
        select(task, R.id.projectNameSpinner, "Maple Street House");
        assertEquals(View.GONE, task.findViewById(R.id.descriptionLayout).getVisibility());
        assertEquals(Arrays.asList("Select an activity", "Electrical", "Framing"), items(task, R.id.activityNameSpinner));
        // The task spinner stays disabled until an activity is chosen.
        assertFalse(task.findViewById(R.id.taskNameSpinner).isEnabled());
        task.findViewById(R.id.addButtonTda).performClick();
        assertEquals("Please select an activity", snackbar(task));

        select(task, R.id.activityNameSpinner, "Framing");
        List<String> tasks = items(task, R.id.taskNameSpinner);
        assertEquals(Arrays.asList("Roof", "Walls"), tasks.subList(1, tasks.size()));
        List<String> fields = items(task, R.id.FieldNameSpinner);
        assertEquals(Arrays.asList("Ground floor", "Upper floor"), fields.subList(1, fields.size()));
        select(task, R.id.taskNameSpinner, "Roof");
        assertEquals(View.VISIBLE, task.findViewById(R.id.descriptionLayout).getVisibility());
        // Roof has no subtasks or fields, so both spinners are disabled once it is chosen.
        assertFalse(task.findViewById(R.id.subtaskNameSpinner).isEnabled());
        assertFalse(task.findViewById(R.id.FieldNameSpinner).isEnabled());
        task.findViewById(R.id.addButtonTda).performClick();
        assertEquals("Description required", snackbar(task));

        ((TextView) task.findViewById(R.id.description)).setText("Shingles");
        task.findViewById(R.id.addButtonTda).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        Intent line = shadowOf(task).getResultIntent();
        assertEquals("p1", line.getStringExtra("projectId"));
        assertEquals("a1", line.getStringExtra("activityId"));
        assertEquals("t2", line.getStringExtra("taskId"));
        // The returned task name keeps a trailing space that the items helper trims away when
        // reading spinners.
        assertEquals("Roof ", line.getStringExtra("taskName"));
        assertNull(line.getStringExtra("subTaskId"));
        assertEquals("Shingles", line.getStringExtra("comment"));
        // The time was never touched, so the line takes the preselected remaining time, 02h30, as
        // "02" and "30".
        assertEquals("02", line.getStringExtra("hours"));
        assertEquals("30", line.getStringExtra("minutes"));
        assertEquals("false", line.getStringExtra("delete"));
    }

    @Test
    public void placeholderPutsTheFieldsBackToTheLevelAbove() {
        TaskDetailsActivity task = open(newLine("02h30"));
        select(task, R.id.projectNameSpinner, "Maple Street House");
        select(task, R.id.activityNameSpinner, "Framing");
        select(task, R.id.taskNameSpinner, "Walls");
        select(task, R.id.subtaskNameSpinner, "Studs");
        assertEquals(Arrays.asList("Select a field", "North side"), items(task, R.id.FieldNameSpinner));
        // Going back to the task placeholder restores the activity's fields in place of Studs'
        // single field.
        select(task, R.id.taskNameSpinner, "Select a task");
        assertEquals(Arrays.asList("Select a field", "Ground floor", "Upper floor"), items(task, R.id.FieldNameSpinner));
        assertTrue(task.findViewById(R.id.FieldNameSpinner).isEnabled());
        select(task, R.id.FieldNameSpinner, "Upper floor");
        select(task, R.id.activityNameSpinner, "Select an activity");
        // Going back to the activity placeholder leaves only the field placeholder and disables
        // the spinner.
        assertEquals(Arrays.asList("Select a field"), items(task, R.id.FieldNameSpinner));
        assertFalse(task.findViewById(R.id.FieldNameSpinner).isEnabled());
    }

    @Test
    public void hoursAndMinutesAreCappedByTheRemainingTime() {
        TaskDetailsActivity task = open(newLine("02h30"));
        // With 02h30 remaining the hours run from 0 to 02 after the "HRS" label.
        assertEquals(Arrays.asList("HRS", "0", "01", "02"), items(task, R.id.Hours));
        assertEquals("30", selected(task, R.id.Minutes));
        // The minutes list holds the label plus 0 to 30, 31 values, because 2 hours leaves at most
        // 30 minutes.
        assertEquals(32, items(task, R.id.Minutes).size()); // label, 0 .. 30
        select(task, R.id.Hours, "01");
        // Below the maximum hour any minute fits, so the list is the label plus 0 to 59.
        assertEquals(61, items(task, R.id.Minutes).size()); // label, 0 .. 59
        select(task, R.id.Minutes, "45");
        // 45 minutes caps the hours at 01, since 02h45 would exceed 02h30; the 01 selection is
        // kept.
        assertEquals(Arrays.asList("HRS", "0", "01"), items(task, R.id.Hours));
        assertEquals("01", selected(task, R.id.Hours));

        // With 00h15 only 0 hours fits, and the minutes default to the full 15.
        TaskDetailsActivity quarter = open(newLine("00h15"));
        assertEquals(Arrays.asList("HRS", "0"), items(quarter, R.id.Hours));
        assertEquals("0", selected(quarter, R.id.Hours));
        assertEquals("15", selected(quarter, R.id.Minutes));
    }

    private static Intent newLine(String remaining) {
        // clicked "false" opens the form for a new line, and remainingTime sets the hours and
        // minutes caps.
        return new Intent(MyApplication.getInstance(), TaskDetailsActivity.class).putExtra("clicked", "false")
                .putExtra("remainingTime", remaining).putExtra("languagePreference", "en")
                .putExtra("parentActivity", "EmployeeTimeSheetActivity");
    }

    private static TaskDetailsActivity open(Intent intent) {
        TaskDetailsActivity task = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        // The catalogue loads asynchronously; more than one project item means it arrived beyond
        // the placeholder.
        Backend.await(() -> ((Spinner) task.findViewById(R.id.projectNameSpinner)).getCount() > 1);
        idle(100);
        return task;
    }

    /** Picks the item with this text, as a user would in the drop-down. */
    static void select(Activity activity, int spinner, String item) {
        Spinner s = activity.findViewById(spinner);
        // The message lists the spinner's items, and a disabled spinner also fails, since a user
        // could not pick from it.
        int i = items(activity, spinner).indexOf(item);
        assertTrue(item + " in " + items(activity, spinner), i >= 0 && s.isEnabled());
        s.setSelection(i);
        idle(100);
    }

    private static List<String> items(Activity activity, int spinner) {
        Spinner s = activity.findViewById(spinner);
        List<String> list = new ArrayList<>();
        // Items are trimmed, so padded catalogue names such as "Roof " compare as plain text.
        for (int i = 0; i < s.getCount(); i++) list.add(s.getItemAtPosition(i).toString().trim());
        return list;
    }

    static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString().trim();
    }

    private static String snackbar(Activity activity) {
        // Waits 100 ms first so a snackbar shown by the last click is on screen before its text is
        // read.
        idle(100);
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text.getText().toString();
    }
}

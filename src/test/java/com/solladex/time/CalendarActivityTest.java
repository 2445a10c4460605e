/*
 * Robolectric tests of CalendarActivity against the stub backend. Each test first restarts the
 * server and stores a logged-in employee with credentials. One test checks that the French menu
 * item starts a French copy of the screen and saves "fr" as the language. The other checks that
 * the clock stops updating once the activity is destroyed.
 */
package com.solladex.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CalendarView;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.restart();
        // Stores employee e2 of organization o1 with language english, so the first screen shows
        // English strings.
        MyApplication.getInstance().getPrefManager().storeEmployee(new Employee(
                "{\"_id\":\"e2\",\"type\":\"employee\",\"firstName\":\"John\",\"lastName\":\"Smith\","
                        + "\"email\":\"john@example.com\",\"organizationId\":\"o1\",\"language\":\"english\"}"));
        // commit writes synchronously, so the credentials are stored before setup builds the
        // activity.
        MyApplication.getInstance().getSharedPreferences("employeeCredentials", 0).edit()
                .putString("userCredentials", "{\"email\":\"john@example.com\",\"password\":\"john123\"}").commit();
    }

    @Test
    public void francaisRestartsTheCalendarInFrench() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertNotNull((CalendarView) calendar.findViewById(R.id.calendarview));
        // The latest dialog is the progress dialog shown at startup, and its message view holds
        // the English text.
        assertEquals("Refreshing data...", dialogMessage());

        shadowOf(calendar).clickMenuItem(R.id.francais);
        // The menu item starts a new CalendarActivity intent. Robolectric only records that
        // intent, so the test builds the next activity from it itself.
        Intent restart = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(CalendarActivity.class, restart).setup();
        assertEquals("Actualisation des données...", dialogMessage());
        assertEquals("fr", MyApplication.getInstance().getPrefManager().getLanguage());
    }

    @Test
    public void clockStopsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        TextView time = calendar.get().findViewById(R.id.time);
        // Destroying the activity is expected to interrupt its clock thread.
        calendar.pause().stop().destroy();
        // Waiting and then idling lets any tick posted before the thread stopped run first, so
        // clearing the text afterwards is not undone by a stale update.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        time.setText("");
        // The test expects no clock update in the next 1.5 s, so the text must still be empty
        // after the looper is idled.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", time.getText().toString());
    }

    /**
     * Reads the message view of the most recently shown dialog, which in these tests is the
     * progress dialog.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }
}

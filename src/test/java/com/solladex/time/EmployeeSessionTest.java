/*
 * Drives the launcher, login form, calendar, logout menu and password reset screen against the
 * test backend, which is restarted before each test. It checks what each screen writes to the
 * preference manager and shared preferences, and which activity it starts next. Most tests skip
 * the form and seed a session through logInJohn. They then build an activity, poll with
 * Backend.await while server work completes in the background, and read the intents the
 * application recorded. The helpers reach snackbars and calendar month pages by walking the view
 * tree, not by id. Each nextStarted call consumes one recorded start.
 */
package com.solladex.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.Employee;
import com.solladex.time.DataModels.LogDetails;
import com.solladex.time.DataModels.OrganizationEmployee;
import com.solladex.time.DataModels.TimeSheetDetails;
import com.solladex.time.helper.MyPreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Launch routing, employee login, the calendar, logout and the password reset link (J1, J2, J12, J15, J16). */
@RunWith(RobolectricTestRunner.class)
public class EmployeeSessionTest {

    /**
     * Session record for employee e2. The id e2 also names the shared-preferences file that caches
     * this employee's days. The organizationId o1 matches the organization stored in
     * launcherRoutesByStoredState.
     */
    private static final String JOHN = "{\"_id\":\"e2\",\"type\":\"employee\",\"firstName\":\"John\",\"lastName\":\"Smith\","
            + "\"email\":\"john@example.com\",\"organizationId\":\"o1\",\"language\":\"english\"}";

    private MyPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        // Restarting first gives each test the backend's seed data, so a day posted or a password
        // changed in one test is not seen by the next.
        Backend.restart();
        prefs = MyApplication.getInstance().getPrefManager();
    }

    /**
     * Each routeFromLauncher call builds a new LoginActivity, so the route follows whatever is
     * stored at that moment. With no session the form stays, and an employee session goes to the
     * calendar. An organization session goes to mode choice until the Mode preferences hold TS or
     * PC.
     */
    @Test
    public void launcherRoutesByStoredState() {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(form.findViewById(R.id.loginButton).isShown());
        assertNull(nextStarted());

        logInJohn("john123");
        assertEquals(CalendarActivity.class.getName(), routeFromLauncher());
        // The organization session is added on top of the employee one and wins the routing.
        prefs.storeOrganizationEmployee(new OrganizationEmployee("{\"_id\":\"o1\",\"type\":\"organization\"}"));
        assertEquals(ModeActivity.class.getName(), routeFromLauncher());
        // commit writes synchronously, so the value is in place before the next launcher reads it.
        app().getSharedPreferences("Mode", 0).edit().putString("mode", "TS").commit();
        assertEquals(ValidationTSmodeActivity.class.getName(), routeFromLauncher());
        app().getSharedPreferences("Mode", 0).edit().putString("mode", "PC").commit();
        assertEquals(ValidationPCmodeActivity.class.getName(), routeFromLauncher());
    }

    /**
     * Follows the form's checks in order. A missing password is caught without asking the server.
     * A wrong one is refused and stores no session. The right one stores the employee and the
     * typed credentials, then opens the calendar.
     */
    @Test
    public void employeeLogsInFromTheForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginId, "john@example.com");
        login.findViewById(R.id.loginButton).performClick();
        awaitSnackbar(login, R.string.passwordrequired);

        type(login, R.id.loginPassword, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        awaitSnackbar(login, R.string.loginfailed);
        assertNull(prefs.getEmployee());

        type(login, R.id.loginPassword, "john123");
        login.findViewById(R.id.loginButton).performClick();
        // Login completes in the background, so the test polls for the stored employee instead of
        // asserting right after the click.
        Backend.await(() -> prefs.getEmployee() != null);
        assertEquals("e2", new JSONObject(prefs.getEmployee().getEmployeeInfo()).getString("_id"));
        JSONObject credentials = new JSONObject(app().getSharedPreferences("employeeCredentials", 0).getString("userCredentials", "{}"));
        assertEquals("john@example.com", credentials.getString("email"));
        assertEquals("john123", credentials.getString("password"));
        assertEquals(CalendarActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void calendarRefreshStoresTheServerDataAndTodayOpensTheSheet() throws Exception {
        // A day John saved earlier, held by the server.
        post("/api/timetable", "{\"employeeId\":\"e2\",\"date\":\"2024-01-15\",\"type\":\"work\",\"startHour\":800,"
                + "\"endHour\":1630,\"lunchHours\":0,\"lunchMinutes\":30,\"breakAm\":15,\"breakPm\":15,\"breakNight\":0,"
                + "\"punchCount\":0,\"timeTableDetails\":[{\"projectId\":\"p1\",\"activityId\":\"a1\",\"hours\":7,"
                + "\"minutes\":30,\"type\":\"field\",\"fieldId\":\"f1\"}]}");
        // Once the calendar's refresh has stored task details, the log rules and time-sheet
        // configuration from the same chain are stored too.
        logInJohn("john123");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.await(() -> prefs.getTaskDetails() != null);

        assertFalse(prefs.getLogDetails().isCurrentDayOnlyLog());
        assertFalse(prefs.getLogDetails().isCurrentDayOnlyUpdate());
        TimeSheetDetails sheet = prefs.getTimeSheetDetails();
        // The configuration is compared as one space-joined string, so a failure shows every field
        // at once. Start and end keep their four-digit form (0800, 1630), lunch reads 00:30, and
        // both break-before values read 3:0.
        assertEquals("0800 1630 00:30 15 15 0 3:0 3:0 true false", sheet.getStartTime() + " " + sheet.getEndTime() + " "
                + sheet.getLunchDuration() + " " + sheet.getBreakAMduration() + " " + sheet.getBreakPMduration() + " "
                + sheet.getBreakNightDuration() + " " + sheet.getBreakAmBeforeTimeAndMinutes() + " "
                + sheet.getBreakPmBeforeTimeAndMinutes() + " " + sheet.isBreakPmPaid() + " " + sheet.isBreakNightPaid());
        assertEquals("Maple Street House", new JSONObject(prefs.getTaskDetails().getTaskdetails())
                .getJSONArray("projects").getJSONObject(0).getString("name"));
        // Days are cached in the file named after the employee id, keyed by yyyy-MM-dd. The cached
        // line carries the project, activity and field names resolved from the ids p1, a1 and f1
        // that the server held.
        JSONObject day = new JSONObject(app().getSharedPreferences("e2", 0).getString("2024-01-15", "{}"));
        assertEquals(800, day.getInt("startHour"));
        JSONObject line = day.getJSONArray("timeTableDetails").getJSONObject(0);
        assertEquals("Maple Street House Framing Ground floor 7:30", line.getString("projectName") + " "
                + line.getString("activityName") + " " + line.getString("fieldName") + " " + line.getInt("hours") + ":" + line.getInt("minutes"));

        // Page 0 is the month on screen, so tapping today's day number there opens today's sheet.
        // All three flag extras travel as the strings "true" and "false".
        tapDay(calendar, 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Intent sheetIntent = nextStarted();
        assertEquals(EmployeeTimeSheetActivity.class.getName(), sheetIntent.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sheetIntent.getStringExtra("Date"));
        assertEquals("true", sheetIntent.getStringExtra("currentDay"));
        assertEquals("false", sheetIntent.getStringExtra("currentDayOnlyLog"));
        assertEquals("false", sheetIntent.getStringExtra("currentDayOnlyUpdate"));
    }

    @Test
    public void pickedDatesFollowTheStoredRules() {
        // Offline, the calendar keeps the rules stored by the last refresh.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logInJohn("john123");
        // With these stored rules, both the first of next month and the first of last month are
        // refused with their snackbars, and nothing starts.
        prefs.storeLogDetails(new LogDetails(true, true));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        tapDay(calendar, 1, 1);
        awaitSnackbar(calendar, R.string.futuredate);
        tapDay(calendar, -1, 1);
        awaitSnackbar(calendar, R.string.pastdate);
        assertNull(nextStarted());

        // Past days may only be updated: a day with a stored sheet opens, an empty one is refused.
        prefs.storeLogDetails(new LogDetails(true, false));
        // Builds the first of the month before the current one, formatted yyyy-MM-dd to match the
        // cache keys. Only that date gets a cache entry, so the second of that month has none.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, -1);
        String stored = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
        app().getSharedPreferences("e2", 0).edit().putString(stored, "{}").commit();
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        tapDay(calendar, -1, 2);
        awaitSnackbar(calendar, R.string.pastdate);
        tapDay(calendar, -1, 1);
        Intent sheetIntent = nextStarted();
        assertEquals(stored, sheetIntent.getStringExtra("Date"));
        assertEquals("false", sheetIntent.getStringExtra("currentDay"));

        // A tap is judged against the day it is made on, also once the local date has moved on
        // under the open screen (here by a time zone change).
        TimeZone zone = TimeZone.getDefault();
        try {
            // Etc zone signs are inverted: the calendar is built at UTC-12 and tapped at UTC+14.
            // That 26-hour jump always moves the local date forward by at least one day between
            // building and tapping.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            Calendar shown = Calendar.getInstance();
            calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            Calendar today = Calendar.getInstance();
            // The page offset is the month difference between the date the calendar was built on
            // and the new today. The same month gives 0. December to January gives 1 * 12 + 0 - 11
            // = 1.
            tapDay(calendar, (today.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12
                    + today.get(Calendar.MONTH) - shown.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            sheetIntent = nextStarted();
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), sheetIntent.getStringExtra("Date"));
            assertEquals("true", sheetIntent.getStringExtra("currentDay"));
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails,
            // keeping later tests on the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() {
        logInJohn("john123");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.await(() -> prefs.getTaskDetails() != null);
        // A cached day is added so the logout can be seen emptying the employee's day file as
        // well.
        app().getSharedPreferences("e2", 0).edit().putString("2024-01-15", "{}").commit();

        shadowOf(calendar).clickMenuItem(R.id.logout);
        // Three seconds of main-looper idle run the work the logout posted before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(calendar.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking tests FLAG_ACTIVITY_CLEAR_TASK alone, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(prefs.getEmployee());
        assertNull(prefs.getLogDetails());
        assertNull(prefs.getTimeSheetDetails());
        assertNull(prefs.getTaskDetails());
        assertTrue(app().getSharedPreferences("e2", 0).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("employeeCredentials", 0).getAll().isEmpty());
        // The launcher now shows the form.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void refusedReloginLogsOut() {
        // The stored password differs from the one the server knows, so the calendar's login with
        // the saved credentials is refused. The refusal must clear the session and credentials and
        // send the user back to the login screen.
        logInJohn("changed-elsewhere");
        Robolectric.buildActivity(CalendarActivity.class).setup();
        Backend.await(() -> prefs.getEmployee() == null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app().getSharedPreferences("employeeCredentials", 0).getAll().isEmpty());
    }

    /**
     * An unknown token is refused only after both fields match and the server is asked. For the
     * known token, an empty password is reported on the field, a mismatch by snackbar, and a match
     * closes the screen. The new password then logs in through the form.
     */
    @Test
    public void resetLinkSetsANewPassword() {
        UpdatePasswordActivity unknown = openResetLink("expired-token");
        type(unknown, R.id.NewPasswordUP, "john456");
        type(unknown, R.id.confirmPasswordUP, "john456");
        unknown.findViewById(R.id.saveButtonUP).performClick();
        awaitSnackbar(unknown, R.string.usernotfound);

        UpdatePasswordActivity reset = openResetLink("reset-john-42");
        reset.findViewById(R.id.saveButtonUP).performClick();
        // An empty password is reported as the EditText error, not a snackbar, so it is read from
        // the field.
        assertEquals("Password required", ((EditText) reset.findViewById(R.id.NewPasswordUP)).getError().toString());
        type(reset, R.id.NewPasswordUP, "john456");
        type(reset, R.id.confirmPasswordUP, "john457");
        reset.findViewById(R.id.saveButtonUP).performClick();
        awaitSnackbar(reset, R.string.passwordmismatch);
        type(reset, R.id.confirmPasswordUP, "john456");
        reset.findViewById(R.id.saveButtonUP).performClick();
        Backend.await(reset::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginId, "john@example.com");
        type(login, R.id.loginPassword, "john456");
        login.findViewById(R.id.loginButton).performClick();
        Backend.await(() -> prefs.getEmployee() != null);
        assertEquals(CalendarActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetScreenWithoutATokenShowsTheRefusal() {
        // Both an intent with no data and a link without a token query parameter must get through
        // validation and be refused with the user-not-found snackbar.
        Intent noToken = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.punchtime.example/reset-password"));
        for (Intent link : new Intent[]{new Intent(), noToken}) {
            UpdatePasswordActivity reset = Robolectric.buildActivity(UpdatePasswordActivity.class, link).setup().get();
            type(reset, R.id.NewPasswordUP, "john456");
            type(reset, R.id.confirmPasswordUP, "john456");
            reset.findViewById(R.id.saveButtonUP).performClick();
            awaitSnackbar(reset, R.string.usernotfound);
        }
    }

    @Test
    public void resetKeepsCharactersBeyondLatin1() throws Exception {
        // The euro sign lies outside Latin-1, so the reset keeps it only if it is sent as UTF-8.
        // The closing login post asserts status 200, which proves the server stored the password
        // with the character intact.
        UpdatePasswordActivity reset = openResetLink("reset-john-42");
        type(reset, R.id.NewPasswordUP, "john€456");
        type(reset, R.id.confirmPasswordUP, "john€456");
        reset.findViewById(R.id.saveButtonUP).performClick();
        Backend.await(reset::isFinishing);
        post("/api/mobile/login", "{\"email\":\"john@example.com\",\"password\":\"john€456\"}");
    }

    private static UpdatePasswordActivity openResetLink(String token) {
        // The token travels as the token query parameter of a VIEW intent, the way an opened link
        // delivers it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.punchtime.example/reset-password?token=" + token));
        return Robolectric.buildActivity(UpdatePasswordActivity.class, link).setup().get();
    }

    /** The session LoginActivity leaves after an employee login. */
    private void logInJohn(String password) {
        prefs.storeEmployee(new Employee(JOHN));
        // Writing the credentials directly lets a test choose a password the server will refuse.
        // The password is spliced into the JSON text unescaped, so callers pass plain values.
        app().getSharedPreferences("employeeCredentials", 0).edit()
                .putString("userCredentials", "{\"email\":\"john@example.com\",\"password\":\"" + password + "\"}").commit();
    }

    private static String routeFromLauncher() {
        // LoginActivity picks its route during setup. If it starts nothing, nextStarted returns
        // null and getComponent throws.
        Robolectric.buildActivity(LoginActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() {
        // Removes and returns one recorded start from the application shadow, or null when none is
        // pending, so no start is seen twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the newest snackbar on the activity shows the string, then lets it time out: a
     * snackbar shown while another is current is only weakly queued and may be lost.
     */
    private static void awaitSnackbar(Activity activity, int string) {
        // The loop below rebuilds the shown list on every poll, so the error message lists only
        // the last poll's texts.
        String expected = activity.getString(string);
        List<String> shown = new ArrayList<>();
        try {
            Backend.await(() -> {
                List<View> texts = new ArrayList<>();
                // Snackbar texts are found by the snackbar_text id anywhere under the decor view.
                // Only the last one in tree order counts as the newest.
                collect(activity.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_text, texts);
                shown.clear();
                texts.forEach(t -> shown.add(((TextView) t).getText().toString()));
                return !shown.isEmpty() && expected.equals(shown.get(shown.size() - 1));
            });
        } catch (AssertionError e) {
            // The rethrown error names the expected text, what did show and the activity, keeping
            // the original error as its cause.
            throw new AssertionError("no snackbar \"" + expected + "\"; shown: " + shown + ", activity " + activity.getLocalClassName(), e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps a day on the month page before (-1), at (0) or after (1) the month the calendar shows. */
    private static void tapDay(Activity activity, int page, int day) {
        List<View> months = new ArrayList<>();
        // The calendar view holds three month views side by side. Sorting by left edge orders them
        // previous, shown, next, so 1 + page indexes the wanted one.
        collect(activity.findViewById(R.id.calendarview), v -> v.getClass().getSimpleName().equals("SimpleMonthView"), months);
        assertEquals(3, months.size());
        months.sort(Comparator.comparingInt(View::getLeft));
        View month = months.get(1 + page);
        Rect cell = new Rect();
        // The month view's accessibility provider uses the day number as the virtual view id, so
        // its bounds give the cell to touch.
        month.getAccessibilityNodeProvider().createAccessibilityNodeInfo(day).getBoundsInParent(cell);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and instant form the tap the month view takes as a
        // day click.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
    }

    /**
     * Depth-first, pre-order walk: a matching view is added before its children, so found keeps
     * tree order.
     */
    private static void collect(View view, java.util.function.Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    private static void post(String path, String body) throws Exception {
        // BASE_URL is a system property holding the test server's root. The body goes out as
        // UTF-8, and any status other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("BASE_URL") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}

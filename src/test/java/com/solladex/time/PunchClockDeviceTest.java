/*
 * Drives the organization's shared punch-clock flow under Robolectric against the test backend:
 * organization login and mode choice, PIN punches that open the result screen for a result, that
 * screen's time, rows and total, round-time settings fetched by RoundTimeService, and the menu's
 * logout and language switch. Most tests first call organizationLoggedIn to write the preferences
 * a real organization login writes, then build activities straight from intents. Expected times
 * are read from the server reply in the intent's "response" extra rather than from a fixed clock.
 * The helpers hm, row and assertRows turn hhmm integers and list rows into strings that can be
 * compared.
 */
package com.solladex.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solladex.time.App.MyApplication;
import com.solladex.time.DataModels.OrganizationEmployee;
import com.solladex.time.helper.MyPreferenceManager;
import com.solladex.time.helper.RoundTimeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** The organization's shared device: login, mode, PIN punches, result screen, round time, logout. */
@RunWith(RobolectricTestRunner.class)
public class PunchClockDeviceTest {

    /**
     * Default zone saved by setUp so tearDown can put it back; the shift is JVM-wide and would
     * leak into later tests.
     */
    private TimeZone zone;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Backend.restart runs before the application instance is fetched, so each test begins
        // with its own backend.
        Backend.restart();
        app = MyApplication.getInstance();
        // The server stamps punches with its local clock: keep that clock near noon, away from the
        // day's end (a punch-out after midnight would open a new day).
        zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time lands in the noon hour. At
        // 15:40 UTC the offset is -3 and local time is 12:40; at 00:10 UTC it is +12. The offset
        // stays between -11 and +12, inside ZoneOffset's allowed range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
    }

    @After
    public void tearDown() {
        // Restores the zone saved in setUp so the shifted clock does not reach other test classes.
        TimeZone.setDefault(zone);
    }

    @Test
    public void organizationLoginThenPunchClockMode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.organizationLogin).performClick();
        setText(login, R.id.loginId, "DEMO01");
        setText(login, R.id.loginPassword, "wrong-key");
        login.findViewById(R.id.loginButton).performClick();
        Backend.await(() -> "Login failed, check your information".equals(snackbar(login)));
        assertNull(prefs().getOrganizationEmployee());

        setText(login, R.id.loginPassword, "demo-key");
        login.findViewById(R.id.loginButton).performClick();
        // A successful login finishes LoginActivity, so waiting on isFinishing means the reply was
        // handled before the started intent is read.
        Backend.await(login::isFinishing);
        Intent mode = shadowOf(login).getNextStartedActivity();
        assertEquals(ModeActivity.class.getName(), mode.getComponent().getClassName());
        assertEquals("o1", new JSONObject(prefs().getOrganizationEmployee().getOrganizationInfo()).getString("_id"));
        // The typed code and key are kept as JSON in the "organizationCredentials" preferences;
        // the logout dialog test later checks its input against the same entry.
        JSONObject credentials = new JSONObject(app.getSharedPreferences("organizationCredentials", 0).getString("userCredentials", null));
        assertEquals("DEMO01", credentials.getString("code"));
        assertEquals("demo-key", credentials.getString("key"));

        // Built from the intent LoginActivity started, so ModeActivity sees what a real launch
        // would pass.
        ModeActivity modes = Robolectric.buildActivity(ModeActivity.class, mode).setup().get();
        modes.findViewById(R.id.punchClockMode).performClick();
        // The chosen mode is written to the "Mode" preferences as "PC" (or "TS" below), and the
        // matching validation screen is started.
        assertEquals("PC", app.getSharedPreferences("Mode", 0).getString("mode", null));
        assertEquals(ValidationPCmodeActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());

        // A fresh ModeActivity is built for the second button, because the first one's
        // started-activity queue was already consumed.
        modes = Robolectric.buildActivity(ModeActivity.class).setup().get();
        modes.findViewById(R.id.timeSheetMode).performClick();
        assertEquals("TS", app.getSharedPreferences("Mode", 0).getString("mode", null));
        assertEquals(ValidationTSmodeActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinPunchesInAndOutAndTheResultScreenShowsTheDay() throws Exception {
        organizationLoggedIn();
        ValidationPCmodeActivity pins = Robolectric.buildActivity(ValidationPCmodeActivity.class).setup().get();

        // Punch in, no round-time settings on the device: the clock time.
        Intent in = punch(pins, "1111");
        // The name extra comes from the employee matched by PIN 1111.
        assertEquals("Marie Tremblay", in.getStringExtra("name"));
        // The default true makes the check fail if the extra is missing; no round-time details are
        // stored yet, so it must be false.
        assertFalse(in.getBooleanExtra("hasRoundCofigurations", true));
        JSONObject reply = new JSONObject(in.getStringExtra("response"));
        assertEquals("Start Time", reply.getString("message"));
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, in).setup().get();
        assertEquals("Marie Tremblay", text(screen, R.id.employeeName));
        // actualTime is an hhmm integer, so 845 shows as "08H45".
        assertEquals(hm(reply.getInt("actualTime")), text(screen, R.id.time));
        assertEquals("Time recorded", text(screen, R.id.timeDescription));
        assertRows(screen, reply.getJSONArray("detail"));
        // The only punch is still open, so nothing counts toward the total.
        assertEquals("Total = 00H00", text(screen, R.id.totalTime));

        // Five seconds of main-looper time is enough for the result screen to close itself with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Handing the result back to the PIN screen must clear the PIN field for the next
        // employee.
        shadowOf(pins).receiveResult(in, Activity.RESULT_OK, new Intent());
        assertEquals("", text(pins, R.id.pinEditText));

        // Punch out with round-time settings stored: the rounded out time closes the punch.
        prefs().storeRoundTimeDetails("{\"organizationId\":\"o1\",\"punchInRound\":15,\"punchOutRound\":15}");
        Intent out = punch(pins, "1111");
        // Round-time details are now stored, so the flag flips to true and the screen shows
        // rounded times instead of actualTime.
        assertTrue(out.getBooleanExtra("hasRoundCofigurations", false));
        reply = new JSONObject(out.getStringExtra("response"));
        assertEquals("End Time", reply.getString("message"));
        screen = Robolectric.buildActivity(PunchClockActivity.class, out).setup().get();
        // On a punch-out the shown time is punchOutRounded, not the clock time.
        assertEquals(hm(reply.getInt("punchOutRounded")), text(screen, R.id.time));
        assertEquals("Out time recorded", text(screen, R.id.timeDescription));
        JSONArray day = reply.getJSONArray("detail");
        // The punch opened earlier is now closed, so the day still has one row.
        assertEquals(1, day.length());
        assertRows(screen, day);
        JSONObject closed = day.getJSONObject(0);
        // The closed punch's hours and minutes give the total, e.g. hours 0 and minutes 15 give
        // "00H15".
        String total = String.format("%02dH%02d", closed.getInt("hours"), closed.getInt("minutes"));
        assertEquals("Total = " + total, text(screen, R.id.totalTime));

        // The next punch opens a second one, shown with the rounded in time.
        Intent again = punch(pins, "1111");
        reply = new JSONObject(again.getStringExtra("response"));
        screen = Robolectric.buildActivity(PunchClockActivity.class, again).setup().get();
        assertEquals(hm(reply.getInt("punchInRounded")), text(screen, R.id.time));
        assertEquals("In time recorded", text(screen, R.id.timeDescription));
        // Both punches are listed, and the open second one adds nothing, so the total equals the
        // first punch's.
        assertEquals(2, reply.getJSONArray("detail").length());
        assertRows(screen, reply.getJSONArray("detail"));
        assertEquals("Total = " + total, text(screen, R.id.totalTime));
    }

    @Test
    public void emptyOrUnknownPinShowsAMessage() throws Exception {
        organizationLoggedIn();
        ValidationPCmodeActivity pins = Robolectric.buildActivity(ValidationPCmodeActivity.class).setup().get();
        EditText pin = pins.findViewById(R.id.pinEditText);
        // The done action on an empty field triggers validation without a server call, which shows
        // "PIN required".
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.await(() -> "PIN required".equals(snackbar(pins)));
        // It times out first: a snackbar shown while another is current is only weakly queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pin.setText("9999");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.await(() -> "Unknown PIN".equals(snackbar(pins)));
        assertNull(shadowOf(pins).getNextStartedActivityForResult());
    }

    @Test
    public void resultScreenFormatsTimesAfterMidnight() throws Exception {
        // A reply built by hand with actualTime 5: hm gives 5/100 = 0 hours and 5%100 = 5 minutes,
        // so "00H05"; the row's 30 and 45 become 00H30 and 00H45.
        Intent intent = new Intent(app, PunchClockActivity.class).putExtra("name", "Night Shift")
                .putExtra("response", "{\"code\":200,\"message\":\"End Time\",\"actualTime\":5,\"detail\":["
                        + "{\"punchClockDetail\":{\"startTime\":30,\"endTime\":45},\"hours\":0,\"minutes\":15}]}");
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, intent).setup().get();
        assertEquals("00H05", text(screen, R.id.time));
        assertEquals("#1|Start time: 00H30|End time: 00H45|Duration: 00H15", row(screen, 0));
        assertEquals("Total = 00H15", text(screen, R.id.totalTime));
    }

    @Test
    public void aRecycledRowOfAnOpenPunchShowsNoEndTime() throws Exception {
        Intent intent = new Intent(app, PunchClockActivity.class).putExtra("name", "Marie Tremblay")
                .putExtra("response", "{\"code\":200,\"message\":\"Start Time\",\"actualTime\":1300,\"detail\":["
                        + "{\"punchClockDetail\":{\"startTime\":800,\"endTime\":1200},\"hours\":4,\"minutes\":0},"
                        + "{\"punchClockDetail\":{\"startTime\":1300,\"endTime\":null}}]}");
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.punchClockListView);
        // Row 1 is drawn into the view made for row 0, a closed punch, so the adapter must reset
        // the end radio rather than keep its old state.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        RadioButton end = row.findViewById(R.id.end_time_radio);
        // An open punch's end radio is unchecked, enabled and blank, and its duration reads "In
        // progress".
        assertFalse(end.isChecked());
        assertTrue(end.isEnabled());
        assertEquals("", end.getText().toString());
        assertEquals("Duration: In progress", text(row, R.id.duration_punch));
    }

    @Test
    public void aReplyWithoutPunchesShowsTheTimeAndNoRows() throws Exception {
        // The reply has no "detail" key: the time is still shown, the list is empty and the total
        // stays at zero.
        Intent intent = new Intent(app, PunchClockActivity.class).putExtra("name", "Marie Tremblay")
                .putExtra("response", "{\"code\":200,\"message\":\"Start Time\",\"actualTime\":845}");
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, intent).setup().get();
        assertEquals("08H45", text(screen, R.id.time));
        assertEquals(0, ((ListView) screen.findViewById(R.id.punchClockListView)).getAdapter().getCount());
        assertEquals("Total = 00H00", text(screen, R.id.totalTime));
    }

    @Test
    public void roundTimeSettingsComeFromTheServer() throws Exception {
        organizationLoggedIn();
        // The controller is kept so the screen can be paused and resumed, which makes it read the
        // stored settings again.
        ActivityController<ValidationPCmodeActivity> controller = Robolectric.buildActivity(ValidationPCmodeActivity.class).setup();
        ValidationPCmodeActivity pins = controller.get();
        // Before the service has run no settings are stored, so both round-time rows are hidden.
        assertEquals(View.GONE, pins.findViewById(R.id.roundIn).getVisibility());
        assertEquals(View.GONE, pins.findViewById(R.id.roundOut).getVisibility());

        // The screen's broadcast reached the receiver, which started the service.
        Intent service = shadowOf(pins.getApplication()).getNextStartedService();
        assertEquals(RoundTimeService.class.getName(), service.getComponent().getClassName());
        // The service is built with the intent the screen's broadcast produced; the start ids 1
        // and 2 only tell the two runs apart.
        Robolectric.buildService(RoundTimeService.class, service).create().startCommand(0, 1);
        // The service's server reply arrives asynchronously, so the test waits until the
        // preferences hold round-time details.
        Backend.await(() -> prefs().getRoundTimeDetails() != null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, pins.findViewById(R.id.roundIn).getVisibility());
        // The stored settings of 15 minutes for in and out are shown as "15 min".
        assertEquals("15 min", text(pins, R.id.in));
        assertEquals("15 min", text(pins, R.id.out));

        // An organization without settings: the stored ones are cleared and the screen hides them.
        prefs().storeOrganizationEmployee(new OrganizationEmployee("{\"_id\":\"o2\",\"type\":\"organization\"}"));
        Robolectric.buildService(RoundTimeService.class, service).create().startCommand(0, 2);
        Backend.await(() -> prefs().getRoundTimeDetails() == null);
        controller.pause().resume();
        assertEquals(View.GONE, pins.findViewById(R.id.roundIn).getVisibility());
        assertEquals(View.GONE, pins.findViewById(R.id.roundOut).getVisibility());
    }

    @Test
    public void menuLogoutLeavesPunchClockMode() throws Exception {
        organizationLoggedIn();
        // Punch-clock mode is stored by hand so the logout can be seen clearing it.
        app.getSharedPreferences("Mode", 0).edit().putString("mode", "PC").commit();
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, new Intent(app, PunchClockActivity.class)).setup().get();

        // Logout from the menu opens a dialog asking for the organization code and key.
        shadowOf(screen).clickMenuItem(R.id.logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.orgCode)).setText("DEMO01");
        ((EditText) dialog.findViewById(R.id.orgkey)).setText("other-key");
        // A key that differs from the stored credentials shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.donButtonDialog).performClick();
        assertEquals("You are not logged in with this account", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.orgCode)).setText("demo01");
        ((EditText) dialog.findViewById(R.id.orgkey)).setText("demo-key");
        dialog.findViewById(R.id.donButtonDialog).performClick();
        // Two seconds of looper time let the logout complete before its results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Logout removes the stored mode and sends the device back to ModeActivity.
        assertNull(app.getSharedPreferences("Mode", 0).getString("mode", null));
        assertEquals(ModeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void francaisRestartsTheResultScreenInFrench() throws Exception {
        Intent intent = new Intent(app, PunchClockActivity.class).putExtra("name", "Marie Tremblay")
                .putExtra("response", "{\"code\":200,\"message\":\"Start Time\",\"actualTime\":845,\"detail\":[]}");
        PunchClockActivity screen = Robolectric.buildActivity(PunchClockActivity.class, intent).setup().get();
        // The "francais" menu item restarts this screen with an intent; building from that intent
        // shows the French strings.
        shadowOf(screen).clickMenuItem(R.id.francais);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(PunchClockActivity.class.getName(), restart.getComponent().getClassName());
        screen = Robolectric.buildActivity(PunchClockActivity.class, restart).setup().get();
        assertEquals("Heure enregistrée", text(screen, R.id.timeDescription));
        assertEquals("08H45", text(screen, R.id.time));
        // The choice persists as "fr" in the preference manager, which is what makes the rebuilt
        // screen French.
        assertEquals("fr", prefs().getLanguage());
    }

    // --- helpers

    /** What LoginActivity stores after an organization login. */
    private void organizationLoggedIn() throws Exception {
        // Writes the organization and its credentials as an organization login would, so tests can
        // start past LoginActivity.
        prefs().storeOrganizationEmployee(new OrganizationEmployee(
                "{\"_id\":\"o1\",\"type\":\"organization\",\"name\":\"Demo Builders\",\"code\":\"DEMO01\"}"));
        app.getSharedPreferences("organizationCredentials", 0).edit()
                .putString("userCredentials", "{\"code\":\"DEMO01\",\"key\":\"demo-key\"}").commit();
    }

    /** Types the PIN, sends it with the done action and returns the intent of the result screen. */
    private static Intent punch(ValidationPCmodeActivity pins, String pin) {
        EditText field = pins.findViewById(R.id.pinEditText);
        field.setText(pin);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // peek waits without consuming the started intent; get then removes it so the next punch
        // waits for a new one.
        Backend.await(() -> shadowOf(pins).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(pins).getNextStartedActivityForResult();
        // Every accepted PIN must open PunchClockActivity for a result.
        assertEquals(PunchClockActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Each row shows its punch: number, start, end and duration (in progress while open). */
    private static void assertRows(PunchClockActivity screen, JSONArray detail) throws Exception {
        ListView list = screen.findViewById(R.id.punchClockListView);
        // The row count must match the reply's detail entries one for one.
        assertEquals(detail.length(), list.getAdapter().getCount());
        for (int i = 0; i < detail.length(); i++) {
            JSONObject punch = detail.getJSONObject(i);
            JSONObject times = punch.getJSONObject("punchClockDetail");
            // Rows are numbered from 1, and times are formatted with hm as on screen.
            String expected = "#" + (i + 1) + "|Start time: " + hm(times.getInt("startTime")) + "|";
            // An open punch (endTime null) leaves the end column empty and shows "In progress".
            expected += times.isNull("endTime") ? "|Duration: In progress"
                    : "End time: " + hm(times.getInt("endTime")) + "|Duration: "
                    + String.format("%02dH%02d", punch.getInt("hours"), punch.getInt("minutes"));
            assertEquals(expected, row(screen, i));
        }
    }

    private static String row(PunchClockActivity screen, int i) {
        ListView list = screen.findViewById(R.id.punchClockListView);
        // A null convertView forces a freshly inflated row, unlike the recycling case tested
        // above.
        View row = list.getAdapter().getView(i, null, list);
        RadioButton end = row.findViewById(R.id.end_time_radio);
        // The end radio's text counts only when it is checked, so an open punch gives an empty
        // column.
        return text(row, R.id.punchNumber) + "|" + text(row, R.id.start_time_radio) + "|"
                + (end.isChecked() ? end.getText() : "") + "|" + text(row, R.id.duration_punch);
    }

    /**
     * Splits an hhmm integer into hours and minutes: 1330 gives "13H30", 45 gives "00H45".
     */
    private static String hm(int hhmm) {
        return String.format("%02dH%02d", hhmm / 100, hhmm % 100);
    }

    private static MyPreferenceManager prefs() {
        return MyApplication.getInstance().getPrefManager();
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown snackbar's text: time is let run so that a replaced snackbar has left the screen. */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }
}

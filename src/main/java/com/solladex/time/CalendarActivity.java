/*
 * Shows a month calendar and a live clock, lets the user open EmployeeTimeSheetActivity for a
 * tapped date when two permission flags allow it, and refreshes cached data every time the screen
 * resumes. The refresh is a chain of AsyncTasks run in a fixed order. SendPostRequest logs in
 * again with stored credentials. GetPastDatesData stores each past time table in a
 * SharedPreferences file named after the employee id, keyed by date. GetLogSettings loads the two
 * flags, GetTimeStampRequest stores the time stamp configuration, and GetProjectDetailsRequest
 * stores task details. Each step starts the next one from its onPostExecute, usually only after a
 * network check, and otherwise closes the shared progress dialog. The date listener reads the
 * flags and the per-date keys that the chain writes, and the language menu restarts the activity
 * with a "lan" code that onCreate maps back to a locale.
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
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.solladex.time.DataModels.LogDetails;
import com.solladex.time.DataModels.TaskDetails;
import com.solladex.time.DataModels.TimeSheetDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two flags, the progress dialog and the menu items are shared between the UI callbacks and
 * the chained tasks. Every task's onPreExecute and onPostExecute run on the main thread, so they
 * touch this state without locking.
 */
public class CalendarActivity extends AppCompatActivity {
    private CalendarView calendarView;
    /**
     * Today's date as "yyyy-MM-dd". It is set in onCreate, on every tap and on every resume, and
     * tapped dates are checked against it with String.equals. Any date string built for comparison
     * must therefore use the same zero-padded form.
     */
    private String currentDate = "";
    /**
     * Defaults to true. It is overwritten from the stored LogDetails (in onCreate, when offline in
     * onResume, and when a chain step fails) and from the server in GetLogSettings. Together with
     * currentDayOnlyUpdate it decides which past dates may be opened.
     */
    private boolean currentDayOnlyLog = true;
    /**
     * Paired with currentDayOnlyLog. Whenever this flag is true, every past date is refused,
     * whatever the other flag says.
     */
    private boolean currentDayOnlyUpdate = true;
    /**
     * Lives inside pDialog's layout, not the activity's. showDialog makes it visible and
     * hideDialog makes it invisible again.
     */
    private ProgressBar progressBar;
    /**
     * Its text is set before each showDialog call, so the same dialog can read "logging out" or
     * "refreshing data".
     */
    private TextView progressMessage;
    /**
     * One dialog is shared by logout and by every step of the refresh chain. Because showDialog
     * skips showing when the dialog is already up, a step that starts the next step leaves the
     * dialog open rather than stacking a second one.
     */
    private Dialog pDialog;
    /**
     * The three language items are assigned in onPrepareOptionsMenu. onOptionsItemSelected
     * dereferences them, so it relies on the menu having been prepared first.
     */
    private MenuItem spanish;
    private MenuItem english;
    private MenuItem french;
    /**
     * Started at the end of onCreate and interrupted in onDestroy. The reference is kept only so
     * that it can be interrupted.
     */
    private Thread clockThread;
    /**
     * Shows the time as "HH:mm". It is written once in onResume and then every second by the clock
     * thread.
     */
    @BindView(R.id.time)
    TextView currentTime;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Shows the header as a three-letter capitalised day name, a comma, and the text from
     * getTitleDate.
     */
    @BindView(R.id.date)
    TextView todayDate;
    /**
     * The anchor view for every refusal Snackbar shown by the date listener.
     */
    @BindView(R.id.containerToolbar)
    LinearLayout snack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The codes 1, 2 and 3 come from onOptionsItemSelected when it restarts this activity. An
        // absent extra reads as 0 and falls through to the language stored in the employee
        // profile.
        int language = getIntent().getIntExtra("lan", 0);
        if (language == 1) {
            MyApplication.getInstance().setLocale("en");
        } else if (language == 2) {
            MyApplication.getInstance().setLocale("fr");
        } else if (language == 3) {
            MyApplication.getInstance().setLocale("es");
        } else {
            MyApplication.getInstance().setLocale(preferenceLanguage());
        }
        // Called after the locale has been chosen and before the layout is inflated, so the
        // inflated views are built after the locale change.
        AppUtils.setConfigChange(this);
        setContentView(R.layout.activity_calendar);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout. setupToolbar uses the bound toolbar, so it must come after this call.
        ButterKnife.bind(this);
        setupToolbar();

        // The dialog is built once here and reused. It cannot be dismissed by touching outside it,
        // so it stays up until hideDialog runs.
        pDialog = new Dialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setTitle("");
        // These lookups search the dialog's own content view. They therefore only work after
        // pDialog.setContentView above.
        progressBar = pDialog.findViewById(R.id.progress);
        progressMessage = pDialog.findViewById(R.id.message);


        calendarView = findViewById(R.id.calendarview);
        // The widget is moved to now and currentDate is derived from the widget's value. Both give
        // today in "yyyy-MM-dd", for example a widget time in the third month, seventh day formats
        // as the year followed by "-03-07".
        calendarView.setDate(new Date().getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(new Date(calendarView.getDate()));
        // Stored flags from an earlier refresh are applied at once. With nothing stored, both
        // flags keep their default of true, so every past date is refused until a refresh
        // succeeds.
        if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
            LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
            currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
            currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
        }

        /***********For France calendar**************/
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            // Weeks start on Sunday; this is applied only when the device language is French.
            calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        // CalendarView reports month as 0 to 11 and day as 1 to 31. The listener turns these into
        // a "yyyy-MM-dd" string and then refuses the date or opens the time sheet for it.
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            // Each tap is judged against the day it is made on.
            currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String selectedDate = null;
            // Month is shifted to 1 to 12 and padded to two digits, so the string matches
            // currentDate and the keys written by saveTimeSheet. For example, month 8 becomes 9
            // and then "09", while month 9 becomes "10" with no padding.
            if ((month + 1) < 10) {
                selectedDate = year + "-" + "0" + (month + 1) + "-";
            } else {
                selectedDate = year + "-" + (month + 1) + "-";
            }

            // Day padding works the same way: day 7 gives "07" and day 15 gives "15". Together
            // with the month step, the result is always ten characters for four-digit years.
            if (dayOfMonth < 10) {
                selectedDate = selectedDate + "0" + dayOfMonth;
            } else {
                selectedDate = selectedDate + dayOfMonth;
            }

            // Future dates are refused first, whatever the flags are set to.
            if (compareDateForFuture(selectedDate, currentDate)) {
                Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.futuredate), Snackbar.LENGTH_SHORT);
                View snackbarLayout = snackbar.getView();
                TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                textView.setAllCaps(true);
                snackbar.show();
            } else if (compareDateForPast(selectedDate, currentDate)) {
                // For past dates there are four cases. Both flags true means refused. Log true
                // with update false opens the date only if it is cached. Log false with update
                // true means refused. Both false opens the date.
                if (currentDayOnlyLog) {
                    if (currentDayOnlyUpdate) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.pastdate), Snackbar.LENGTH_SHORT);
                        View snackbarLayout = snackbar.getView();
                        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        // checkIfDateExist looks for this date as a key in the employee's
                        // SharedPreferences file, which is filled by GetPastDatesData. Only dates
                        // the server returned in the last refresh can be opened on this branch.
                        if (checkIfDateExist(selectedDate)) {
                            // The receiving activity gets the date plus three flags. The flags are
                            // sent as the strings "true" and "false", not as booleans, so they
                            // must be read with getStringExtra.
                            Intent intent = new Intent(getApplicationContext(), EmployeeTimeSheetActivity.class);
                            intent.putExtra("Date", selectedDate);
                            if (currentDayOnlyLog) {
                                intent.putExtra("currentDayOnlyLog", "true");
                            } else {
                                intent.putExtra("currentDayOnlyLog", "false");
                            }

                            if (currentDayOnlyUpdate) {
                                intent.putExtra("currentDayOnlyUpdate", "true");
                            } else {
                                intent.putExtra("currentDayOnlyUpdate", "false");
                            }

                            if (currentDate.equals(selectedDate)) {
                                intent.putExtra("currentDay", "true");
                            } else {
                                intent.putExtra("currentDay", "false");
                            }
                            intent.putExtra("languagePreference", preferenceLanguage());
                            // finish() removes the calendar from the back stack after the time
                            // sheet starts. overridePendingTransition comes after both calls so
                            // that the slide animation applies to this switch.
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.pastdate), Snackbar.LENGTH_SHORT);
                            View snackbarLayout = snackbar.getView();
                            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
                            textView.setGravity(Gravity.CENTER);
                            textView.setAllCaps(true);
                            snackbar.show();
                        }
                    }
                } else {
                    if (currentDayOnlyUpdate) {
                        Snackbar snackbar = Snackbar.make(snack, getResources().getString(R.string.pastdate), Snackbar.LENGTH_SHORT);
                        View snackbarLayout = snackbar.getView();
                        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setAllCaps(true);
                        snackbar.show();
                    } else {
                        // Here both flags are false, so any past date opens without checking the
                        // local cache.
                        Intent intent = new Intent(getApplicationContext(), EmployeeTimeSheetActivity.class);
                        intent.putExtra("Date", selectedDate);
                        if (currentDayOnlyLog) {
                            intent.putExtra("currentDayOnlyLog", "true");
                        } else {
                            intent.putExtra("currentDayOnlyLog", "false");
                        }

                        if (currentDayOnlyUpdate) {
                            intent.putExtra("currentDayOnlyUpdate", "true");
                        } else {
                            intent.putExtra("currentDayOnlyUpdate", "false");
                        }

                        if (currentDate.equals(selectedDate)) {
                            intent.putExtra("currentDay", "true");
                        } else {
                            intent.putExtra("currentDay", "false");
                        }
                        intent.putExtra("languagePreference", preferenceLanguage());
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            } else {
                // This branch is reached when the two dates parse as equal, so today always opens
                // whatever the flags say. It is also the only path where currentDay can be "true".
                Intent intent = new Intent(getApplicationContext(), EmployeeTimeSheetActivity.class);
                intent.putExtra("Date", selectedDate);
                if (currentDayOnlyLog) {
                    intent.putExtra("currentDayOnlyLog", "true");
                } else {
                    intent.putExtra("currentDayOnlyLog", "false");
                }

                if (currentDayOnlyUpdate) {
                    intent.putExtra("currentDayOnlyUpdate", "true");
                } else {
                    intent.putExtra("currentDayOnlyUpdate", "false");
                }

                if (currentDate.equals(selectedDate)) {
                    intent.putExtra("currentDay", "true");
                } else {
                    intent.putExtra("currentDay", "false");
                }
                intent.putExtra("languagePreference", preferenceLanguage());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        /****AClock thread**/
        clockThread = new Thread() {
            @Override
            public void run() {
                // The loop ends when the thread is interrupted. An interrupt during sleep throws
                // InterruptedException and leaves the loop through the catch. An interrupt between
                // sleeps sets the flag that the while condition checks.
                try {
                    while (!isInterrupted()) {
                        // The thread sleeps before each update, so the first tick lands about a
                        // second after start. onResume fills both text views immediately, so they
                        // are not blank before that.
                        Thread.sleep(1000);
                        // The views are only touched inside runOnUiThread, because this code runs
                        // on a background thread.
                        runOnUiThread(() -> {
                            // The time is formatted once and then split on the comma. This ensures
                            // the date, day name and time all come from the same instant.
                            String clock = null;
                            // The "HH" pattern gives hours 0 to 23, so midnight shows as 00:00.
                            Format formatter = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
                            clock = formatter.format(Calendar.getInstance().getTime());
                            // Everything before the comma is the "yyyy-MM-dd" part that
                            // getTitleDate expects.
                            String date = clock.split(",")[0];
                            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                            Date todaysDate = null;
                            try {
                                // Parsing "yyyy-MM-dd,HH:mm" with a "yyyy-MM-dd" parser works
                                // because SimpleDateFormat.parse(String) ignores trailing text
                                // after a match.
                                todaysDate = parser.parse(clock);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // "EEEE" gives the full day name in the default locale. Only its first
                            // three characters are kept, with the first one upper-cased, so a full
                            // name becomes a three-letter label like "Mon". Day names must be at
                            // least three characters for substring(1, 3) to work.
                            SimpleDateFormat dayOnly = new SimpleDateFormat("EEEE");
                            String dayString = dayOnly.format(todaysDate);
                            todayDate.setText(dayString.substring(0, 1).toUpperCase() + dayString.substring(1, 3) + ", " + getTitleDate(date));
                            // Everything after the comma is "HH:mm", for example "07:05".
                            String time = clock.split(",")[1].trim();
                            currentTime.setText(time);
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt that arrives during sleep ends the thread here. No further UI
                    // updates are posted after that.
                    e.printStackTrace();
                }
            }
        };
        clockThread.start();
    }

    @Override
    protected void onDestroy() {
        // The clock thread was started in onCreate; interrupting it ends its loop.
        clockThread.interrupt();
        super.onDestroy();
    }

    /**
     * Reads the language field from the stored employee JSON and maps "english", "spanish" and
     * "french", ignoring case, to "en", "es" and "fr". A missing, null or unrecognised value, or
     * JSON that fails to parse, returns "". The result drives the default locale in onCreate and
     * is passed to the time sheet as languagePreference.
     */
    private String preferenceLanguage() {
        JSONObject userInfo = null;
        try {
            userInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getEmployee().getEmployeeInfo());
            if (!userInfo.isNull("language") && !userInfo.getString("language").equalsIgnoreCase("")) {
                if (userInfo.getString("language").equalsIgnoreCase("english")) {
                    return "en";
                } else if (userInfo.getString("language").equalsIgnoreCase("spanish")) {
                    return "es";
                } else if (userInfo.getString("language").equalsIgnoreCase("french")) {
                    return "fr";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onResume() {
        // Runs after onCreate on the first start and again on every return to this screen. So the
        // header refresh and the data refresh happen each time the calendar is shown.
        super.onResume();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // currentDate is refreshed on every resume from the clock, not from the widget's date.
        currentDate = sdf.format(new Date());
        // This is the same header update the clock thread performs. It runs here so the header is
        // correct immediately instead of after the first one-second tick.
        String clock = null;
        Format formatter = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
        clock = formatter.format(Calendar.getInstance().getTime());
        String date = clock.split(",")[0];
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date todaysDate = null;
        try {
            todaysDate = parser.parse(clock);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dayOnly = new SimpleDateFormat("EEEE");
        String dayString = dayOnly.format(todaysDate);
        todayDate.setText(dayString.substring(0, 1).toUpperCase() + dayString.substring(1, 3) + ", " + getTitleDate(date));
        String time = clock.split(",")[1].trim();
        currentTime.setText(time);
        // With a connection, the full refresh chain starts and shows the progress dialog. Without
        // one, only the stored flags are applied, so the date listener uses the last values the
        // server gave.
        if (isNetworkAvailable()) {
            new SendPostRequest().execute();
        } else {
            if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
            }
        }
    }

    /**
     * Takes "yyyy-MM-dd" and returns the month name, the day and the year for the current default
     * language. For example, "-03-07" with English gives index 3 - 1 = 2, so "March 07, " followed
     * by the year. Any language other than en, fr or es returns "", leaving the header as just the
     * day label and comma.
     */
    public String getTitleDate(String dateNumeric) {
        String title = "";
        String[] months_en = {"January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"};

        String[] months_fr = {"Janvier", "Fevrier", "mars", "Avril", "Mai", "Juin",
                "Juillet", "Aout", "septembre", "octobre", "novembre", "decembre"};

        String[] months_es = {"Enero", "febrero", "Marzo", "Abril", "Mayo", "Junio",
                "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        // Splitting on "-" gives year, month and day in parts[0], parts[1] and parts[2]. The day
        // keeps its leading zero because it is not parsed.
        String[] parts = dateNumeric.split("-");
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            title = months_en[Integer.parseInt(parts[1]) - 1] + " " + parts[2] + ", " + parts[0];
            return title;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            title = months_fr[Integer.parseInt(parts[1]) - 1] + " " + parts[2] + ", " + parts[0];
            return title;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            title = months_es[Integer.parseInt(parts[1]) - 1] + " " + parts[2] + ", " + parts[0];
            return title;
        } else {
            return title;
        }
    }

    /**
     * Parses both "yyyy-MM-dd" strings at midnight and returns true only when the first is
     * strictly after the second. The same day and earlier days both give false.
     */
    private boolean compareDateForFuture(String dateOne, String dateTwo) {
        boolean checkForFuture = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date selectedDate = null;
        Date currentDate = null;
        try {
            selectedDate = sdf.parse(dateOne);
            currentDate = sdf.parse(dateTwo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equality is tested first, so a tap on today never counts as future.
        if (selectedDate.equals(currentDate)) { //same date
        } else if (selectedDate.before(currentDate)) { // past date
        } else if (selectedDate.after(currentDate)) { // future date
            checkForFuture = true;
        }
        return checkForFuture;
    }

    /**
     * Mirrors compareDateForFuture but returns true only when the first date is strictly before
     * the second. Today gives false, which sends a tap on today to the listener's final branch.
     */
    private boolean compareDateForPast(String dateOne, String dateTwo) {
        boolean checkForPast = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date selectedDate = null;
        Date currentDate = null;
        try {
            selectedDate = sdf.parse(dateOne);
            currentDate = sdf.parse(dateTwo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (selectedDate.equals(currentDate)) { //same date
        } else if (selectedDate.before(currentDate)) { // past date
            // Only a strictly earlier day sets the result. Both other cases leave it false.
            checkForPast = true;
        } else if (selectedDate.after(currentDate)) { // future date
        }
        return checkForPast;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calender_menu, menu);
        // Returning true shows the menu. onPrepareOptionsMenu then sets which language item is
        // disabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each language item sets the locale, disables its own item and enables the other two. It
        // then restarts this activity with a "lan" code (1 for English, 2 for French, 3 for
        // Spanish) that onCreate maps back to the same locale.
        int id = item.getItemId();
        if (id == R.id.english) {
            MyApplication.getInstance().setLocale("en");
            english.setEnabled(false);
            french.setEnabled(true);
            spanish.setEnabled(true);
            Intent intent = new Intent(CalendarActivity.this, CalendarActivity.class);
            intent.putExtra("lan", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // finish() after startActivity replaces this instance with the restarted one rather
            // than stacking a second calendar.
            finish();
            return true;
        } else if (id == R.id.francais) {
            MyApplication.getInstance().setLocale("fr");
            french.setEnabled(false);
            english.setEnabled(true);
            spanish.setEnabled(true);
            Intent intent = new Intent(CalendarActivity.this, CalendarActivity.class);
            intent.putExtra("lan", 2);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
            return true;
        } else if (id == R.id.espanol) {
            MyApplication.getInstance().setLocale("es");
            spanish.setEnabled(false);
            english.setEnabled(true);
            french.setEnabled(true);
            Intent intent = new Intent(CalendarActivity.this, CalendarActivity.class);
            intent.putExtra("lan", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
            return true;
        } else if (id == R.id.logout) {
            // Logout shows the dialog with its own message and waits 3000 ms before logging out
            // and finishing. The Handler is created on the main thread, so the delayed block also
            // runs there and may touch the dialog.
            progressMessage.setText(getResources().getString(R.string.loggingout));
            showDialog();
            new Handler().postDelayed(() -> {
                hideDialog();
                MyApplication.getInstance().logout();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }, 3000);
            return true;
        }
        // Unhandled items, such as the toolbar's home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The three items are kept in fields because onOptionsItemSelected toggles them later. The
        // item for the current default language is disabled. Any other language leaves all three
        // enabled.
        french = menu.findItem(R.id.francais);
        spanish = menu.findItem(R.id.espanol);
        english = menu.findItem(R.id.english);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            english.setEnabled(false);
            french.setEnabled(true);
            spanish.setEnabled(true);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            french.setEnabled(false);
            english.setEnabled(true);
            spanish.setEnabled(true);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            spanish.setEnabled(false);
            english.setEnabled(true);
            french.setEnabled(true);
        }
        return true;
    }

    public void setupToolbar() {
        // The toolbar becomes the action bar so the options menu appears in it. The title is
        // blanked because the date and time views act as the header.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
    }

    /***Checking internet avalablity**/
    private boolean isNetworkAvailable() {
        // True only when there is an active network that reports itself connected. Each chain step
        // checks this before starting the next request, and closes the dialog when it is false.
        boolean result = false;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void showDialog() {
        try {
            // The dialog is only shown if it is not already showing, so each chained step can call
            // this without stacking dialogs. Any exception from showing is logged and swallowed.
            if (!pDialog.isShowing()) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideDialog() {
        // The progress bar is hidden along with the dialog. Any exception from dismiss is logged
        // and swallowed.
        if (pDialog.isShowing() && pDialog != null) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkIfDateExist(String date) {
        // Reads the "_id" field from the stored employee JSON and uses it as the SharedPreferences
        // file name. It then reports whether that file holds a key equal to the date, in the same
        // "yyyy-MM-dd" form that saveTimeSheet writes.
        JSONObject employeeInfo = null;
        String employeeId = "";
        try {
            employeeInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getEmployee().getEmployeeInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            employeeId = employeeInfo.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = getSharedPreferences(employeeId, Context.MODE_PRIVATE);

        return sharedPreferences.contains(date);
    }

    protected void saveTimeSheet(String employeeId, String date, String timeTable) {
        // Uses one private SharedPreferences file per employee id and one entry per date, with the
        // value being the time table JSON as a string. A second save for the same date overwrites
        // the first. apply() writes to disk asynchronously, but later reads in this process
        // already see the value.
        SharedPreferences sharedPref = getSharedPreferences(employeeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(date, timeTable);
        editor.apply();
    }

    private JSONObject getUserCredentials() {
        // Reads the "userCredentials" entry as JSON. If parsing fails, it returns null, and
        // SendPostRequest checks for that before reading email and password.
        SharedPreferences sharedPreferences = getSharedPreferences("employeeCredentials", Context.MODE_PRIVATE);
        JSONObject credentialInfo = null;
        try {
            credentialInfo = new JSONObject(sharedPreferences.getString("userCredentials", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentialInfo;
    }

    //Log in request
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        /**
         * This is the first step of the refresh chain. These fields are filled on the main thread
         * in onPreExecute and read in doInBackground, which AsyncTask always runs after
         * onPreExecute.
         */
        JSONObject credentials = null;
        String password = "";
        String email = "";

        @Override
        protected void onPreExecute() {
            // The progress dialog opens here and closes when a step in the chain finds no network
            // or stops on its reply, or when GetProjectDetailsRequest finishes.
            progressMessage.setText(getResources().getString(R.string.refreshingdata));
            showDialog();
            credentials = getUserCredentials();
            // Without credentials, email and password keep their initial values and the login
            // request is still sent.
            if (credentials != null) {
                try {
                    email = credentials.getString("email");
                    password = credentials.getString("password");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Posts {"email", "password"} as UTF-8 JSON to the login endpoint. The 1000 ms limit
         * applies only to opening the connection. Any exception leaves inputStream null, so the
         * result is "", which onPostExecute handles as "no reply".
         */
        protected String doInBackground(String... arg0) {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);

            JSONObject user = new JSONObject();
            HttpPost post = new HttpPost(EndPoints.EMPLOYEE_LOGIN);
            InputStream inputStream = null;
            try {
                user.put("email", email);
                user.put("password", password);
                StringEntity userEntity = new StringEntity(user.toString(), HTTP.UTF_8);
                userEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                post.setEntity(userEntity);

                HttpResponse response = client.execute(post);
                // The body is read whatever the HTTP status is. Error replies therefore arrive as
                // JSON with code and message.
                if (response != null) {
                    inputStream = response.getEntity().getContent();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String result = "";
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The account is logged out only for these four exact server messages. An empty reply,
            // bad JSON or a reply with a type moves on to fetching past dates; JSON with neither
            // code and message nor type ends the chain and closes the dialog.
            if (!result.equals("")) {
                // An error reply whose message is not one of the listed ones neither logs out nor
                // starts the next step. In that case the dialog stays open.
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if (responseObject.has("code") && responseObject.has("message")) {
                        if (responseObject.getString("message").equalsIgnoreCase("User not found!")) {
                            MyApplication.getInstance().logout();
                        } else if (responseObject.getString("message").equalsIgnoreCase("Password not set!")) {
                            MyApplication.getInstance().logout();
                        } else if (responseObject.getString("message").equalsIgnoreCase("Your profile is inactive!")) {
                            MyApplication.getInstance().logout();
                        } else if (responseObject.getString("message").equalsIgnoreCase("Incorrect password!")) {
                            MyApplication.getInstance().logout();
                        }
                    } else if (responseObject.has("type")) {
                        // Both outcomes of the type check do the same thing. Any reply carrying a
                        // type moves on to GetPastDatesData when online.
                        if ((responseObject.getString("type").equalsIgnoreCase("employee"))) {
                            if (isNetworkAvailable()) {
                                new GetPastDatesData().execute();
                            } else {
                                hideDialog();
                            }
                        } else {
                            if (isNetworkAvailable()) {
                                new GetPastDatesData().execute();
                            } else {
                                hideDialog();
                            }
                        }
                    } else {
                        hideDialog();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is treated like an empty one: the chain
                    // continues when online.
                    if (isNetworkAvailable()) {
                        new GetPastDatesData().execute();
                    } else {
                        hideDialog();
                    }
                }

            } else {
                if (isNetworkAvailable()) {
                    new GetPastDatesData().execute();
                } else {
                    hideDialog();
                }
            }

        }
    }

    public class GetPastDatesData extends AsyncTask<String, Void, String> {
        /**
         * This is the second step of the chain. It fetches the employee's past time tables, and
         * the id is appended directly to the endpoint path.
         */
        String employeeId = "";

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the main thread before doInBackground. If the employee JSON fails to
                // parse or has no "_id", the request still runs with the initial value.
                JSONObject employeeInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getEmployee().getEmployeeInfo());
                employeeId = employeeInfo.getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A plain GET with a 1000 ms connection timeout. Any exception, or a missing response,
         * gives "".
         */
        protected String doInBackground(String... arg0) {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
            HttpGet get = new HttpGet(EndPoints.GET_PAST_DATES_DATA + employeeId);
            InputStream inputStream = null;
            try {
                HttpResponse response = client.execute(get);
                if (response != null) {
                    inputStream = response.getEntity().getContent();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String result = "";
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The raw reply is logged before parsing, even when it is empty.
            Log.e("ResponseGetPastData", result);
            if (!result.equals("")) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if (responseObject.has("timeTable")) {
                        JSONArray timeTableJsonArray = responseObject.getJSONArray("timeTable");
                        // Old cached data is cleared only when the server returns at least one
                        // entry or an explicitly empty array. A reply without a "timeTable" key
                        // leaves the cache as it is and ends the chain, closing the dialog.
                        if (timeTableJsonArray.length() != 0) {
                            // The previous past data is cleared before the new entries are
                            // written. So a refresh replaces the cached set rather than merging
                            // with it.
                            MyApplication.getInstance().getPrefManager().clearPastData();

                            // Each server entry becomes one compact JSON object saved under its
                            // date. Entries of type "work" carry hours, breaks and details. All
                            // other types keep only date, id, employee id, type and note.
                            for (int i = 0; i < timeTableJsonArray.length(); i++) {
                                JSONObject timeTableObject = new JSONObject();
                                if (timeTableJsonArray.getJSONObject(i).getString("type").equals("work")) {
                                    timeTableObject.put("timeTableId", timeTableJsonArray.getJSONObject(i).getString("_id"));
                                    timeTableObject.put("date", timeTableJsonArray.getJSONObject(i).getString("date"));
                                    timeTableObject.put("employeeId", timeTableJsonArray.getJSONObject(i).getString("employeeId"));

                                    // A start hour from 2400 to 2459 is reduced by 1200, so 2430
                                    // is stored as 1230. Any other value is stored unchanged.
                                    if (timeTableJsonArray.getJSONObject(i).getInt("startHour") >= 2400 && timeTableJsonArray.getJSONObject(i).getInt("startHour") <= 2459) {
                                        timeTableObject.put("startHour", timeTableJsonArray.getJSONObject(i).getInt("startHour") - 1200);
                                    } else {
                                        timeTableObject.put("startHour", timeTableJsonArray.getJSONObject(i).getInt("startHour"));
                                    }
                                    // End hours get the same adjustment: 2415 becomes 1215, while
                                    // 1700 stays 1700.
                                    if (timeTableJsonArray.getJSONObject(i).getInt("endHour") >= 2400 && timeTableJsonArray.getJSONObject(i).getInt("endHour") <= 2459) {
                                        timeTableObject.put("endHour", timeTableJsonArray.getJSONObject(i).getInt("endHour") - 1200);
                                    } else {
                                        timeTableObject.put("endHour", timeTableJsonArray.getJSONObject(i).getInt("endHour"));
                                    }

                                    timeTableObject.put("lunchMinutes", timeTableJsonArray.getJSONObject(i).getInt("lunchMinutes"));
                                    timeTableObject.put("lunchHours", timeTableJsonArray.getJSONObject(i).getInt("lunchHours"));
                                    timeTableObject.put("breakAm", timeTableJsonArray.getJSONObject(i).getInt("breakAm"));
                                    timeTableObject.put("breakPm", timeTableJsonArray.getJSONObject(i).getInt("breakPm"));
                                    timeTableObject.put("breakNight", timeTableJsonArray.getJSONObject(i).getInt("breakNight"));
                                    timeTableObject.put("type", timeTableJsonArray.getJSONObject(i).getString("type"));
                                    timeTableObject.put("note", timeTableJsonArray.getJSONObject(i).getString("note"));
                                    timeTableObject.put("punchCount", timeTableJsonArray.getJSONObject(i).getInt("punchCount"));

                                    // The "details" array is optional. Without it the stored entry
                                    // has no timeTableDetails key, and detail items lacking a
                                    // "detail" object are skipped.
                                    if (timeTableJsonArray.getJSONObject(i).has("details")) {
                                        JSONArray details = timeTableJsonArray.getJSONObject(i).getJSONArray("details");
                                        JSONArray jsonArray = new JSONArray();
                                        for (int x = 0; x < details.length(); x++) {
                                            if (details.getJSONObject(x).has("detail")) {
                                                JSONObject jsonObject = details.getJSONObject(x).getJSONObject("detail");
                                                JSONObject detailJsonObject = new JSONObject();
                                                // Only the first projectDetail entry is used. Its
                                                // name is the localised field for the current
                                                // default language when that field exists, is not
                                                // null and is not empty; otherwise the plain "name"
                                                // is used.
                                                JSONObject projectDetailJsonObject = details.getJSONObject(x).getJSONArray("projectDetail").getJSONObject(0);
                                                detailJsonObject.put("projectId", projectDetailJsonObject.getString("_id"));
                                                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && projectDetailJsonObject.has("nameEnglish") && !projectDetailJsonObject.isNull("nameEnglish") && !projectDetailJsonObject.getString("nameEnglish").equalsIgnoreCase("")) {
                                                    detailJsonObject.put("projectName", projectDetailJsonObject.getString("nameEnglish"));
                                                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && projectDetailJsonObject.has("nameSpanish") && !projectDetailJsonObject.isNull("nameSpanish") && !projectDetailJsonObject.getString("nameSpanish").equalsIgnoreCase("")) {
                                                    detailJsonObject.put("projectName", projectDetailJsonObject.getString("nameSpanish"));
                                                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && projectDetailJsonObject.has("nameFrench") && !projectDetailJsonObject.isNull("nameFrench") && !projectDetailJsonObject.getString("nameFrench").equalsIgnoreCase("")) {
                                                    detailJsonObject.put("projectName", projectDetailJsonObject.getString("nameFrench"));
                                                } else {
                                                    detailJsonObject.put("projectName", projectDetailJsonObject.getString("name"));
                                                }

                                                // The activity, task and sub-task are each taken
                                                // from the first element of their arrays. They are
                                                // added only when the array is non-empty, so the
                                                // stored detail may lack those ids and names.
                                                if (details.getJSONObject(x).getJSONArray("activityDetail").length() != 0) {
                                                    JSONObject activityDetailJsonObject = details.getJSONObject(x).getJSONArray("activityDetail").getJSONObject(0);
                                                    detailJsonObject.put("activityId", activityDetailJsonObject.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && activityDetailJsonObject.has("nameEnglish") && !activityDetailJsonObject.isNull("nameEnglish") && !activityDetailJsonObject.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("activityName", activityDetailJsonObject.getString("nameEnglish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")  && activityDetailJsonObject.has("nameSpanish") && !activityDetailJsonObject.isNull("nameSpanish") && !activityDetailJsonObject.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("activityName", activityDetailJsonObject.getString("nameSpanish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && activityDetailJsonObject.has("nameFrench") && !activityDetailJsonObject.isNull("nameFrench") && !activityDetailJsonObject.getString("nameFrench").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("activityName", activityDetailJsonObject.getString("nameFrench"));
                                                    } else {
                                                        detailJsonObject.put("activityName", activityDetailJsonObject.getString("name"));
                                                    }
                                                }

                                                if (details.getJSONObject(x).getJSONArray("taskDetail").length() != 0) {
                                                    JSONObject taskDetailJsonObject = details.getJSONObject(x).getJSONArray("taskDetail").getJSONObject(0);
                                                    detailJsonObject.put("taskId", taskDetailJsonObject.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && taskDetailJsonObject.has("nameEnglish") && !taskDetailJsonObject.isNull("nameEnglish") && !taskDetailJsonObject.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        // Task names are stored with a trailing space and
                                                        // sub-task names with a leading space. Keep this
                                                        // padding if the fields are read elsewhere.
                                                        detailJsonObject.put("taskName", taskDetailJsonObject.getString("nameEnglish") + " ");
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && taskDetailJsonObject.has("nameSpanish") && !taskDetailJsonObject.isNull("nameSpanish") && !taskDetailJsonObject.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("taskName", taskDetailJsonObject.getString("nameSpanish") + " ");
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && taskDetailJsonObject.has("nameFrench") && !taskDetailJsonObject.isNull("nameFrench") && !taskDetailJsonObject.getString("nameFrench").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("taskName", taskDetailJsonObject.getString("nameFrench") + " ");
                                                    } else {
                                                        detailJsonObject.put("taskName", taskDetailJsonObject.getString("name") + " ");
                                                    }
                                                }

                                                if (details.getJSONObject(x).getJSONArray("subTaskDetail").length() != 0) {
                                                    JSONObject subTaskDetailJsonObject = details.getJSONObject(x).getJSONArray("subTaskDetail").getJSONObject(0);
                                                    detailJsonObject.put("subTaskId", subTaskDetailJsonObject.getString("_id"));
                                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en") && subTaskDetailJsonObject.has("nameEnglish") && !subTaskDetailJsonObject.isNull("nameEnglish") && !subTaskDetailJsonObject.getString("nameEnglish").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("subTaskName", " " + subTaskDetailJsonObject.getString("nameEnglish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && subTaskDetailJsonObject.has("nameSpanish") && !subTaskDetailJsonObject.isNull("nameSpanish") && !subTaskDetailJsonObject.getString("nameSpanish").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("subTaskName", " " + subTaskDetailJsonObject.getString("nameSpanish"));
                                                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && subTaskDetailJsonObject.has("nameFrench") && !subTaskDetailJsonObject.isNull("nameFrench") && !subTaskDetailJsonObject.getString("nameFrench").equalsIgnoreCase("")) {
                                                        detailJsonObject.put("subTaskName", " " + subTaskDetailJsonObject.getString("nameFrench"));
                                                    } else {
                                                        detailJsonObject.put("subTaskName", " " + subTaskDetailJsonObject.getString("name"));
                                                    }
                                                }

                                                // Field data is added only for type "subfield" (from
                                                // subFieldDetail) or "field" (from fieldDetail). For
                                                // any other type, the detail gets no fieldId,
                                                // fieldName or type.
                                                if (jsonObject.has("type")) {
                                                    if (jsonObject.getString("type").equalsIgnoreCase("subfield") && !jsonObject.isNull("type")) {
                                                        JSONObject fieldJsonObject = details.getJSONObject(x).getJSONObject("subFieldDetail");
                                                        detailJsonObject.put("fieldId", fieldJsonObject.getString("_id"));
                                                        detailJsonObject.put("fieldName", fieldJsonObject.getString("name"));
                                                        detailJsonObject.put("type", jsonObject.getString("type"));
                                                    } else if (jsonObject.getString("type").equalsIgnoreCase("field") && !jsonObject.isNull("type")) {
                                                        JSONObject fieldJsonObject = details.getJSONObject(x).getJSONObject("fieldDetail");
                                                        detailJsonObject.put("fieldId", fieldJsonObject.getString("_id"));
                                                        detailJsonObject.put("fieldName", fieldJsonObject.getString("name"));
                                                        detailJsonObject.put("type", jsonObject.getString("type"));

                                                    }
                                                }
                                                // isComment is stored as the string "true" or
                                                // "false". It defaults to "false" when the key is
                                                // absent.
                                                if (jsonObject.has("isComment")) {
                                                    if (jsonObject.getBoolean("isComment")) {
                                                        detailJsonObject.put("isComment", "true");
                                                    } else {
                                                        detailJsonObject.put("isComment", "false");
                                                    }
                                                } else {
                                                    detailJsonObject.put("isComment", "false");
                                                }
                                                // A non-null comment forces isComment to "true" even
                                                // if the server sent false. Without a comment, an
                                                // empty string is stored.
                                                if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                                                    detailJsonObject.put("isComment", "true");
                                                    detailJsonObject.put("comment", jsonObject.getString("comment"));
                                                } else {
                                                    detailJsonObject.put("comment", "");
                                                }
                                                // Hours and minutes are required. A missing one
                                                // throws JSONException and stops the whole loop.
                                                detailJsonObject.put("minutes", jsonObject.getInt("minutes"));
                                                detailJsonObject.put("hours", jsonObject.getInt("hours"));
                                                jsonArray.put(detailJsonObject);
                                            }
                                        }
                                        // The collected detail objects go under timeTableDetails
                                        // in the stored entry, in server order.
                                        timeTableObject.put("timeTableDetails", jsonArray);
                                    }
                                } else {
                                    timeTableObject.put("date", timeTableJsonArray.getJSONObject(i).getString("date"));
                                    timeTableObject.put("timeTableId", timeTableJsonArray.getJSONObject(i).getString("_id"));
                                    timeTableObject.put("employeeId", timeTableJsonArray.getJSONObject(i).getString("employeeId"));
                                    timeTableObject.put("type", timeTableJsonArray.getJSONObject(i).getString("type"));
                                    timeTableObject.put("note", timeTableJsonArray.getJSONObject(i).getString("note"));
                                }
                                // The key is the part of the server date before "T", so a value
                                // shaped like yyyy-MM-ddThh:mm:ss is stored under yyyy-MM-dd. This
                                // is the key that checkIfDateExist looks up.
                                saveTimeSheet(timeTableObject.getString("employeeId"), timeTableObject.getString("date").split("T")[0], timeTableObject.toString());
                            }
                        } else {
                            // An empty timeTable array still clears the cache, so dates removed on
                            // the server stop being openable.
                            MyApplication.getInstance().getPrefManager().clearPastData();
                        }
                        // Unlike the error branches below, this branch starts the next step
                        // without a network check.
                        new GetLogSettings().execute();
                    } else {
                        hideDialog();
                    }
                } catch (JSONException e) {
                    // A malformed field in any entry lands here. The cache was already cleared, so
                    // only entries saved before the failing one remain.
                    if (isNetworkAvailable()) {
                        new GetLogSettings().execute();
                    } else {
                        // Offline, the stored flags are applied before the dialog closes, so the
                        // date listener uses the last known settings.
                        if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                            LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                            currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                            currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
                        }
                        hideDialog();
                    }
                    Log.e("Error", e.getMessage());
                }

            } else {
                // An empty reply (no connection, timeout or I/O error) still moves on when the
                // network reports connected.
                if (isNetworkAvailable()) {
                    new GetLogSettings().execute();
                } else {
                    if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                        LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                        currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                        currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
                    }
                    hideDialog();
                }
                Log.e("Error", "Internet connection problem");
            }


        }
    }

    public class GetLogSettings extends AsyncTask<String, Void, String> {
        /**
         * This is the third step of the chain. It loads the organisation's two permission flags,
         * using the organization id read from the stored employee JSON in onPreExecute.
         */
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            try {
                JSONObject employeeInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getEmployee().getEmployeeInfo());
                organizationId = employeeInfo.getString("organizationId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The same GET pattern as the other steps, with the organization id appended to the path.
         */
        protected String doInBackground(String... arg0) {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
            HttpGet get = new HttpGet(EndPoints.GET_LOG_SETTINGS + organizationId);
            InputStream inputStream = null;
            try {
                HttpResponse response = client.execute(get);
                if (response != null) {
                    inputStream = response.getEntity().getContent();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String result = "";
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("ResponseGetLogData", result);
            if (!result.equals("")) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // A reply with code and message is an error. The cached flags are used then,
                    // but the chain continues only if cached flags exist; without them it stops
                    // and closes the dialog.
                    if (responseObject.has("code") && responseObject.has("message")) {
                        // A reply containing code and message is treated as an error, as the
                        // comment above describes.
                        if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                            LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                            currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                            currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
                            if (isNetworkAvailable()) {
                                new GetTimeStampRequest().execute();
                            } else {
                                hideDialog();
                            }
                        } else {
                            hideDialog();
                        }
                        Log.e("Error", "Unable to fetch data");
                    } else {
                        // The keys are capitalised here, unlike the field names. A missing key
                        // throws and falls into the catch below. The new flags take effect at once
                        // and are stored so that onCreate and the offline paths can reuse them.
                        currentDayOnlyLog = responseObject.getBoolean("CurrentDayOnlyLog");
                        currentDayOnlyUpdate = responseObject.getBoolean("CurrentDayOnlyUpdate");
                        LogDetails logDetails = new LogDetails(currentDayOnlyLog, currentDayOnlyUpdate);
                        MyApplication.getInstance().getPrefManager().storeLogDetails(logDetails);
                        if (isNetworkAvailable()) {
                            new GetTimeStampRequest().execute();
                        } else {
                            hideDialog();
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON, the stored flags are reapplied, if any. Unlike the
                    // error-reply branch, the chain then continues when online even without stored
                    // flags.
                    if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                        LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                        currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                        currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
                    }
                    if (isNetworkAvailable()) {
                        new GetTimeStampRequest().execute();
                    } else {
                        hideDialog();
                    }
                    Log.e("Error", e.getMessage());
                }

            } else {
                // On an empty reply, the stored flags are reapplied, if any, and the chain
                // continues when online.
                if (MyApplication.getInstance().getPrefManager().getLogDetails() != null) {
                    LogDetails logDetails = MyApplication.getInstance().getPrefManager().getLogDetails();
                    currentDayOnlyLog = logDetails.isCurrentDayOnlyLog();
                    currentDayOnlyUpdate = logDetails.isCurrentDayOnlyUpdate();
                }
                Log.e("Error", "Internet connection problem");
                if (isNetworkAvailable()) {
                    new GetTimeStampRequest().execute();
                } else {
                    hideDialog();
                }
            }


        }
    }

    public class GetTimeStampRequest extends AsyncTask<String, Void, String> {
        /**
         * This is the fourth step of the chain. It fetches the organisation's time stamp
         * configuration and stores it as a TimeSheetDetails.
         */
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            try {
                JSONObject employeeInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getEmployee().getEmployeeInfo());
                organizationId = employeeInfo.getString("organizationId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The same GET pattern, with the organization id appended to the path.
         */
        protected String doInBackground(String... arg0) {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
            HttpGet get = new HttpGet(EndPoints.GET_TIME_STAMP + organizationId);
            InputStream inputStream = null;
            try {
                HttpResponse response = client.execute(get);
                if (response != null) {
                    inputStream = response.getEntity().getContent();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String result = "";
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("")) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // The set of keys name, message, stringValue, kind, value and path marks a
                    // server-side cast error. This branch ends the chain and closes the dialog.
                    if (responseObject.has("name") && responseObject.has("message") && responseObject.has("stringValue") && responseObject.has("kind") && responseObject.has("value") && responseObject.has("path")) {
                        // This branch closes the dialog without starting GetProjectDetailsRequest,
                        // so task details are not refreshed on this path.
                        hideDialog();
                        Log.e("Error", "Unable to fetch data");
                    } else {
                        // Every key read below is required. A missing one throws JSONException,
                        // skips storing and moves to the catch branch.
                        JSONObject timeStampConfiguration = responseObject.getJSONObject("timeStampConfiguration");
                        String organizationId = timeStampConfiguration.getString("organizationId");
                        String startTimeHour = "";
                        String endTimeHour = "";
                        String breakAmDuration = "";
                        String breakPmDuration = "";
                        String breakNightDuration = "";
                        String breakAmBeforeTimeHoursMinutes = "";
                        String breakPmBeforeTimeHoursMinutes = "";
                        String breakNightBeforeTimeHoursMinutes = "";

                        // Times below 1000 get one leading zero so they read as four digits: 830
                        // becomes "0830", while 1700 stays "1700".
                        if (timeStampConfiguration.getInt("startTime") < 1000) {
                            startTimeHour = "0" + String.valueOf(timeStampConfiguration.getInt("startTime"));
                        } else {
                            startTimeHour = String.valueOf(timeStampConfiguration.getInt("startTime"));
                        }

                        // End times get the same padding, so 900 becomes "0900".
                        if (timeStampConfiguration.getInt("endTime") < 1000) {
                            endTimeHour = "0" + String.valueOf(timeStampConfiguration.getInt("endTime"));
                        } else {
                            endTimeHour = String.valueOf(timeStampConfiguration.getInt("endTime"));
                        }

                        String lunchDuration = "";
                        // Lunch hours and minutes are each padded to two digits and joined with a
                        // colon. For example, 1 and 5 give "01:05", 1 and 30 give "01:30", and 12
                        // and 0 give "12:00". Exactly one of the four branches matches for any
                        // pair of ints.
                        if (timeStampConfiguration.getInt("lunchHours") < 10 && timeStampConfiguration.getInt("lunchMinutes") >= 10) {
                            lunchDuration = "0" + timeStampConfiguration.getInt("lunchHours") + ":" + timeStampConfiguration.getInt("lunchMinutes");
                        } else if (timeStampConfiguration.getInt("lunchHours") < 10 && timeStampConfiguration.getInt("lunchMinutes") < 10) {
                            lunchDuration = "0" + timeStampConfiguration.getInt("lunchHours") + ":" + "0" + timeStampConfiguration.getInt("lunchMinutes");
                        } else if (timeStampConfiguration.getInt("lunchHours") >= 10 && timeStampConfiguration.getInt("lunchMinutes") < 10) {
                            lunchDuration = timeStampConfiguration.getInt("lunchHours") + ":" + "0" + timeStampConfiguration.getInt("lunchMinutes");
                        } else if (timeStampConfiguration.getInt("lunchHours") >= 10 && timeStampConfiguration.getInt("lunchMinutes") >= 10) {
                            lunchDuration = timeStampConfiguration.getInt("lunchHours") + ":" + timeStampConfiguration.getInt("lunchMinutes");
                        }


                        // Break durations are stored as plain numbers without padding.
                        breakAmDuration = String.valueOf(timeStampConfiguration.getInt("breakAmDuration"));
                        breakPmDuration = String.valueOf(timeStampConfiguration.getInt("breakPmDuration"));
                        breakNightDuration = String.valueOf(timeStampConfiguration.getInt("breakNightDuration"));

                        // The "before time" strings are built only for paid breaks and stay ""
                        // otherwise. They are not padded, so 1 hour and 5 minutes gives "1:5".
                        boolean breakAmPaid = timeStampConfiguration.getBoolean("breakAmPaid");
                        if (breakAmPaid) {
                            breakAmBeforeTimeHoursMinutes = timeStampConfiguration.getInt("breakAmBeforeTimeHours") + ":" + timeStampConfiguration.getInt("breakAmBeforeTimeMinutes");
                        }

                        boolean breakPmPaid = timeStampConfiguration.getBoolean("breakPmPaid");
                        if (breakPmPaid) {
                            breakPmBeforeTimeHoursMinutes = timeStampConfiguration.getInt("breakPmBeforeTimeHours") + ":" + timeStampConfiguration.getInt("breakPmBeforeTimeMinutes");
                        }
                        boolean breakNightPaid = timeStampConfiguration.getBoolean("breakNightPaid");
                        if (breakNightPaid) {
                            breakNightBeforeTimeHoursMinutes = timeStampConfiguration.getInt("breakNightBeforeTimeHours") + ":" + timeStampConfiguration.getInt("breakNightBeforeTimeMinutes");
                        }

                        // The argument order must match the TimeSheetDetails constructor. Here
                        // breakNightDuration is passed before lunchDuration.
                        TimeSheetDetails timeStampConfig = new TimeSheetDetails(organizationId, startTimeHour, endTimeHour, breakNightDuration, lunchDuration, breakAmDuration, breakPmDuration, breakAmBeforeTimeHoursMinutes, breakAmPaid, breakPmBeforeTimeHoursMinutes, breakPmPaid, breakNightBeforeTimeHoursMinutes, breakNightPaid);
                        MyApplication.getInstance().getPrefManager().storeTimeSheet(timeStampConfig);
                        if (isNetworkAvailable()) {
                            new GetProjectDetailsRequest().execute();
                        } else {
                            hideDialog();
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON, nothing is stored and the chain still moves on when
                    // online.
                    if (isNetworkAvailable()) {
                        new GetProjectDetailsRequest().execute();
                    } else {
                        hideDialog();
                    }
                    Log.e("Error", e.getMessage());
                }

            } else {
                // On an empty reply, the chain moves on when online. Otherwise the dialog closes.
                if (isNetworkAvailable()) {
                    new GetProjectDetailsRequest().execute();
                } else {
                    hideDialog();
                }
                Log.e("Error", "Internet connection problem");
            }


        }
    }

    public class GetProjectDetailsRequest extends AsyncTask<String, Void, String> {
        /**
         * This is the last step of the chain. Its onPostExecute closes the progress dialog
         * whatever the outcome.
         */
        String organizationId = "";

        @Override
        protected void onPreExecute() {
            Employee employee = MyApplication.getInstance().getPrefManager().getEmployee();
            try {
                JSONObject employeeInfo = new JSONObject(employee.getEmployeeInfo());
                organizationId = employeeInfo.getString("organizationId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... arg0) {
            String result = "";
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
            // Unlike the other steps, this one checks the HTTP status before reading the body.
            HttpGet get = new HttpGet(EndPoints.GET_TASK_DETAILS + organizationId);
            InputStream inputStream = null;
            try {
                HttpResponse response = client.execute(get);
                if (response != null) {
                    // The body is read only when the status line is exactly "HTTP/1.1 200 OK". Any
                    // other status returns "" at once without reading the entity.
                    if (response.getStatusLine().toString().equals("HTTP/1.1 200 OK")) {
                        inputStream = response.getEntity().getContent();
                    } else {
                        return result;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed first, on every path. A non-empty reply is stored as raw text
            // in TaskDetails. An empty one leaves the previously stored details in place.
            hideDialog();
            if (!result.equals("")) {
                TaskDetails taskDetails = new TaskDetails(result);
                MyApplication.getInstance().getPrefManager().storeTaskDetails(taskDetails);
            }
        }
    }

    /**
     * Reads the stream line by line and appends '\n' after each line, so non-empty output ends
     * with a newline. JSONObject accepts this because it ignores trailing whitespace. The stream
     * is always closed in finally. On a read error, the text collected so far is returned.
     */
    private String convertStreamToString(InputStream is) {
        // InputStreamReader uses the platform default charset here, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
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
}

package com.solladex.time.App;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solladex.time.LoginActivity;
import com.solladex.time.helper.MyPreferenceManager;
import com.solladex.time.helper.NetworkSchedulerService;

import org.json.JSONException;

/**
 * The application: holds the preference manager, the chosen language and the logout, counts the
 * visible activities and schedules the job that sends the time sheets saved offline.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication mInstance;

    /**
     * Number of started activities, so the app knows whether one of them is on screen.
     */
    private static int visibleActivities = 0;

    private MyPreferenceManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(this);
        // NetworkSchedulerService listens for connection changes while its job runs.
        JobInfo job = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(false)
                .build();
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    /**
     * Applies the language to the app's resources and stores it; an empty tag changes nothing.
     */
    public void setLocale(String language) {
        if (language == null || language.equals("")) {
            return;
        }
        AppUtils.applyLocale(getResources(), language);
        getPrefManager().StoreLanguage(language);
    }

    /**
     * Clears the employee's stored data and opens the login screen.
     */
    public void logout() {
        try {
            // Needs the stored employee, so it runs before clear().
            getPrefManager().clearPastData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getPrefManager().clear();
        getPrefManager().clearT();
        getPrefManager().clearTD();
        getPrefManager().clearLD();
        getSharedPreferences("employeeCredentials", MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public static boolean isInterestingActivityVisible() {
        return visibleActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

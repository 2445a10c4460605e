package com.solladex.time.App;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.solladex.time.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Applies the stored language to the locale and to the activity's resources; nothing changes
     * when no language is stored.
     */
    public static void setConfigChange(Activity activity) {
        String language = MyApplication.getInstance().getPrefManager().getLanguage();
        if (language.equals("")) {
            return;
        }
        applyLocale(activity.getResources(), language);
    }

    /**
     * Makes the language the default locale and the locale of the resources.
     */
    public static void applyLocale(Resources resources, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The progress dialog of the login and PIN screens: no title, kept on a touch outside; its
     * message line is R.id.message.
     */
    public static Dialog progressDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setTitle("");
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        try {
            if (!dialog.isShowing()) {
                dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows today's date and the time in the two views, now and every second after, until the
     * returned thread is interrupted (in the screen's onDestroy).
     */
    public static Thread startClock(Activity activity, TextView date, TextView time) {
        Runnable update = () -> {
            Date now = new Date();
            date.setText(new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.getDefault()).format(now));
            time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        };
        update.run();
        Thread clock = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(1000);
                    activity.runOnUiThread(update);
                }
            } catch (InterruptedException e) {
                // stopped by the screen
            }
        });
        clock.start();
        return clock;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showSnackbar(View snack, String message) {
        Snackbar snackbar = Snackbar.make(snack, message, Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        snackbar.show();
    }

    /**
     * Returns the _id of the logged-in organization, or "" when it cannot be read.
     */
    public static String getOrganizationId() {
        try {
            JSONObject organizationInfo = new JSONObject(MyApplication.getInstance().getPrefManager().getOrganizationEmployee().getOrganizationInfo());
            return organizationInfo.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the server for the employee of the organization with this PIN; returns the reply text.
     */
    public static String nipLogin(String organizationId, String pin) {
        JSONObject nip = new JSONObject();
        try {
            nip.put("organizationId", organizationId);
            nip.put("nip", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(EndPoints.NIP_LOGIN, nip);
    }

    /**
     * Posts the JSON body to the url and returns the reply text, or "" when the request fails.
     */
    public static String postJson(String url, JSONObject body) {
        HttpPost httpPost = new HttpPost(url);
        try {
            StringEntity stringEntity = new StringEntity(body.toString(), HTTP.UTF_8);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(httpPost);
    }

    /**
     * Sends the request and returns the reply text, or "" when the request fails.
     */
    public static String request(HttpUriRequest request) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1000);
        StringBuilder sb = new StringBuilder();
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return sb.toString();
    }
}

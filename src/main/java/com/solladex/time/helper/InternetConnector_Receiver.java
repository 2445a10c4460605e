package com.solladex.time.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.solladex.time.App.MyApplication;

/**
 * Receives network changes on older devices, shows the connection mode and
 * starts the pending time sheet synchronization when online.
 */
public class InternetConnector_Receiver extends BroadcastReceiver {

    /**
     * Shows the current connection mode and starts synchronization on every connectivity broadcast
     * it is given.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any failure here is printed and dropped, so a bad broadcast never crashes the receiver.
        try {

            // Runs only below API 21; newer devices are left to the job service.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                // The visibility result does not matter, since the next condition is always true.
                boolean isVisible = MyApplication.isInterestingActivityVisible();

                // Checking visibility of the current activity
                if (!isVisible || isVisible) {

                    ConnectivityManager cm =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // Null when there is no active network, which counts as offline.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnected();

                    if (isConnected) {
                        Toast.makeText(context, "Application is running in online mode", Toast.LENGTH_LONG).show();

                        // start pending time table service to synch offline data to server
                        Intent mIntent = new Intent(context, NetworkSchedulerService.class);
                        // Each connected broadcast starts the service again, so repeated
                        // broadcasts can cause repeated sync attempts.
                        context.startService(mIntent);

                    } else {
                        // Only a message is shown offline; pending sheets stay in the database.
                        Toast.makeText(context, "Application is running in offline mode", Toast.LENGTH_LONG).show();
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

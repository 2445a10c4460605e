/*
 * Starts RoundTimeService each time any broadcast arrives here, whatever the intent's action or
 * extras, and does not pass the received intent on.
 */
package com.solladex.time.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solladex.time.helper.RoundTimeService;

public class RoundTimeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, RoundTimeService.class);
        context.startService(serviceIntent);
    }
}

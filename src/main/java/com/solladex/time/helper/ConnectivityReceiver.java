/*
 * Turns each broadcast it receives into a connected or not connected value for the listener given
 * at construction. The listener is used without a null check, so it must be non-null before any
 * broadcast arrives.
 */
package com.solladex.time.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the device is connected each time the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; the same listener gets every change.
     */
    private ConnectivityReceiverListener mConnectivityReceiverListener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        mConnectivityReceiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected, as does a network that is present but not yet connected.
        mConnectivityReceiverListener.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnected());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

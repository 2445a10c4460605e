/*
 * Shared string constants: three connection-state values and the connectivity broadcast action
 * that NetworkSchedulerService listens for.
 */
package com.solladex.time.helper;

/**
 * Constants used by the app.
 */
public class Constants {

    public static final String CONNECT_TO_WIFI = "WIFI";
    public static final String CONNECT_TO_MOBILE = "MOBILE";
    public static final String NOT_CONNECT = "NOT_CONNECT";
    /**
     * NetworkSchedulerService.onStartJob registers its ConnectivityReceiver with an IntentFilter
     * for this action.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}

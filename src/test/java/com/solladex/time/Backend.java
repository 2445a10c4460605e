package com.solladex.time;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/**
 * Test helper: runs the stubs/ server on 127.0.0.1 and points EndPoints.BASE_URL at it, and waits
 * for the app's background work.
 */
final class Backend {

    private static BackendServer server;
    private static int port = 0;

    /**
     * Starts the server with its seed data afresh, on the same port for the whole run, and drops
     * the app-wide snackbar queue: a snackbar still current from the previous test (whose timeout
     * went with that test's looper) would otherwise hold back the next one.
     */
    static synchronized void restart() throws Exception {
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(port);
        String url = server.url();
        port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        System.setProperty("BASE_URL", url);
    }

    /** Runs the main looper until the condition holds: AsyncTasks post their results to it. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

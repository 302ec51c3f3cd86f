package ru.tordeza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.LocalServer;

/**
 * Starts the app against the local server and runs its background loads on the test thread.
 */
final class AppDriver {
    private final PausedExecutorService loads = new PausedExecutorService();

    AppDriver() {
        LocalServer.start();
        ShadowPausedAsyncTask.overrideExecutor(loads);
    }

    ImamAliRUActivity launch(Intent intent) {
        ImamAliRUActivity activity = Robolectric.buildActivity(ImamAliRUActivity.class, intent).setup().get();
        finishLoads();
        return activity;
    }

    void finishLoads() {
        shadowOf(Looper.getMainLooper()).idle();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the listener that a pull on the layout calls, and lets the reload finish. */
    void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        finishLoads();
    }
}

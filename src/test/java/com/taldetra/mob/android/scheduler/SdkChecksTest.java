/*
 * Robolectric checks of the scheduler's supporting code: that the merged manifest declares what
 * the scheduler needs, which Compatibility variant is chosen and the user-agent string it builds,
 * and that HttpUtils returns a body only for a 200 response and keeps working across calls on one
 * shared client.
 */
package com.taldetra.mob.android.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.taldetra.mob.android.scheduler.analytics.HttpUtils;
import com.taldetra.mob.android.scheduler.ui.MetaDataUtils;
import com.taldetra.mob.android.scheduler.ui.SchedulerLogActivity;
import com.taldetra.mob.android.scheduler.ui.SchedulerPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SdkChecksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manifestHoldsWhatTheSchedulerNeeds() {
        assertTrue(MetaDataUtils.checkSchedulerPermission(context));
        assertTrue(MetaDataUtils.checkSchedulerReceivers(context));
        assertTrue(MetaDataUtils.checkSchedulerServices(context));
        assertTrue(MetaDataUtils.checkSchedulerActivity(context, SchedulerPreferenceActivity.class.getName()));
        assertTrue(MetaDataUtils.checkSchedulerActivity(context, SchedulerLogActivity.class.getName()));
        // An activity that is not declared is reported as missing, so the checks above are not
        // passing for every name.
        assertFalse(MetaDataUtils.checkSchedulerActivity(context, "ru.tordeza.app.NoSuchActivity"));
    }

    @Test
    public void compatibilityIsTheApi8One() {
        Compatibility compatibility = Compatibility.getInstance();
        // Under this test SDK, getInstance returns the CompatibilityAPI8 variant.
        assertTrue(compatibility instanceof CompatibilityAPI8);
        assertEquals(ApplicationInfo.FLAG_EXTERNAL_STORAGE, compatibility.getFlagExternalStorage());
        // The user-agent string joins manufacturer, model, device, product, brand and SDK with
        // '|', in that order.
        assertEquals(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.PRODUCT + "|"
                + Build.BRAND + "|" + Build.VERSION.SDK, compatibility.getUa());
    }

    @Test
    public void httpReturnsTheBodyOfAnOkResponseOnly() throws Exception {
        LocalServer.start();
        HttpUtils.HttpUtilsResponse ok = HttpUtils.http(context, SchedulerTest.FEED, false);
        assertEquals(200, ok.status);
        assertTrue(ok.getStringResponse().contains("<title>Приходские новости</title>"));
        HttpUtils.HttpUtilsResponse missing = HttpUtils.http(context, "http://news-site.example/none", false);
        assertEquals(404, missing.status);
        // A non-200 response keeps its status code but leaves response null, so callers must check
        // status before reading the body.
        assertNull(missing.response);
    }

    @Test
    public void oneClientServesCallAfterCall() {
        LocalServer.start();
        // getAndroidClient returns one shared instance.
        assertSame(HttpUtils.getAndroidClient(), HttpUtils.getAndroidClient());
        for (int i = 0; i < 3; i++) {
            // Several failed requests in a row, followed by a 200, show that failures leave the
            // shared client usable.
            assertEquals(404, HttpUtils.http(context, "http://news-site.example/none", false).status);
        }
        assertEquals(200, HttpUtils.http(context, SchedulerTest.FEED, false).status);
    }
}

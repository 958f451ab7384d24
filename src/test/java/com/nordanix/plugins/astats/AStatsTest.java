/*
 * Checks the AStats analytics wrappers through UnityAStatsFactory. It covers how debug is decided,
 * what Kontagent's session start sends, how events and revenue are passed on, and what Nanigans
 * and AdX report for first and later launches. Each SDK class keeps a received list of call
 * descriptions that the tests compare, and Kontagent also exposes lastParams, read after the
 * device information is sent. Before each test the lists are cleared and a GlucnWrapperActivity is
 * started, because the wrappers report the current activity.
 */
package com.nordanix.plugins.astats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adx.AdXConnect;
import com.nanigans.Nanigans;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.unity.UnityAStatsFactory;
import com.nordanix.plugins.glucn.AGlucnLauncher.GlucnWrapperActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AStatsTest
{
    /**
     * A key-value list as the game passes it: the key name, then its value k1.
     */
    private static final String[] KEY = { "ASTATS_KONTAGENT_KEY", "k1" };

    private final java.util.List<String> kontagent = com.kontagent.Kontagent.received;
    private Activity activity;

    @Before
    public void launch()
    {
        kontagent.clear();
        Nanigans.received.clear();
        AdXConnect.received.clear();
        // The call descriptions name this activity, so it is kept to build the expected strings.
        activity = Robolectric.buildActivity(GlucnWrapperActivity.class).setup().get();
    }

    private void gluDebug(String content) throws Exception
    {
        // Writes .gludebug to the external storage root. The file's presence turns debug on, and
        // its lines can set values such as KONTAGENT_MODE.
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".gludebug")))
        {
            out.write(content);
        }
    }

    @Test
    public void debugIsAskedForOrMarkedByGluDebug() throws Exception
    {
        AStats.init(true);
        assertTrue(AStats.isDebug());
        AStats.init(false);
        assertFalse(AStats.isDebug());
        // An empty .gludebug file is enough to force debug even when init is given false.
        gluDebug("");
        AStats.init(false);
        assertTrue(AStats.isDebug());
    }

    @Test
    public void initKontagentStartsTheSessionAndSendsTheDevice() throws Exception
    {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a-1");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("d-1");

        // The trailing odd element has no partner, and k1 is still read as the key.
        UnityAStatsFactory.initKontagent(new String[] { "ASTATS_KONTAGENT_KEY", "k1", "odd" }, true, "", false);
        // With no mode and no .gludebug file, the session starts in production.
        assertEquals(Arrays.asList("disableDebug", "startSession k1 " + activity + " production"), kontagent.subList(0, 2));
        assertTrue(kontagent.get(2).startsWith("sendDeviceInformation"));
        assertEquals("1.0", com.kontagent.Kontagent.lastParams.get("v_maj"));
        String data = (String) com.kontagent.Kontagent.lastParams.get("data");
        // Without a .gludebug file, jb is 1 and there is no glu_device entry.
        assertTrue(data, data.contains("\"android_id\": \"a-1\"") && data.contains("\"device_id\": \"d-1\"")
            && data.contains("\"jb\": \"1\"") && !data.contains("glu_device"));
    }

    @Test
    public void gluDebugSetsTheModeOnlyInDebugWithNoModePassed() throws Exception
    {
        // Without a .gludebug file the last flag changes nothing, and the mode stays production.
        UnityAStatsFactory.initKontagent(KEY, false, "", true);
        assertEquals("startSession k1 " + activity + " production", kontagent.get(1));

        // With the file and the flag both set, the mode comes from KONTAGENT_MODE, debug is
        // enabled and the device data carries glu_device.
        gluDebug("KONTAGENT_MODE=test\n");
        kontagent.clear();
        UnityAStatsFactory.initKontagent(KEY, false, "", true);
        assertEquals(Arrays.asList("enableDebug", "startSession k1 " + activity + " test"), kontagent.subList(0, 2));
        assertTrue(((String) com.kontagent.Kontagent.lastParams.get("data")).contains("\"glu_device\": \"1\""));

        kontagent.clear();
        // A mode passed in wins over the file when the flag is true. With the flag false even a
        // passed mode gives production.
        UnityAStatsFactory.initKontagent(KEY, false, "stage", true);
        assertEquals("startSession k1 " + activity + " stage", kontagent.get(1));
        kontagent.clear();
        UnityAStatsFactory.initKontagent(KEY, false, "stage", false);
        assertEquals("startSession k1 " + activity + " production", kontagent.get(1));
    }

    @Test
    public void eventsAndRevenueReachTheSdk()
    {
        // A null mode acts like an empty one, and the restarted session below shows production.
        Kontagent session = UnityAStatsFactory.initKontagent(KEY, false, null, false);
        kontagent.clear();
        session.logEvent("start");
        session.logEvent("win", new String[] { "level", "3" }, new String[] { "say", "\"hi\"", "n", "1" });
        session.trackRevenue(250);
        // A null first array adds nothing, and the second array still becomes the data entry.
        session.trackRevenue(99, null, new String[] { "sku", "gems" });
        // destroy stops the session, and startSession opens it again with the same key and
        // activity.
        session.destroy();
        session.startSession();
        session.stopSession();
        assertEquals(Arrays.asList(
            "customEvent start {}",
            "customEvent win {data={\"say\":\"\\\"hi\\\"\",\"n\":\"1\"}, level=3}",
            "revenueTracking 250 {}",
            "revenueTracking 99 {data={\"sku\":\"gems\"}}",
            "stopSession",
            "startSession k1 " + activity + " production",
            "stopSession"), kontagent);
    }

    @Test
    public void adSdksGetTheLaunch()
    {
        // Each init sets debug first, then reports an install or a launch. For AdX the first
        // argument picks install and the second sets debug.
        UnityAStatsFactory.initNanigans("u7", true, true);
        UnityAStatsFactory.initNanigans("u7", false, false);
        UnityAStatsFactory.initAdX(true, false);
        UnityAStatsFactory.initAdX(false, true);
        assertEquals(Arrays.asList("setDebug true", "trackInstall " + activity + " u7",
            "setDebug false", "trackLaunch " + activity + " u7"), Nanigans.received);
        assertEquals(Arrays.asList("setDebug false", "reportInstall " + activity,
            "setDebug true", "reportLaunch " + activity), AdXConnect.received);
    }
}

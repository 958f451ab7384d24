package com.nordanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/**
 * What the Android host does around the plug-ins in the example and the tests: the device's
 * storage, the main thread's turns, and a player's presses on dialog buttons.
 */
public final class Host
{
    private Host() {}

    /** External storage mounted with the given free bytes, in blocks of 4096. */
    public static void storage(boolean mounted, long freeBytes)
    {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** Runs the main thread's pending work until the condition holds; fails after 5 seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            // Checked before the turn, so that the main thread also runs what came with it.
            boolean done = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (done) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Presses a button of the newest dialog, as a player would, and lets the main thread run. */
    public static void press(int whichButton)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestDialogText()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage();
    }
}

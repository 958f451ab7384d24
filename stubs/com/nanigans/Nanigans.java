package com.nanigans;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Nanigans ad-attribution SDK, not the service: it sends nothing, and records
 * and prints each call as one line, "method arguments".
 */
public class Nanigans
{
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String line)
    {
        received.add(line);
        System.out.println("[Nanigans] " + line);
    }

    public static void setDebug(boolean debug)
    {
        record("setDebug " + debug);
    }

    public static void trackInstall(Activity activity, String userId)
    {
        record("trackInstall " + activity + " " + userId);
    }

    public static void trackLaunch(Activity activity, String userId)
    {
        record("trackLaunch " + activity + " " + userId);
    }
}

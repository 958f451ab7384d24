package com.adx;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AdX ad-attribution SDK, not the service: it sends nothing, and records and
 * prints each call as one line, "method arguments".
 */
public class AdXConnect
{
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String line)
    {
        received.add(line);
        System.out.println("[AdX] " + line);
    }

    public static void setDebug(boolean debug)
    {
        record("setDebug " + debug);
    }

    public static void reportInstall(Activity activity)
    {
        record("reportInstall " + activity);
    }

    public static void reportLaunch(Activity activity)
    {
        record("reportLaunch " + activity);
    }
}

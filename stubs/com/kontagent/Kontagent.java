package com.kontagent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kontagent analytics SDK, not the analytics service: it sends nothing, and
 * records and prints each call as one line, "method arguments", so that the example and the tests
 * can read what it was told.
 */
public class Kontagent
{
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public static Map lastParams;

    private static void record(String line)
    {
        received.add(line);
        System.out.println("[Kontagent] " + line);
    }

    public static void enableDebug()
    {
        record("enableDebug");
    }

    public static void disableDebug()
    {
        record("disableDebug");
    }

    public static void startSession(String apiKey, Context context, String mode)
    {
        record("startSession " + apiKey + " " + context + " " + mode);
    }

    public static void stopSession()
    {
        record("stopSession");
    }

    public static void sendDeviceInformation(Map params)
    {
        lastParams = params;
        record("sendDeviceInformation " + params);
    }

    public static void customEvent(String name, Map params)
    {
        lastParams = params;
        record("customEvent " + name + " " + params);
    }

    public static void revenueTracking(int value, Map params)
    {
        lastParams = params;
        record("revenueTracking " + value + " " + params);
    }
}

package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer, not the engine itself. It holds the current
 * activity and plays the game's side of UnitySendMessage: each message is printed and kept in
 * order, as "gameObject/method/message", so that the example and the tests can read what the
 * game received.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    /** Messages the game received, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        String line = gameObject + "/" + method + "/" + message;
        received.add(line);
        System.out.println("[Unity] " + line);
    }
}

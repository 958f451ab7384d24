package com.dygame.jardyfifo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the DY lobby's FIFO library, not the lobby app. The lobby is another program on
 * the device; here lobbySend plays it sending a line to the game, and lobbyTake takes the
 * lines the game wrote to it, in order.
 */
public class LibInterface
{
    public static final int LOBBY_INSTALLED = 0;
    public static final int LOBBY_NOT_INSTALLED = 1;
    private static final int E_CLOSED = -1;
    private static final int E_WRITE = -2;

    private static final LibInterface instance = new LibInterface();

    /** What startGameZoneIfNotRunning answers: LOBBY_INSTALLED or LOBBY_NOT_INSTALLED. */
    public volatile int lobbyStatus = LOBBY_INSTALLED;
    /** How many of the next writes fail, as when the lobby is busy. */
    public volatile int failingWrites = 0;

    private final Set<Integer> openHandles = new HashSet<Integer>();
    private int lastHandle = 0;
    private final ConcurrentLinkedQueue<String> toGame = new ConcurrentLinkedQueue<String>();
    private final List<String> fromGame = new ArrayList<String>();

    public static LibInterface getInstance()
    {
        return instance;
    }

    public int startGameZoneIfNotRunning(Activity act)
    {
        return lobbyStatus;
    }

    public synchronized int InterfaceFifoClnStart(String appId)
    {
        lastHandle++;
        openHandles.add(lastHandle);
        return lastHandle;
    }

    public synchronized int InterfaceFifoStatus(int handle)
    {
        return openHandles.contains(handle) ? 1 : E_CLOSED;
    }

    public String InterfaceFifoRead(int handle)
    {
        return InterfaceFifoStatus(handle) == 1 ? toGame.poll() : null;
    }

    public synchronized int InterfaceFifoWrite(int handle, String line)
    {
        if (!openHandles.contains(handle))
        {
            return E_CLOSED;
        }
        if (failingWrites > 0)
        {
            failingWrites--;
            return E_WRITE;
        }
        fromGame.add(line);
        System.out.println("[lobby] received: " + line.replace("\t", "\\t"));
        return 0;
    }

    public synchronized void InterfaceFifoStop(int handle)
    {
        openHandles.remove(handle);
    }

    /** The lobby sends a line to the game. */
    public void lobbySend(String line)
    {
        toGame.add(line);
    }

    /** The lobby takes the lines the game wrote since the last take, oldest first. */
    public synchronized List<String> lobbyTake()
    {
        List<String> lines = new ArrayList<String>(fromGame);
        fromGame.clear();
        return lines;
    }
}

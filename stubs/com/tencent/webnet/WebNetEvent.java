package com.tencent.webnet;

/**
 * Stand-in for the Tencent WebNet SDK's event callbacks.
 */
public abstract class WebNetEvent
{
    public abstract boolean SendSMSCB(int state, String mark);

    public abstract boolean SyncMicBlogCB(int state, String mark);
}

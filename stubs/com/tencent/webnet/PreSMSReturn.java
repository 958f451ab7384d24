package com.tencent.webnet;

/**
 * Stand-in for the Tencent WebNet SDK's pre-check result: whether a billing point can be charged,
 * and the charge text to show.
 */
public class PreSMSReturn
{
    public boolean m_bSuccess;
    public String m_contents;
}

package com.tencent.webnet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent WebNet SMS billing SDK, not the billing service or the SMS it sends.
 * Billing points can be charged only between Init and Destroy; a sent SMS is answered on the main
 * thread with state 1041 (unpaid) unless a test or the example sets paying, then 1040.
 */
public class WebNetInterface
{
    public static final int SMS_PAID = 1040;
    public static final int SMS_UNPAID = 1041;

    /** Only a test's or the example's own call sets it. */
    public static boolean paying = false;

    private static WebNetEvent event;
    private static Activity currentActivity;

    public static void Init(Activity activity, WebNetEvent webNetEvent)
    {
        System.out.println("[Tencent] Init(" + activity + ")");
        currentActivity = activity;
        event = webNetEvent;
    }

    public static void SetCurActivity(Activity activity)
    {
        System.out.println("[Tencent] SetCurActivity(" + activity + ")");
        currentActivity = activity;
    }

    /** The activity the SDK works in now, null after Destroy. */
    public static Activity GetCurActivity()
    {
        return currentActivity;
    }

    public static void Destroy()
    {
        System.out.println("[Tencent] Destroy()");
        event = null;
        currentActivity = null;
    }

    public static PreSMSReturn PreSMSBillingPoint(int billingPointId)
    {
        PreSMSReturn ret = new PreSMSReturn();
        ret.m_bSuccess = event != null;
        ret.m_contents = "（计费点" + billingPointId + "，将发送一条计费短信）";
        return ret;
    }

    public static void SMSBillingPoint(int billingPointId, final String mark)
    {
        final WebNetEvent listener = event;
        if (listener == null)
        {
            return;
        }
        final int state = paying ? SMS_PAID : SMS_UNPAID;
        System.out.println("[Tencent] SMSBillingPoint(" + billingPointId + ", " + mark + ") -> " + state);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { listener.SendSMSCB(state, mark); }
        });
    }
}

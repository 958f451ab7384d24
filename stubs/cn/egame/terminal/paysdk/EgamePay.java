package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CT Egame pay SDK, not the billing service. It answers on the main thread:
 * payFailed (unpaid) unless a test or the example sets paying, or playerCancels to play a player
 * who backs out of the SDK's own screen.
 */
public class EgamePay
{
    public static final int E_UNPAID = -1;

    /** Only a test's or the example's own call sets these. */
    public static boolean paying = false;
    public static boolean playerCancels = false;

    public static void pay(Activity activity, final String payInfo, final EgamePayListener listener)
    {
        final boolean paid = paying;
        final boolean cancelled = playerCancels;
        System.out.println("[CT] pay(" + payInfo + ") -> " + (cancelled ? "cancel" : paid ? "success" : "failed"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                if (cancelled) listener.payCancel(payInfo);
                else if (paid) listener.paySuccess(payInfo);
                else listener.payFailed(payInfo, E_UNPAID);
            }
        });
    }
}

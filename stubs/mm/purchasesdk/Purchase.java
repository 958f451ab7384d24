package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the MM carrier billing SDK, not the billing service. It answers on the main
 * thread, as the SDK does: init succeeds once app info is set, and every order is unpaid (a
 * failure) unless a test or the example sets paying to true.
 */
public class Purchase
{
    public static final int INIT_OK = 100;
    public static final int INIT_NO_APP_INFO = 101;
    public static final int ORDER_OK = 102;
    public static final int ORDER_NOT_INITIALIZED = 110;
    public static final int ORDER_UNPAID = 111;

    private static final Purchase instance = new Purchase();

    /** Whether orders are paid; only a test's or the example's own call sets it. */
    public static boolean paying = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appId;
    private String appKey;
    private boolean initialized;

    public static Purchase getInstance()
    {
        return instance;
    }

    public void setAppInfo(String appId, String appKey)
    {
        System.out.println("[MM] setAppInfo(" + appId + ", " + appKey + ")");
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener)
    {
        initialized = appId != null && appKey != null;
        final int code = initialized ? INIT_OK : INIT_NO_APP_INFO;
        System.out.println("[MM] init -> " + getReason(code));
        mainHandler.post(new Runnable() {
            public void run() { listener.onInitFinish(code); }
        });
    }

    public void order(Context context, String paycode, int count, String name, final OnPurchaseListener listener)
    {
        final int code = !initialized ? ORDER_NOT_INITIALIZED : paying ? ORDER_OK : ORDER_UNPAID;
        final HashMap<String, String> info = new HashMap<String, String>();
        if (code == ORDER_OK)
        {
            info.put("Paycode", paycode);
            info.put("OrderId", appId + "-" + System.currentTimeMillis());
        }
        System.out.println("[MM] order(" + paycode + " x" + count + ", " + name + ") -> " + getReason(code));
        mainHandler.post(new Runnable() {
            public void run() { listener.onBillingFinish(code, info); }
        });
    }

    public static String getReason(int code)
    {
        switch (code)
        {
        case INIT_OK: return "init ok";
        case INIT_NO_APP_INFO: return "no app info set";
        case ORDER_OK: return "order paid";
        case ORDER_NOT_INITIALIZED: return "not initialised";
        case ORDER_UNPAID: return "order not paid";
        default: return "unknown code " + code;
        }
    }
}

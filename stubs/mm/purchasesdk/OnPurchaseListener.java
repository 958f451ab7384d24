package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the MM purchase SDK's listener interface: the callbacks that GlucnIap_MM
 * implements.
 */
public interface OnPurchaseListener
{
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap info);

    void onQueryFinish(int code, HashMap info);

    void onUnsubscribeFinish(int code);
}

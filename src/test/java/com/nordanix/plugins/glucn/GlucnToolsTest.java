/*
 * Checks GlucnActivityManager's lifecycle relay and the three carrier billing wrappers: MM, CT and
 * Tencent. Each test builds a GlucnWrapperActivity without starting it, so a wrapper can be set up
 * before setup, and finish destroys whichever controller is current. Purchases are steered by the
 * static paying and playerCancels flags of the SDK classes, and confirmation dialogs are answered
 * with Host.press. Each result is read as the GlucnIapMgr BuyComplete message, with 0, -1 or -2
 * after the product id. A payload of one element makes every wrapper send -2 at once.
 */
package com.nordanix.plugins.glucn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.nordanix.Host;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.GlucnActivityManager;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.IActivityEventListener;
import com.nordanix.plugins.glucn.AGlucnLauncher.GlucnWrapperActivity;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.CT.GlucnIap_CT;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.MM.GlucnIap_MM;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT.GlucnIap_TENCENT;
import com.tencent.webnet.WebNetInterface;
import com.unity3d.player.UnityPlayer;

import cn.egame.terminal.paysdk.EgamePay;
import mm.purchasesdk.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlucnToolsTest
{
    /**
     * The price alone, with no second element. Each wrapper answers it with -2 at once, without a
     * dialog or a looper turn.
     */
    private static final String[] NO_PAYLOAD = { "2" };

    private ActivityController<GlucnWrapperActivity> controller;
    private GlucnWrapperActivity activity;

    @Before
    public void launch()
    {
        // These flags are static and survive between tests in the sandbox, so they are reset each
        // time.
        Purchase.paying = false;
        EgamePay.paying = false;
        EgamePay.playerCancels = false;
        WebNetInterface.paying = false;
        UnityPlayer.received.clear();
        controller = Robolectric.buildActivity(GlucnWrapperActivity.class);
        activity = controller.get();
    }

    @After
    public void finish()
    {
        // Tests that destroy the activity themselves build a new started controller at the end, so
        // there is always one left to destroy here.
        controller.pause().stop().destroy();
    }

    private String bought() throws Exception
    {
        // The result is sent after main-thread work, so the test waits for it.
        Host.until(() -> !UnityPlayer.received.isEmpty());
        return UnityPlayer.received.remove(0);
    }

    @Test
    public void lifecycleReachesListenersOnTheMainThread() throws Exception
    {
        List<String> events = new ArrayList<String>();
        IActivityEventListener listener = new IActivityEventListener() {
            private void on(String event) {
                // Every callback must arrive on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(event);
            }
            public void OnCreate() { on("create"); }
            public void OnStart() { on("start"); }
            public void OnResume() { on("resume"); }
            public void OnPause() { on("pause"); }
            public void OnStop() { on("stop"); }
            public void OnRestart() { on("restart"); }
            public void OnDestroy() { on("destroy"); }
        };
        // One that leaves inside its own callback, ahead of the other.
        GlucnActivityManager.RegisterActivityEventListener(new IActivityEventListener() {
            // It unregisters itself while OnCreate is being dispatched, and delivery to the
            // listener registered after it must still go on.
            public void OnCreate() { GlucnActivityManager.UnregisterActivityEventListener(this); }
            public void OnStart() {} public void OnResume() {} public void OnPause() {}
            public void OnStop() {} public void OnRestart() {} public void OnDestroy() {}
        });
        GlucnActivityManager.RegisterActivityEventListener(listener);
        // The listener is registered twice, yet each event arrives once.
        GlucnActivityManager.RegisterActivityEventListener(listener);
        // setup gives create, start and resume, and restart after stop gives restart followed by
        // start.
        controller.setup().pause().stop().restart().stop().destroy();
        Host.until(() -> true);
        // The manager keeps the activity it saw.
        assertSame(activity, GlucnActivityManager.GetGameActiivty());
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "start", "stop", "destroy"),
            events);

        // A later activity's events do not reach the listener after the first activity was
        // destroyed, so the count stays at 9.
        Robolectric.buildActivity(GlucnWrapperActivity.class).setup().destroy();
        Host.until(() -> true);
        assertEquals(9, events.size());
        controller = Robolectric.buildActivity(GlucnWrapperActivity.class).setup();
    }

    @Test
    public void mmAsksForConfirmationThenOrders() throws Exception
    {
        controller.setup();
        GlucnIap_MM mm = new GlucnIap_MM();
        Bundle extra = new Bundle();
        extra.putString("APPID", "3000");
        extra.putString("APPKEY", "K");
        mm.SetExtraData(extra);
        mm.Init(activity);
        // Init shows a progress dialog at once, and the test waits until the looper closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("请稍候.....", Host.latestDialogText().split(" \\| ")[1]);
        assertTrue(progress.isShowing());
        Host.until(() -> !progress.isShowing());

        Purchase.paying = true;
        mm.BuyProduct(activity, "p.gems", "Gems", new String[] { "2", "30001" });
        // The confirmation names the product and shows the price from the payload's first element.
        assertEquals("购买确认 | Gems,你将发送一条2元短信,不含通讯费", Host.latestDialogText());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GlucnIapMgr/BuyComplete/p.gems,0", bought());

        Purchase.paying = false;
        // With paying false a confirmed purchase fails with -2, and the negative button cancels
        // with -1.
        mm.BuyProduct(activity, "p.gems", "Gems", new String[] { "2", "30001" });
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GlucnIapMgr/BuyComplete/p.gems,-2", bought());
        mm.BuyProduct(activity, "p.gems", "Gems", new String[] { "2", "30001" });
        Host.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("GlucnIapMgr/BuyComplete/p.gems,-1", bought());
        mm.BuyProduct(activity, "p.gems", "Gems", NO_PAYLOAD);
        // Here the message is already there, without waiting.
        assertEquals("GlucnIapMgr/BuyComplete/p.gems,-2", UnityPlayer.received.remove(0));
    }

    @Test
    public void ctReportsWhatThePaySdkAnswers() throws Exception
    {
        controller.setup();
        GlucnIapBase ct = new GlucnIap_CT();
        String[] payload = { "5", "channel" };
        // CT answers without a dialog: paying gives 0, not paying gives -2, and playerCancels
        // gives -1 even though paying is false.
        EgamePay.paying = true;
        ct.BuyProduct(activity, "p.coins", "Coins", payload);
        assertEquals("GlucnIapMgr/BuyComplete/p.coins,0", bought());
        EgamePay.paying = false;
        ct.BuyProduct(activity, "p.coins", "Coins", payload);
        assertEquals("GlucnIapMgr/BuyComplete/p.coins,-2", bought());
        EgamePay.playerCancels = true;
        ct.BuyProduct(activity, "p.coins", "Coins", payload);
        assertEquals("GlucnIapMgr/BuyComplete/p.coins,-1", bought());
        ct.BuyProduct(activity, "p.coins", "Coins", NO_PAYLOAD);
        assertEquals("GlucnIapMgr/BuyComplete/p.coins,-2", UnityPlayer.received.remove(0));
    }

    @Test
    public void tencentFollowsTheActivityAndConfirmsTwice() throws Exception
    {
        GlucnIap_TENCENT tencent = new GlucnIap_TENCENT();
        // Init comes before setup, and once the activity has started WebNetInterface reports it as
        // current.
        tencent.Init(activity);
        controller.setup();
        assertSame(activity, WebNetInterface.GetCurActivity());

        WebNetInterface.paying = true;
        String[] payload = { "3", "Gems " };
        tencent.BuyProduct(activity, "p.shield", "Shield", payload);
        // The first dialog starts with the payload's second element, followed by the price 3.
        assertTrue(Host.latestDialogText().startsWith("Gems （计费点3"));
        Host.press(AlertDialog.BUTTON_POSITIVE);
        // A second confirmation follows the first, and only after both does the result go to the
        // game.
        assertEquals("二次确认是否购买？", Host.latestDialogText().split(" \\| ")[0]);
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GlucnIapMgr/BuyComplete/p.shield,0", bought());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

        WebNetInterface.paying = false;
        tencent.BuyProduct(activity, "p.shield", "Shield", payload);
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GlucnIapMgr/BuyComplete/p.shield,-2", bought());

        // Cancelling at either dialog shows the cancel toast and sends nothing to the game.
        for (int confirmsBeforeCancel = 0; confirmsBeforeCancel < 2; confirmsBeforeCancel++)
        {
            tencent.BuyProduct(activity, "p.shield", "Shield", payload);
            if (confirmsBeforeCancel == 1) Host.press(AlertDialog.BUTTON_POSITIVE);
            Host.press(AlertDialog.BUTTON_NEGATIVE);
            assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(UnityPlayer.received.isEmpty());

        controller.pause().stop().destroy();
        Host.until(() -> true);
        // After destroy, WebNetInterface has no current activity.
        assertNull(WebNetInterface.GetCurActivity());
        // Dialogs are reset, so the check below sees only a dialog that this purchase opens.
        ShadowAlertDialog.reset();
        controller = Robolectric.buildActivity(GlucnWrapperActivity.class).setup();
        // No dialog opens here, even though a new activity has started.
        tencent.BuyProduct(activity, "p.shield", "Shield", payload);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tencent.BuyProduct(activity, "p.shield", "Shield", NO_PAYLOAD);
        assertEquals("GlucnIapMgr/BuyComplete/p.shield,-2", UnityPlayer.received.remove(0));
    }
}

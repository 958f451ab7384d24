/*
 * Drives the three plug-in areas in one Robolectric test, in order: the DY lobby link, the Glucn
 * carrier billing wrappers and the AStats analytics wrappers. It prints what each one produced and
 * asserts nothing. Each step runs the main looper through Host.until or Host.press, so posted work
 * and dialogs finish before the next call. State is shared through statics: the lobby singleton,
 * UnityPlayer.received, the ShadowToast counts, the paying flags of the billing SDK classes and
 * the received lists of the analytics SDK classes. Later sections therefore see what earlier ones
 * left.
 */
package com.nordanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import com.adx.AdXConnect;
import com.dygame.jardyfifo.LibInterface;
import com.nanigans.Nanigans;
import com.nordanix.dygame.wrapper.DyGameMgr;
import com.nordanix.dygame.wrapper.EnterActivity;
import com.nordanix.plugins.astats.AStats;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.unity.UnityAStatsFactory;
import com.nordanix.plugins.glucn.AGlucnLauncher.GlucnWrapperActivity;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.CT.GlucnIap_CT;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.MM.GlucnIap_MM;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT.GlucnIap_TENCENT;
import com.unity3d.player.UnityPlayer;

import com.tencent.webnet.WebNetInterface;

import cn.egame.terminal.paysdk.EgamePay;
import mm.purchasesdk.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the plug-ins as Android would, and this class makes the calls that
 * the game's Unity scripts make, printing what the game, the lobby, the toasts and the SDK
 * stand-ins received. Run it with
 * mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * The three sections run in sequence and share one sandbox; a timeout from Host.until in one
     * section is thrown out of run, and the later sections never run.
     */
    @Test
    public void run() throws Exception
    {
        dyLobbyLink();
        glucnBilling();
        analytics();
    }

    private void dyLobbyLink() throws Exception
    {
        System.out.println("== 1. DY lobby link ==");
        // The startup checks external storage, so it is mounted before the activity starts;
        // 400000000 free bytes become 97656 blocks of 4096.
        Host.storage(true, 400000000L);
        LibInterface lobby = LibInterface.getInstance();
        // setup runs create, start and resume, which opens the link to the lobby and starts the
        // polling that picks up lobbySend lines.
        ActivityController<EnterActivity> enter = Robolectric.buildActivity(EnterActivity.class).setup();

        // Each inner array is one batch sent together. The second batch holds a line with a tab
        // between two Aug commands, and only the last Aug command of a batch is kept. The third is
        // a purchase result with status 113.
        String[][] fromLobby = {
            { "HasDevice" },
            { "Aug1", "Move\tLeft", "Aug2" },
            { "BuyItemDYResult\tStatus:113\tTradeID:T0" },
        };
        for (String[] lines : fromLobby)
        {
            // Both counts are taken before sending, so the wait below ends on whichever comes
            // first: a new toast or a new Unity message.
            int toasts = ShadowToast.shownToastCount();
            int messages = UnityPlayer.received.size();
            for (String line : lines) lobby.lobbySend(line);
            Host.until(() -> ShadowToast.shownToastCount() > toasts || UnityPlayer.received.size() > messages);
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // These requests are queued and go out one per polling cycle. The lobby sees four lines,
        // scene, balance, purchase and result receipt, in that order whatever order the calls are
        // made in.
        DyGameMgr.changeUI(DyGameMgr.UI_HUNT);
        DyGameMgr.GetDyGameMoney();
        DyGameMgr.BuyProduct("a.b.gems100", "6", "Gems");
        DyGameMgr.BuyProductComplete("0", "T1");
        List<String> written = new ArrayList<String>();
        // Each lobbyTake drains only what was written since the last one, so lines are gathered
        // over several turns until four have arrived.
        Host.until(() -> { written.addAll(lobby.lobbyTake()); return written.size() >= 4; });
        System.out.println("the lobby received " + written.size() + " lines");
        // Destroying the activity closes the link to the lobby.
        enter.pause().stop().destroy();
    }

    private void glucnBilling() throws Exception
    {
        System.out.println("== 2. Glucn billing ==");
        // As in GlucnToolsTest, the Tencent wrapper is initialised before setup, so it follows
        // this activity once the activity has started.
        ActivityController<GlucnWrapperActivity> controller = Robolectric.buildActivity(GlucnWrapperActivity.class);
        GlucnWrapperActivity activity = controller.get();
        GlucnIap_TENCENT tencent = new GlucnIap_TENCENT();
        tencent.Init(activity);
        controller.setup();

        // MM takes its APPID and APPKEY as extra data, and they must be set before Init.
        GlucnIap_MM mm = new GlucnIap_MM();
        Bundle extra = new Bundle();
        extra.putString("APPID", "300008888");
        extra.putString("APPKEY", "ABCDEF0123");
        mm.SetExtraData(extra);
        mm.Init(activity);
        // One main-thread turn, so the progress dialog that Init opened can close before the
        // purchase.
        Host.until(() -> true);
        // With paying true the purchase succeeds once the confirmation is accepted. The payload's
        // first element is the price that appears in the confirmation text.
        Purchase.paying = true;
        mm.BuyProduct(activity, "com.game.gems100", "Gems", new String[] { "2", "30000888801" });
        System.out.println("dialog: " + Host.latestDialogText());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.until(() -> true);

        EgamePay.paying = true;
        // CT opens no confirmation dialog; its result reaches the game after one turn.
        new GlucnIap_CT().BuyProduct(activity, "com.game.coins", "Coins", new String[] { "5", "ctchannel01" });
        Host.until(() -> true);

        WebNetInterface.paying = true;
        // Tencent confirms twice, so the positive button is pressed once per dialog before the
        // success toast is read.
        tencent.BuyProduct(activity, "com.game.shield", "Shield", new String[] { "3", "Shield " });
        System.out.println("dialog: " + Host.latestDialogText());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        System.out.println("dialog: " + Host.latestDialogText());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.until(() -> true);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    private void analytics() throws Exception
    {
        System.out.println("== 3. AStats analytics ==");
        Application app = RuntimeEnvironment.getApplication();
        // Kontagent's device data includes the device id only when this permission is held, as
        // AStatsTest shows.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // The wrappers report the current activity, so one is started first.
        Robolectric.buildActivity(GlucnWrapperActivity.class).setup();
        // With false, debug stays off unless a .gludebug file exists on external storage.
        AStats.init(false);
        // The first array holds key-value pairs. With an empty mode and the last flag false, the
        // session starts in production mode.
        Kontagent kontagent = UnityAStatsFactory.initKontagent(new String[] { "ASTATS_KONTAGENT_KEY", "demo-key" }, false, "", false);
        // Each String[] is a flat key-value list. The first goes in as plain parameters, and the
        // second is packed into one JSON data string with its quotes escaped.
        kontagent.logEvent("level_up", new String[] { "level", "2" }, new String[] { "hero", "Li \"Fox\"" });
        kontagent.trackRevenue(600);
        UnityAStatsFactory.initNanigans("user-42", true, false);
        // For AdX the first argument picks an install report over a launch report and the second
        // sets debug; both false give a plain launch without debug.
        UnityAStatsFactory.initAdX(false, false);
        // Nothing in this run clears the received lists, so these counts include every call made
        // above.
        System.out.println("Kontagent received " + com.kontagent.Kontagent.received.size()
            + " calls, Nanigans " + Nanigans.received.size() + ", AdX " + AdXConnect.received.size());
    }
}

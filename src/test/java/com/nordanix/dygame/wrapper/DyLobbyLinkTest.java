/*
 * Checks the link between the game and the DY lobby. It covers what EnterActivity does at start,
 * how lines sent by the lobby reach Unity or become toasts, and how DyGameMgr's queued requests
 * are written back to the lobby. Each test starts the activity through launch, feeds lines with
 * lobbySend, and reads the results from UnityPlayer.received, lobbyTake, toasts, dialogs or
 * captured standard output. Polling runs on its own thread, so results are awaited with
 * Host.until. Checks that something must not happen first wait through fewCycles.
 */
package com.nordanix.dygame.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Process;

import com.dygame.jardyfifo.LibInterface;
import com.nordanix.Host;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DyLobbyLinkTest
{
    /**
     * The lobby is a singleton, so its status, its failure count and its pending lines are reset
     * before each test.
     */
    private final LibInterface lobby = LibInterface.getInstance();
    /**
     * The link prints its states and results to standard output, and the tests search the captured
     * text.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<EnterActivity> enter;

    @Before
    public void freshProcess() throws Exception
    {
        // A new process starts with no DyGameMgr; the sandbox keeps statics between tests.
        Field instance = DyGameMgr.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clearing _instance means queued requests, the handle and the log listener of the last
        // test do not carry over.
        instance.set(null, null);
        lobby.lobbyStatus = LibInterface.LOBBY_INSTALLED;
        lobby.failingWrites = 0;
        // The result is thrown away; this call only drains lines left from the previous test.
        lobby.lobbyTake();
        UnityPlayer.received.clear();
        stdout = System.out;
        // Autoflush is on, so printed() sees each line as soon as it is written. UTF-8 matches the
        // decoding in printed(), which the Chinese texts need.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        // Mounted storage with 97656 free blocks lets start go ahead;
        // startWithoutStorageAsksToLeave overrides it.
        Host.storage(true, 400000000L);
    }

    @After
    public void endProcess()
    {
        // enter is null when a test never launched or already destroyed the activity itself.
        if (enter != null) enter.pause().stop().destroy();
        System.setOut(stdout);
    }

    private void launch()
    {
        enter = Robolectric.buildActivity(EnterActivity.class).setup();
    }

    private int handle() throws Exception
    {
        Field handle = DyGameMgr.class.getDeclaredField("_handle");
        handle.setAccessible(true);
        // Reads the private link handle; 0 means no link was opened.
        return handle.getInt(DyGameMgr.getIntance());
    }

    private String printed() throws Exception
    {
        return printed.toString("UTF-8");
    }

    private List<String> lobbyTakes(int count) throws Exception
    {
        List<String> lines = new ArrayList<String>();
        // Lines are gathered over several turns because each lobbyTake returns only what is new;
        // the list can end up longer than count.
        Host.until(() -> { lines.addAll(lobby.lobbyTake()); return lines.size() >= count; });
        return lines;
    }

    private String unityAfter(String... fromLobby) throws Exception
    {
        for (String line : fromLobby) lobby.lobbySend(line);
        // Only the first Unity message is removed, so a later call sees the next one in order.
        Host.until(() -> !UnityPlayer.received.isEmpty());
        return UnityPlayer.received.remove(0);
    }

    /** Lets the polling thread run a few cycles, for what must not happen. */
    private void fewCycles() throws Exception
    {
        // The sleep comes first, so the polling thread, which runs apart from the main looper, has
        // time to act before one turn runs.
        Thread.sleep(200);
        Host.until(() -> true);
    }

    @Test
    public void startOpensTheLinkAndPolls() throws Exception
    {
        launch();
        // With storage mounted and the lobby installed, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(printed().contains("大厅 安装"));
        // Messages are recorded as object/method/message, and the message is the batch of lobby
        // lines, each followed by a comma.
        assertEquals("GlucnInputMgr/InputCommand/Ping,", unityAfter("Ping"));
    }

    @Test
    public void startWithoutStorageAsksToLeave() throws Exception
    {
        Host.storage(false, 400000000L);
        launch();
        assertEquals("提示", Host.latestDialogText().split(" \\| ")[0]);
        // Pressing the positive button on the storage dialog kills the process.
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startWithoutLobbyOpensNoLink() throws Exception
    {
        lobby.lobbyStatus = LibInterface.LOBBY_NOT_INSTALLED;
        launch();
        DyGameMgr.GetDyGameMoney();
        fewCycles();
        assertTrue(printed().contains("大厅 未安装"));
        // With the lobby not installed, no handle is taken and the balance request never reaches
        // the lobby.
        assertEquals(0, handle());
        assertTrue(lobby.lobbyTake().isEmpty());
    }

    @Test
    public void lobbyLinesReachUnityOrShowToasts() throws Exception
    {
        launch();
        // NoDevice still sends Unity a message, with an empty command, and it also shows a toast.
        assertEquals("GlucnInputMgr/InputCommand/", unityAfter("NoDevice"));
        assertTrue(ShadowToast.showedToast("联线中断，请尝试重新联线"));
        unityAfter("HasDevice");
        assertTrue(ShadowToast.showedToast("已联线成功，请继续游玩"));
        String result = "BuyItemDYResult\tStatus:0\tTradeID:T1";
        assertEquals("GlucnInputMgr/InputCommand/" + result + ",", unityAfter(result));
        // A result with status 0 goes to Unity as the whole line and also shows a toast.
        assertEquals("获取账户财富成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheLastAugCommandIsKept() throws Exception
    {
        launch();
        // Aug1 is dropped because Aug2 follows in the same batch, whatever lies between them. In
        // the next batch Aug3 is the only Aug command, so it is kept.
        assertEquals("GlucnInputMgr/InputCommand/A,B,Aug2,", unityAfter("A", "Aug1", "B", "Aug2"));
        assertEquals("GlucnInputMgr/InputCommand/Aug3,C,", unityAfter("Aug3", "C"));
        // Removing the log listener does not stop lines from reaching Unity.
        DyGameMgr.getIntance().setLogListener(null);
        assertEquals("GlucnInputMgr/InputCommand/D,", unityAfter("D"));
        assertEquals("GlucnInputMgr/InputCommand/E,", unityAfter("E"));
    }

    @Test
    public void lobbyErrorsShowTheirTexts() throws Exception
    {
        launch();
        // Each status code is paired with the toast it shows. 118 and -201 share a text, as do
        // -204 and -206. An unlisted code such as 7 gives a general text with the code appended.
        String[][] codes = {
            { "113", "动游币余额不足，请退出游戏并前往动游大厅进行充值" },
            { "118", "动游大厅账号未登入" },
            { "124", "动游大厅账号已在别处被登入，无法进行购买，请重登" },
            { "-201", "动游大厅账号未登入" },
            { "-204", "联线失败 请重新购买" },
            { "-206", "联线失败 请重新购买" },
            { "7", "交易失败，错误代码:7" },
        };
        for (String[] code : codes)
        {
            // ProcessCmd returns false for these lines. The toast is posted, so one turn runs
            // before it is read.
            assertFalse(enter.get().ProcessCmd("BuyItemDYResult\tStatus:" + code[0] + "\tTradeID:T"));
            Host.until(() -> true);
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
        }
        int toasts = ShadowToast.shownToastCount();
        // A positive balance shows no toast, and a balance of -204 shows the same text as status
        // -204.
        assertFalse(enter.get().ProcessCmd("ReturnBalance\t120"));
        Host.until(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(enter.get().ProcessCmd("ReturnBalance\t-204"));
        Host.until(() -> true);
        assertEquals("联线失败 请重新购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneChangesReachTheLobby() throws Exception
    {
        launch();
        DyGameMgr.changeUI(DyGameMgr.UI_HUNT);
        assertEquals(Arrays.asList("Scene\tPlay"), lobbyTakes(1));
        // The polling thread clears the flag just after its write.
        Host.until(() -> !DyGameMgr.getIntance().uiChanged);
        DyGameMgr.changeUI(DyGameMgr.UI_MENU);
        assertEquals(Arrays.asList("Scene\tMenu"), lobbyTakes(1));
        // Neither an unknown value such as 5 nor a change back to the menu scene already in use
        // writes a line.
        DyGameMgr.changeUI(5);
        DyGameMgr.changeUI(DyGameMgr.UI_MENU);
        fewCycles();
        assertTrue(lobby.lobbyTake().isEmpty());
    }

    @Test
    public void requestsGoOutOneACycleInOrder() throws Exception
    {
        // Requests made before launch are kept and sent once the link opens. Their order is fixed,
        // not the call order, and the two balance requests give a single GetBalance line.
        DyGameMgr.BuyProductComplete("0", "T1");
        DyGameMgr.BuyProduct("a.b.gems100", "6", "Gems");
        DyGameMgr.GetDyGameMoney();
        DyGameMgr.GetDyGameMoney();
        DyGameMgr.changeUI(DyGameMgr.UI_HUNT);
        launch();
        List<String> lines = lobbyTakes(4);
        assertEquals("Scene\tPlay", lines.get(0));
        assertEquals("GetBalance", lines.get(1));
        // ItemID keeps only gems100 of a.b.gems100, TotalFee is the second argument, and Price,
        // Quantity and GameServerURL are left empty.
        assertTrue(lines.get(2), lines.get(2).matches("BuyItemDY\tTradeID:YOUR_CUSTOM_ID\\d+\tTotalFee:6\tItemID:gems100"
            + "\tItemName:Gems\tPrice:\tQuantity:\tGameServerURL:\t"));
        assertEquals("BuyItemDYResultRecv\tStatus:0\tTradeID:T1\t", lines.get(3));
        fewCycles();
        assertTrue(lobby.lobbyTake().isEmpty());
        assertTrue(printed().contains("交易成功"));

        // With one failing write, the purchase line is written on a later try and the failure is
        // printed with ret = -2.
        lobby.failingWrites = 1;
        DyGameMgr.BuyProduct("a.b.gems100", "6", "Gems");
        assertTrue(lobbyTakes(1).get(0).startsWith("BuyItemDY\tTradeID:"));
        assertTrue(printed().contains("write failed try again! ret = -2"));
        // A status of 113 is acknowledged in the same form, and a failure text is printed.
        DyGameMgr.BuyProductComplete("113", "T2");
        assertEquals(Arrays.asList("BuyItemDYResultRecv\tStatus:113\tTradeID:T2\t"), lobbyTakes(1));
        Host.until(() -> printed.toString().contains("交易失败"));
    }

    @Test
    public void stoppingEndsPollingAndTheLink() throws Exception
    {
        launch();
        // stopLoop ends polling, so the later balance request is never written. The link stays
        // open, with status 1, until the activity is destroyed.
        DyGameMgr.getIntance().stopLoop();
        DyGameMgr.GetDyGameMoney();
        fewCycles();
        assertTrue(lobby.lobbyTake().isEmpty());
        int handle = handle();
        assertEquals(1, lobby.InterfaceFifoStatus(handle));

        enter.pause().stop().destroy();
        enter = null;
        // After destroy the status of the old handle is negative.
        assertTrue(lobby.InterfaceFifoStatus(handle) < 0);
    }

    @Test
    public void showLogPrintsOnTheMainThread() throws Exception
    {
        // A log sent before any listener exists is dropped. After launch, ShowLog output appears
        // only once the main thread has run.
        DyGameMgr.ShowLog("dropped: no listener yet");
        launch();
        DyGameMgr.ShowLog("from the game");
        assertFalse(printed().contains("from the game"));
        Host.until(() -> true);
        assertTrue(printed().contains("from the game"));
        assertFalse(printed().contains("dropped"));
    }
}

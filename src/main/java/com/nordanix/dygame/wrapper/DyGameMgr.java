/*
 * Bridges the game to a lobby app over a FIFO channel from LibInterface: connectLobby checks the
 * lobby with startGameZoneIfNotRunning and opens a client handle, and startLoop then polls that
 * handle on a background thread. The static entry points changeUI, GetDyGameMoney, BuyProduct and
 * BuyProductComplete only store a command string or a flag on the lazily created singleton. The
 * polling thread writes at most one pending command per pass and clears its flag once the write
 * returns 0. Each pass also drains incoming lines, filters them through EnterActivity.ProcessCmd
 * and forwards the rest to Unity as one comma-joined message. Log text goes to the installed
 * ShowLogListener, and stop ends the loop and closes the handle.
 */
package com.nordanix.dygame.wrapper;

import android.app.Activity;

import com.dygame.jardyfifo.LibInterface;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class DyGameMgr {
    
    private static final String customId = "YOUR_CUSTOM_ID";
    /**
     * Status values returned by InterfaceFifoStatus; the polling loop treats any other value as an
     * error and keeps the sleep interval of its previous pass.
     */
    private static final int LOBBY_CONNECT_CONNECTING = 0;
    private static final int LOBBY_CONNECT_SUCCESS = 1;
    /**
     * Results of startGameZoneIfNotRunning; only LOBBY_INSTALLED lets connectLobby open the
     * channel.
     */
    private static final int LOBBY_INSTALLED = 0;
    private static final int LOBBY_INSTALLED_E_NOT = 1;

    
    /**
     * Client handle from InterfaceFifoClnStart, where 0 means not connected; the polling thread
     * reads it and stop resets it to 0.
     */
    private int _handle;
    private ShowLogListener _logListener;
    
    public void create(){
            
    }
    
    public void destroy(){
        
    }
    
    public void start(){
        
    }
    
    /**
     * Clearing _loop lets the polling thread leave its loop after its current sleep; the handle is
     * then stopped and zeroed, so connectLobby must run again before the channel can be used.
     */
    public void stop(){
        _loop = false;
        LibInterface.getInstance().InterfaceFifoStop(_handle);
        _handle = 0;
    }
    
    public void loop(){
        
    }
    
    public void pause(){
        
    }
    
    public void resume(){
            
    }
    
    
    
    /**
     * Replaces any earlier listener; while none is set, every log call in this class is skipped.
     */
    public void setLogListener(ShowLogListener listener){
        _logListener = listener;
    }

    /**
     * Returns true only when the lobby check passes and InterfaceFifoClnStart gives a nonzero
     * handle; if the check fails, _handle keeps its earlier value.
     */
    public boolean connectLobby(Activity act){
        boolean ret = false;

        if(DyGameMgr.getIntance().checkLobbyIntalled(act)){
            _handle = LibInterface.getInstance().InterfaceFifoClnStart("YOUR_LOBBY_APP_ID");
            if(_logListener != null){
                _logListener.show("InterfaceFifoClnStart ret=" + _handle);
            }
            if(_handle == 0){
                if(_logListener != null){
                    _logListener.show("连接大厅:失败");
                }
            }else{
                if(_logListener != null){
                    _logListener.show("连接大厅:成功");
                }
                ret = true;
            }
        }
        
        return ret;
    }
    
    public boolean checkLobbyIntalled(Activity act){
        boolean ret = false;
        
        // Only a result of 0 counts as installed; 1 and any unknown value are logged and return
        // false.
        int lobbyStatus = LibInterface.getInstance().startGameZoneIfNotRunning(act);
        if(_logListener != null){
            _logListener.show("startGameZoneIfNotRunning ret=" + lobbyStatus);
        }
        switch(lobbyStatus){
        case LOBBY_INSTALLED:
            if(_logListener != null){
                _logListener.show("大厅 安装");
            }
            ret = true;
            break;
        case LOBBY_INSTALLED_E_NOT:
            if(_logListener != null){
                _logListener.show("大厅 未安装");
            }                   
            break;
        default:
            if(_logListener != null){
                _logListener.show("大厅 unknown ret=" + lobbyStatus);
            }
            break;
        }
        
        return ret;
    }
    
    /**
     * Polling flag for the thread from startLoop; once stopLoop or stop sets it false, a thread
     * started later by startLoop exits on its first check.
     */
    boolean _loop = true;
    
    /**
     * Starts a new background thread on each call; each pass reads the channel status, then sleeps
     * 500 ms while connecting or 20 ms once connected.
     */
    public void startLoop(){
        Thread th = new Thread(){
            public void run(){
                // Declared outside the loop, so a pass with an unknown status reuses the interval
                // set by the previous pass.
                long sleep = 20;
                while(_loop){
                    int re = LibInterface.getInstance().InterfaceFifoStatus(_handle);
                    switch(re){
                    case LOBBY_CONNECT_CONNECTING:
                        sleep = 500;
                        break;
                    case LOBBY_CONNECT_SUCCESS:
                        sleep = 20;
                        ArrayList<String> cmds = new ArrayList<String>();
                        long time = System.currentTimeMillis();
                        // Drains every queued line; reading stops at the first null or blank
                        // result, and that result is not kept.
                        while(true){
                            String cmd = LibInterface.getInstance().InterfaceFifoRead(_handle);
                            if(cmd != null && cmd.trim().equals("")) break;
                            if(cmd==null) break;
                            cmds.add(cmd);
                        }
                        // Called even when nothing was read; the list overload returns at once for
                        // an empty list.
                        parseCmd(cmds);
                        
                        
                        // At most one outgoing command is written per pass, in this priority:
                        // scene change, balance request, purchase, purchase result. A flag is
                        // cleared only when the write returns 0, so a failed write is retried on a
                        // later pass and lower-priority commands wait behind it.
                        if(DyGameMgr.getIntance().uiChanged){
                            // Stays -1 if uiChangeTo is neither scene constant, which counts as a
                            // failed write and leaves uiChanged set.
                            int wr = -1;
                            if(DyGameMgr.getIntance().uiChangeTo == DyGameMgr.UI_MENU){
                                wr = LibInterface.getInstance().InterfaceFifoWrite(_handle, "Scene\tMenu");
                            }else if(DyGameMgr.UI_HUNT == DyGameMgr.getIntance().uiChangeTo){
                                wr = LibInterface.getInstance().InterfaceFifoWrite(_handle, "Scene\tPlay");
                            }
                            if( wr != 0 ){
                                System.out.println("[GLUCN] write failed try again! ret = "+wr);
                            }else
                            {
                                System.out.println("[GLUCN] write success! ui to "+DyGameMgr.getIntance().uiChangeTo );
                                DyGameMgr.getIntance().uiChanged = false;
                            }
                        }else if( DyGameMgr.getIntance().isGetDy ){
                        	int wr = LibInterface.getInstance().InterfaceFifoWrite(_handle, "GetBalance");
                            if( wr != 0 ){
                                System.out.println("[GLUCN] write failed try again! ret = "+wr);
                            }else
                            {
                            	 DyGameMgr.getIntance().isGetDy = false;
                                System.out.println("[GLUCN] write success! getBalance ");
                            }
                        }else if( DyGameMgr.getIntance().isBuyCmd ){
                        	int wr = LibInterface.getInstance().InterfaceFifoWrite(_handle, buyCmd);
                            if( wr != 0 ){
                                System.out.println("[GLUCN] write failed try again! ret = "+wr);
                            }else
                            {
                            	DyGameMgr.getIntance().isBuyCmd = false;
                                System.out.println("[GLUCN] write success! buyProduct ");
                            }
                        }else if( DyGameMgr.getIntance().isBuyComplete ){
                        	int wr = LibInterface.getInstance().InterfaceFifoWrite(_handle, buyCompleteCmd);
                            if( wr != 0 ){
                                System.out.println("[GLUCN] write BuyComplete failed try again! ret = "+wr);
                            }else
                            {
                            	DyGameMgr.getIntance().isBuyComplete = false;
                                System.out.println("[GLUCN] write BuyComplete success! "+buyCompleteCmd );
                                
                                // isIAPSuccess comes from the status passed to BuyProductComplete;
                                // the result text is shown only after the result command has been
                                // written.
                                if(_logListener != null){
                                	if( DyGameMgr.getIntance().isIAPSuccess ){
                                		_logListener.show("交易成功");
                                	}else{
                                		 _logListener.show("交易失败");
                                	}
                                }
                            }
                        }
                        
                        break;
                    default:
                        if(_logListener != null){
                            _logListener.show("读取状态：连接Error="+ re);
                        }           
                        System.out.println("[GLUCU] unkonwn re=" + re);                         
                        break;
                    }
                    
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };      
        };
        th.start();
    }
    
    /**
     * Sends one non-blank command straight to the Unity object, with no ProcessCmd filtering.
     */
    protected void parseCmd(String cmd) {
        if(cmd==null || cmd.trim().equals("")) return;
        UnityPlayer.UnitySendMessage("GlucnInputMgr", "InputCommand", cmd);		//直接发送cmd到c#			
    }
    
    /**
     * Example of the filtering below: A, Aug1, B, Aug2 becomes A, B, Aug2, because the later Aug
     * entry replaces the earlier one and is appended at the end; commands for which ProcessCmd
     * returns true are left out entirely.
     */
    protected void parseCmd(ArrayList<String> cmds) {
        if( cmds.size() <= 0 ) return;
        ArrayList<String> ret = new ArrayList<String>();
        // index in ret of the latest "Aug" command; earlier ones are dropped
        int augIndex = -1;
        for(int i=0;i<cmds.size();i++)
        {
            String str = cmds.get(i);
            if(!str.contains("Aug"))
            {
                if(!EnterActivity.instance.ProcessCmd(str))		
                {
                    ret.add(str);
                    
                }
                
            }
            else
            {
                if(augIndex == -1)
                {
                    augIndex = ret.size();
                }
                else
                {
                    // The stored index stays valid because entries after it are only ever
                    // appended; after removal the new Aug entry goes to the current end.
                    ret.remove(augIndex);
                    augIndex = ret.size();
                }
                ret.add(str);
            }
 
        }
        // Every kept command is followed by a comma, so the message ends with one; if ProcessCmd
        // consumed every command, an empty string is still sent to Unity.
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<ret.size(); ++i ) {
                sb.append(ret.get(i));
                sb.append(",");
        }
        
        UnityPlayer.UnitySendMessage("GlucnInputMgr", "InputCommand", sb.toString());
        if(_logListener != null){
            _logListener.show("[GLUCN] java send cmd size="+ret.size()+"/"+cmds.size());
        }
}
    public void stopLoop(){
        _loop = false;
    }

    private static DyGameMgr _instance;
    /**
     * Creates the shared instance on first call; the static entry points and the polling thread
     * all reach state through it.
     */
    static public DyGameMgr getIntance(){
        if(_instance == null){
            _instance = new DyGameMgr();
        }
        
        return _instance;
    }
    
    /**
     * Does nothing until an instance exists and a listener has been set.
     */
    static public void ShowLog(String strText){
        if(_instance != null && _instance._logListener != null){
            _instance._logListener.show(strText);
        }
    }


    public static final int UI_MENU = 0;
    public static final int UI_HUNT = 1;
    
    public boolean uiChanged = false;
    public int uiChangeTo = UI_MENU;
    /**
     * Compares against the last requested scene, not the last one written, so repeating a pending
     * request does nothing; values other than UI_MENU and UI_HUNT are ignored.
     */
    public static void changeUI(int indexPanel){
    	if(getIntance().uiChangeTo != indexPanel){		//当前屏幕与屏幕改变后的位置不同，转换屏幕
            if(indexPanel == UI_MENU){
                getIntance().uiChangeTo = indexPanel;
                getIntance().uiChanged = true;
            }else if( UI_HUNT == indexPanel ){
                getIntance().uiChangeTo = indexPanel;
                getIntance().uiChanged = true;
            }
    	}
    }
    
    public long getdy = 0;
    public boolean isGetDy = false;
    /**
     * Only raises the flag, so repeated calls before the loop writes GetBalance collapse into one
     * request.
     */
    public static void GetDyGameMoney(){
        if( false == DyGameMgr.getIntance().isGetDy ) {
            DyGameMgr.getIntance().isGetDy = true;
        }
    }
  	
    String fee;
    String productId;
    String productName;
    boolean isBuyCmd = false;
    String buyCmd = "";
    /**
     * Keeps the text after the last dot of productId, e.g. a.b.gem10 gives gem10, and builds a
     * tab-separated message of Key:value fields ending in a tab, with Price, Quantity and
     * GameServerURL left empty. TradeID is customId followed by the current time in milliseconds.
     * A second call before the loop writes replaces the pending message.
     */
    public static void BuyProduct(String productId, String totalFee,String productName){
    	String itemIDTemp = productId;
    	int index = itemIDTemp.lastIndexOf(".");
    	if(index!=-1){
    		itemIDTemp = itemIDTemp.substring(index + 1);
    	}
        String tradeId =customId+System.currentTimeMillis();
        
        DyGameMgr.getIntance().productId=itemIDTemp;
        DyGameMgr.getIntance().fee=totalFee;
        DyGameMgr.getIntance().productName=productName;
        StringBuilder sb = new StringBuilder();
    	sb.append("BuyItemDY" );
    	sb.append("\t").append( "TradeID"+":"+tradeId );
		sb.append("\t").append( "TotalFee"+":"+DyGameMgr.getIntance().fee );
		sb.append("\t").append( "ItemID"+":"+DyGameMgr.getIntance().productId );
		sb.append("\t").append( "ItemName"+":"+DyGameMgr.getIntance().productName );
		sb.append("\t").append( "Price"+":"+"" );
		sb.append("\t").append( "Quantity"+":"+"" );
		sb.append("\t").append( "GameServerURL"+":"+"");
		sb.append("\t");
		DyGameMgr.getIntance().buyCmd = sb.toString();
        DyGameMgr.getIntance().isBuyCmd = true;
       
	}

	public void BuyProduct_Request(String productId, String totalFee,String productName){
		EnterActivity.instance._mainHandler.obtainMessage(500);
	}

	boolean isBuyComplete = false;
	String buyCompleteCmd = "";
	/**
	 * Only status 0 marks the purchase as successful; the tradeId is echoed in the result message,
	 * which waits for the polling loop to write it.
	 */
	public static void BuyProductComplete(String status,String tradeId){
		DyGameMgr.getIntance().isIAPSuccess = false;
		 StringBuilder sb = new StringBuilder();
	    	sb.append("BuyItemDYResultRecv" );
			sb.append("\t").append( "Status"+":"+status );
			sb.append("\t").append( "TradeID"+":"+tradeId );
			sb.append("\t");
			DyGameMgr.getIntance().buyCompleteCmd = sb.toString();
          DyGameMgr.getIntance().isBuyComplete = true;
          if( status.equals("0") ){
        	  DyGameMgr.getIntance().isIAPSuccess = true;
          }
       
	}
	boolean isIAPSuccess = false;
}

/*
 * Unity activity that opens the lobby connection and turns its messages into console output and
 * toasts. onCreate records itself in the static instance, runs the storage check, installs a log
 * listener that posts text to the main-thread handler, and starts DyGameMgr's polling loop once
 * connectLobby succeeds. DyGameMgr calls ProcessCmd for each incoming command, and toasts are
 * posted through the same handler so UI work runs on the main thread; onDestroy stops the channel.
 */
package com.nordanix.dygame.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class EnterActivity extends UnityPlayerActivity {

	private int _handle;
	
    /**
     * Set in onCreate before the polling loop starts, which matters because DyGameMgr reaches
     * ProcessCmd through it.
     */
    static EnterActivity instance = null;
    /**
     * Bound to the main looper, so toasts posted from the polling thread appear on the UI thread;
     * what 0 prints obj, the three toast codes show obj as a long toast, and other codes are
     * ignored.
     */
    Handler _mainHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
                System.out.println(msg.obj);
                break;
            case SHOW_TOAST_NODEVICES:
            case SHOW_TOAST_HASDEVICES:
            case SHOW_TOAST_PAY:        	
            	Toast.makeText(EnterActivity.instance, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        instance = this;
        if( !CheckSDCondition() ) {			//检测SD卡
            this.finish();  
        } else 
        {
            DyGameMgr.getIntance().setLogListener(new ShowLogListener(){
                @Override
                public void show(String strText) {
                	Message msg = _mainHandler.obtainMessage(0);
					msg.obj = strText;
					msg.sendToTarget();
                }
            }); 
            
            if(DyGameMgr.getIntance().connectLobby(this)){
            	DyGameMgr.getIntance().startLoop();
            }
        }    
	} 
    
    public final static int SHOW_TOAST_NODEVICES = 11;		//无设备动游显示
    public final static int SHOW_TOAST_HASDEVICES = 12;		//有设备动游显示
    public final static int SHOW_TOAST_PAY = 13;			//交易成功或是失败
    /**
     * Fails when external storage is not mounted or has under 300,000,000 bytes free; a failure
     * shows an exit dialog and also kills the process after 15 seconds if the button is not
     * pressed. Returns true on every path, so onCreate goes on to connect while the dialog is
     * pending.
     */
    private boolean CheckSDCondition(){
        boolean isNeedExit = false;
        final long TIP_SD_CAPACITY = 300000000;       //300M
        
        boolean mExternalStorageAvailable = false;
        boolean isSDCapacityEnough = true;

        
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        }
        
        if(getSDAvailableSize()<TIP_SD_CAPACITY){
            isSDCapacityEnough = false;
            
        }
        
        if( !mExternalStorageAvailable || !isSDCapacityEnough ){
            /*
             如不存在sd卡或者可用空间不足，则提示玩家插入SD卡，点击后关闭游戏
             */
            isNeedExit = true;
        }
        
        if( isNeedExit ){
            _mainHandler.post(new Runnable(){
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
                    dialog.setTitle("提示");
                    dialog.setMessage("请先插入SD卡，再进行此游戏 !\n温馨提示：SD卡的内存空间需要300MB以上");
                    dialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener(){
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    dialog.show();
                    
                    _mainHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 15000);                  
                }
                
            });
        }
        
        return true;
    }
    /**
     * Free bytes are block size times available blocks, e.g. 4096 × 100,000 = 409,600,000, which
     * passes the 300,000,000 check.
     */
    private long getSDAvailableSize()
    {
        File path = Environment.getExternalStorageDirectory(); 
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize*availableBlocks;
    }
    /**
     * Routes the text through the handler's what-0 case, so it is only printed.
     */
    protected void parseCmd(String cmd) {
    	Message msg = _mainHandler.obtainMessage(0);
		msg.obj = cmd;
		msg.sendToTarget();
	}
  
    
    protected void onDestroy() {
        DyGameMgr.getIntance().stop();
        
        super.onDestroy();
    };
	/**
	 * Returns true only for NoDevice and HasDevice, which DyGameMgr then drops instead of
	 * forwarding; purchase-result and balance lines may raise toasts but return false, so they
	 * still reach Unity.
	 */
	public boolean ProcessCmd(String str) {
		if(str.equals( "NoDevice" ))
		{
			Message msg = _mainHandler.obtainMessage( SHOW_TOAST_NODEVICES );
			msg.obj = "联线中断，请尝试重新联线";
			msg.sendToTarget();
			return true;
		}
		else if(str.equals( "HasDevice" )){
			Message msg = _mainHandler.obtainMessage( SHOW_TOAST_HASDEVICES );
			msg.obj = "已联线成功，请继续游玩";
			msg.sendToTarget();
			return true;
		}
		else if(str.contains( "BuyItemDYResult" )){
			// Fields are tab-separated Key:value pairs; a Status value of 0 shows the success
			// toast and returns at once, and any other value goes to ProcessError.
			String tmp[]=str.split("\t");
			for(int i=0;i<tmp.length;i++){
				if(tmp[i].contains("Status")){
					String statsTemp = GetPairValue(tmp[i]);
					if(statsTemp.equals("0")){
						Message msg = _mainHandler.obtainMessage( SHOW_TOAST_PAY );
						msg.obj = "获取账户财富成功";
						msg.sendToTarget();
						return false;
					}else{
						//获取失败
						ProcessError(statsTemp);
					}
				}
			}
			return false;
		}
		//获取余额失败时显示错误
		else if(str.contains( "ReturnBalance" )){
			// Expects the code in the second tab field; for example ReturnBalance, tab, -201 sends
			// -201 to ProcessError, while a field without a minus sign raises no toast.
			String temp[] = str.split("\t");
			if(temp.length>1){
				if(temp[1].contains("-")){//错误码以"-"开头
					ProcessError(temp[1]);
				}
			}
			return false;
		}
		return false;
	}
    
	/**
	 * Maps each listed code to a fixed message and any other code to a generic failure text with
	 * the code appended, then posts it as a pay toast.
	 */
	void ProcessError(String error){
		Message msg = _mainHandler.obtainMessage( SHOW_TOAST_PAY );
		if(error.equals("113")){//余额不足
			msg.obj = "动游币余额不足，请退出游戏并前往动游大厅进行充值";
		}else if(error.equals("118")){
			msg.obj = "动游大厅账号未登入";//未登陆
			
		}else if(error.equals("124")){
			msg.obj = "动游大厅账号已在别处被登入，无法进行购买，请重登";//已在别处登陆
			
		}else if(error.equals("-201")){
			msg.obj = "动游大厅账号未登入";//未登陆			
		}else if(error.equals("-204")){
			msg.obj = "联线失败 请重新购买";			
		}else if(error.equals("-206")){
			msg.obj = "联线失败 请重新购买";			
		}
		else{
		    msg.obj = "交易失败，错误代码:"+error;			
		}
		msg.sendToTarget();		
	}
	
	/**
	 * Returns the part after the first colon, e.g. Status:0 gives 0; text after a second colon is
	 * dropped, and input with no colon gives an empty string.
	 */
	String GetPairValue( String sValue ){
		String temp[] = sValue.split(":");
		return temp.length > 1 ? temp[1] : "";		
	}
}

/*
 * Connects the shared IAP base to WebNetInterface SMS billing. Init does not set up the SDK
 * directly. It registers a lifecycle listener that initialises the SDK in OnCreate, updates the
 * current activity in OnResume and destroys the SDK in OnDestroy. BuyProduct reads a billing point
 * and opens two confirmation dialogs in turn. The second dialog stores the product id in the
 * static produ_ID and sends the SMS, and SendSMSCB later reports the result using that stored id.
 * isclick and produ_ID are static, so every instance shares them.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.nordanix.plugins.glucn.AGlucnActivityWrapper.GlucnActivityManager;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.IActivityEventListener;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;

public class GlucnIap_TENCENT extends GlucnIapBase
{
	public static final String SDK_NAME = "tencent";
    @Override
    public String GetSdkName()   { return SDK_NAME; }
    
    @Override
    public boolean IsSdkRequiresExtraData() { return false; }
    
    @Override
    public void Init( Activity gameActivity ) 
    {
        // SDK setup happens only when this registered listener's OnCreate is invoked.
        GlucnActivityManager.RegisterActivityEventListener( new IActivityEventListener()
        {
			@Override
			public void OnStart() {}

			@Override
			public void OnResume() 
			{
				WebNetInterface.SetCurActivity( GlucnActivityManager.GetGameActiivty() );
			}

			@Override
			public void OnRestart() {}

			@Override
			public void OnPause() {}

			@Override
			public void OnStop() {}

			@Override
			public void OnDestroy() 
			{
				WebNetInterface.Destroy();
			}

			@Override
			public void OnCreate()
			{
				// The WebNetEvent passed here receives the result of every SMS billing request.
				WebNetInterface.Init( GlucnActivityManager.GetGameActiivty(), new WebNetEvent() 
				{
					@Override
					public boolean SendSMSCB(int state, String s)
					{
						Debug.w( "GlucnIap_TENCENT.SendSMSCB(): " + "mark = " + s + "  " + state );
						
						// 1040 is success, 1041-1045 are the SMS error states
						switch( state )
						{
						case 1040:
							Toast.makeText( GlucnActivityManager.GetGameActiivty(), "购买成功", Toast.LENGTH_LONG ).show();
							// The product id comes from the static produ_ID set in secondConfirm,
							// because the callback itself does not carry it.
							BuyComplete( 0, produ_ID );
							break;
							
						case 1041:
						case 1042:
						case 1043:
						case 1044:
						case 1045:
							Debug.w( "GlucnIap_TENCENT.SendSMSCB(): " + s + " error occured." );							
							BuyComplete( -2, produ_ID );
							break;
							
						// Any state outside 1040 to 1045 is ignored, and BuyComplete is not called
						// for it.
						default:
							break;
						}
						
						return true;
					}

					@Override
					public boolean SyncMicBlogCB(int state, String s) 
					{
						return false;
					}
				} );
			}
        });
    }
    
    @Override
    public void UnInit( Activity gameActivity ) {}
	    
    /**
     * BuyProduct does nothing while this is true. The confirm and cancel buttons of both dialogs
     * set it back to false.
     */
    public static boolean isclick = false;
	/**
	 * Holds the product from the most recent second confirmation. A new confirmation before the
	 * earlier SMS callback arrives overwrites it.
	 */
	public static String produ_ID = "";
	
	@Override
	public void BuyProduct( Activity gameActivity, final String productId, final String productName, final String[] payload )
	{
		if( !isclick )
		{
			if( null == payload || payload.length < 2 )
			{
				Debug.w( "GlucnIap_CM.BuyProduct: Invalid payload data." );
				BuyComplete( -2, productId ); 
			}
			else
			{
				// The first payload entry must be a decimal integer. Any other text makes parseInt
				// throw NumberFormatException, which is not caught here.
				int billingPointId = Integer.parseInt( payload[0] );
				String info = payload[1];
				
				showIAPDialog( gameActivity, productId, billingPointId, info );							
			}
		}
	}
	
	@Override
    public boolean SdkIsExitSupported()  { return false; }
    @Override
    public boolean SdkIsSoundEnabled() { return true; }
	@Override
	public void SdkViewMoreGame( Activity gameActivity ) {}	
	@Override
	public void SdkExitGame( Activity gameActivity ) {}
    
	private static void showIAPDialog( final Activity activity, final String productId, final int billingPointId, final String info ) 
	{
	    // The billing point is checked before any dialog appears. If m_bSuccess is false, nothing
	    // is shown and no BuyComplete is reported.
	    PreSMSReturn ret = WebNetInterface.PreSMSBillingPoint( billingPointId );
	    Debug.d( "GlucnIAP_TENCNET.showIAPDialog(): " + billingPointId + "  " + ret.m_bSuccess + "  " + ret.m_contents );
	    
	    if( ret.m_bSuccess )
	    {
	    	AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
	    	// The dialog title is the caller's info text followed directly by the SDK's
	    	// m_contents.
	    	dialog.setTitle( info + ret.m_contents );
	    	
	    	dialog.setPositiveButton( "确定", new DialogInterface.OnClickListener()
	    	{
	  		  @Override
	  		  public void onClick(DialogInterface dialog, int which)
	  		  {
	  			 secondConfirm( activity, productId, billingPointId );
	  			 dialog.dismiss();
	  		  }
	    	});
	
	    	dialog.setNegativeButton( "取消", new DialogInterface.OnClickListener()
	    	{
	  		  @Override
	  		  public void onClick(DialogInterface dialog, int which)
	  		  {
	  			// Cancelling at either dialog only shows a toast and clears isclick. BuyComplete
	  			// is not called.
	  			Toast.makeText(activity, "取消购买", Toast.LENGTH_LONG).show();
	  			dialog.dismiss();
	  			isclick = false;
	  		  }
	    	});
	
	    	dialog.show();
	    }
	}
	
	/**
	 * The second confirmation step. Only its positive button actually sends the SMS billing
	 * request.
	 */
	private static void secondConfirm( final Activity activity, final String productId, final int billingPointId )
	{
	    AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
	    
	    dialog.setTitle( "二次确认是否购买？" );
	    
	    dialog.setPositiveButton( "确定", new DialogInterface.OnClickListener()
	    {
	      @Override
	      public void onClick( DialogInterface dialog, int which )
	      {
	        isclick = false;
	        produ_ID = productId;        
	        
	        // The second argument is the billing point followed by the current millisecond time.
	        // For example, point 5 at time 123456 gives "5123456".
	        WebNetInterface.SMSBillingPoint( billingPointId, "" + billingPointId + System.currentTimeMillis() );
	        dialog.dismiss();
	      }
	     });
	
	    dialog.setNegativeButton( "取消", new DialogInterface.OnClickListener()
	    {
	     @Override
	     public void onClick(DialogInterface dialog, int which)
	     {
	    	Toast.makeText(activity, "取消购买", Toast.LENGTH_LONG).show();
	    	dialog.dismiss();
	    	isclick = false;
	     }
	    });
	
	    dialog.show();
	}
}

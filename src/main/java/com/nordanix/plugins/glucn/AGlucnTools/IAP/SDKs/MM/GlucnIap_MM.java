/*
 * Connects the shared IAP base to the Purchase SDK. Init reads the app id and key from bundle,
 * sets them on the Purchase singleton and starts an asynchronous init. The progress dialog shown
 * there is dismissed again by onInitFinish. BuyProduct shows a price confirmation dialog; pressing
 * the positive button places an order, and onBillingFinish maps the status code to BuyComplete.
 * Init must run before BuyProduct, because it sets both context and purchase. A single
 * ProgressDialog is shared by initialisation and every order.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.MM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class GlucnIap_MM extends GlucnIapBase
{
	/**
	 * The activity passed to Init. showProgressDialog builds its dialog with it, so the dialog
	 * cannot be created before Init.
	 */
	private Context context;
	
	/**
	 * The singleton from Purchase.getInstance(), assigned in Init and null until then.
	 */
	private Purchase purchase;
	 
    private static final String   KEY_APPKEY    = "APPKEY";
    private static final String   KEY_APPID     = "APPID";
    
    public static final String SDK_NAME = "mm";
	@Override
	public String GetSdkName() { return SDK_NAME; }
	
	@Override
	public boolean IsSdkRequiresExtraData() { return true; }

    @Override
	public void Init( Activity gameActivity ) 
    {
        context = gameActivity;
    	
        //init
        purchase = Purchase.getInstance();
        try 
        {
        	// Any exception while reading the keys or setting app info is only printed. Init then
        	// goes on to purchase.init regardless.
        	String appId = bundle.getString(KEY_APPID);
        	String appKey = bundle.getString(KEY_APPKEY);
            purchase.setAppInfo(appId, appKey);
        } 
        catch (Exception e1) 
        {
            e1.printStackTrace();
        }
        try 
        {
			// Of this listener's callbacks, only onInitFinish does any work: it logs the reason
			// text for the code and hides the progress dialog.
			purchase.init(gameActivity, new OnPurchaseListener() 
			{  
				public void onAfterApply() { }  
				public void onAfterDownload() { }  
				public void onBeforeApply() { }  
				public void onBeforeDownload() { }  
				public void onBillingFinish(int arg0, HashMap arg1) { }  
				public void onQueryFinish(int arg0, HashMap arg1) { }  
				public void onUnsubscribeFinish(int arg0) { }  
				  
				@Override  
				public void onInitFinish(int code) 
				{
					Log.d("GlucnIap_MM", "Init finish, status code = " + code);
					
					String result = "初始化结果：" + Purchase.getReason(code);
					Log.d("GLucnIap_MM", result);
					
					dismissProgressDialog();
				}  

			});
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The dialog is shown after purchase.init has been started and stays up until onInitFinish
		// dismisses it.
		showProgressDialog();
	}
    
	@Override
	public void UnInit( Activity gameActivity ) { }
	    
    /**
     * Does nothing when the dialog was never created or is already hidden, so callbacks can call
     * it without checking first.
     */
    public void dismissProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing()) 
        {
        	mProgressDialog.dismiss();
        }
    }
    
    /**
     * The dialog is created once, on first use, and reused after that. It is shown only when not
     * already visible, so repeated calls never stack dialogs.
     */
    private void showProgressDialog()
    {
        if (null == mProgressDialog)
        {
        	mProgressDialog = new ProgressDialog(context);
        	mProgressDialog.setIndeterminate(true);
        	mProgressDialog.setMessage("请稍候.....");
        }
        if (!mProgressDialog.isShowing()) 
        {
        	mProgressDialog.show();
        }
    }
    
    private ProgressDialog mProgressDialog;
    
    @Override
    public void BuyProduct(final Activity gameActivity, final String productId, final String productName, final String[] payload)
    {
    	// The payload must hold the price text at index 0 and the paycode at index 1. Anything
    	// shorter reports -2 without showing a dialog.
    	if (null == payload || payload.length < 2) 
    	{
    		Debug.w("GlucnIap_MM.BuyProduct: Invalid payload data.");
			BuyComplete(-2, productId);
		} 
    	else
    	{
			String productPrice = payload[0];
			final String paycode = payload[1];

			String title = "购买确认";
			// Both values are inserted as plain text. For productName "Gold" and price "2", the
			// message contains "Gold" and "2" at the two %s positions.
			String msg = String.format("%s,你将发送一条%s元短信,不含通讯费", productName, productPrice);

			AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					try 
					{
						//show loading
						showProgressDialog();
						// Orders a quantity of 1 for the paycode. The result comes back
						// asynchronously through onBillingFinish.
						purchase.order(gameActivity, paycode, 1, productName, new OnPurchaseListener() 
						{

							public void onAfterApply() {}

							public void onAfterDownload() {}

							public void onBeforeApply() {}

							public void onBeforeDownload() {}

							public void onBillingFinish(int code, HashMap arg1) 
							{
								Log.d("GlucnIap_MM", "billing finish, status code = " + code);
								String result = "订购结果：订购成功";

								// The code treats status 102 or 104 as success. For those codes,
								// each extra field from arg1 is appended to the log text only when
								// it is non-null and not blank.
								if (code == 102 || code == 104) 
			                    {
			                        
			                        if(arg1!=null)
			                        {
			                            String leftday = (String) arg1.get("LeftDay");
			                            if(leftday!=null && leftday.trim().length()!=0)
			                            {
			                                result += ",剩余时间 ： " + leftday ;                        
			                            }
			                            String orderID = (String) arg1.get("OrderId");
			                            if(orderID!=null && orderID.trim().length()!=0)
			                            {
			                                result += ",OrderID ： " + orderID;                            
			                            }
			                            String paycode = (String) arg1.get("Paycode");
			                            if(paycode!=null && paycode.trim().length()!=0)
			                            {
			                                result += ",Paycode:" + paycode;
			                            }
			                            String tradeID = (String) arg1.get("TradeID");
			                            if(tradeID!=null && tradeID.trim().length()!=0)
			                            {
			                                result += ",tradeID:" + tradeID;
			                            }
			                            String ordertype= (String) arg1.get("OrderType");
			                            if(ordertype!=null && ordertype.trim().length()!=0)
			                            {
			                                result += ",ORDERTYPE:" + ordertype;
			                            }
			                        }
			                    }
								else
								{
									result = "订购结果：" + Purchase.getReason(code);
								}
								dismissProgressDialog();
								System.out.println(result);								
								
								// The progress dialog is hidden before the result is reported.
								// Codes 102 and 104 report 0, and every other code reports -2.
								if(code == 102 || code == 104)
								{
									BuyComplete(0, productId);
								}
								else
								{
									BuyComplete(-2, productId);
								}
							}

							public void onInitFinish(int code) {}

							public void onQueryFinish(int code, HashMap arg1) {}

							// An unsubscribe result is only logged, and the progress dialog
							// hidden; no BuyComplete is issued.
							public void onUnsubscribeFinish(int code) 
							{
								String result = "退订结果：" + Purchase.getReason(code);
								System.out.println(result);								
								dismissProgressDialog();
							}

						});
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() 
			{
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
                    // Declining the confirmation reports cancel code -1, and no order is placed.
                    dialog.cancel();
                    BuyComplete(-1, productId);
	            }
	        });
			builder.create();
			builder.show();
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
}

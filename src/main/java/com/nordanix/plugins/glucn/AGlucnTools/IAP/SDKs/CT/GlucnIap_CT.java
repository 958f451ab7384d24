/*
 * Connects the shared IAP base to the EgamePay SDK. Init, UnInit and the exit, sound and
 * more-games hooks do nothing or return fixed values. BuyProduct checks the payload and starts an
 * EgamePay payment. The anonymous listener then turns the SDK's outcome into exactly one
 * BuyComplete call.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.CT;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;

/**
 * IAP interface for CT SDK.
 */
public class GlucnIap_CT extends GlucnIapBase
{
	private static final String SDK_NAME = "ct";
    @Override
    public String GetSdkName()   { return SDK_NAME; }
    
    @Override
    public boolean IsSdkRequiresExtraData() { return false; }
    
    @Override
    public void Init( Activity gameActivity ) { }

	@Override
	public void UnInit( Activity gameActivity ) { }
	
    @Override
    public void BuyProduct( Activity gameActivity, final String productId, final String productName, final String[] payload )
    {
    	// A payload needs at least two entries. If it is null or shorter, failure code -2 is
    	// reported at once and the SDK is never called.
    	if (  null == payload || payload.length < 2 )
    	{
    		Debug.w( "GlucnIap_CM.BuyProduct: Invalid payload data." );
    		BuyComplete( -2, productId ); 
    	}
    	else
    	{
            final String paycode = payload[0];
            // Only the second payload entry reaches the SDK, as the channel argument of
            // EgamePay.pay.
            final String payChannel = payload[1];
    		String orderInfo = productId + "_" + System.currentTimeMillis();

			// The result arrives later through the listener, and each callback reports one
			// BuyComplete. Success reports 0, failure reports -2 and cancel reports -1, the same
			// codes the other SDK adapters use.
			EgamePay.pay( gameActivity, payChannel,new EgamePayListener() {
	            @Override
	            public void paySuccess(String pi) {
	                BuyComplete( 0, productId );
	            }
	            
	            @Override
	            public void payFailed(String pi, int errorInt) {
	                Debug.d("GlucnIap_CT.BuyProduct!SMSListener.smsFail: Purchase failed errorCode = '" + errorInt + "'.");
	                BuyComplete( -2, productId );
	            }
	            
	            @Override
	            public void payCancel(String pi) {
	                Debug.d("GlucnIap_CT.BuyProduct!SMSListener.smsCancel: Purchase canncelled.");
	                BuyComplete( -1, productId );
	            }
	        });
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

package com.nordanix.plugins.glucn.AGlucnTools.IAP;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the carrier billing SDK wrappers. The game hands in the extra data of an SDK whose
 * IsSdkRequiresExtraData is true before Init, and each purchase result goes back to the game's
 * GlucnIapMgr as "productId,result".
 */
public abstract class GlucnIapBase
{
	protected Bundle bundle;

	public void SetExtraData( Bundle extraData ) { bundle = extraData; }

	public abstract String GetSdkName();

	public abstract boolean IsSdkRequiresExtraData();

	public abstract void Init( Activity gameActivity );

	public abstract void UnInit( Activity gameActivity );

	public abstract void BuyProduct( Activity gameActivity, String productId, String productName, String[] payload );

	public abstract boolean SdkIsExitSupported();

	public abstract boolean SdkIsSoundEnabled();

	public abstract void SdkViewMoreGame( Activity gameActivity );

	public abstract void SdkExitGame( Activity gameActivity );

	/**
	 * result: 0 bought, -1 cancelled, -2 failed.
	 */
	protected void BuyComplete( int result, String productId )
	{
		UnityPlayer.UnitySendMessage( "GlucnIapMgr", "BuyComplete", productId + "," + result );
	}
}

/*
 * Callback that receives DyGameMgr's log text for display.
 */
package com.nordanix.dygame.wrapper;

public interface ShowLogListener {
	public void show(String strText);
}

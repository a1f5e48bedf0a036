/*
 * Callbacks a DataSyncListener invokes, one per sync state or notification event.
 */
package com.sydador.tourism.net.dataSync;

public interface DataSyncListenerDelegate {

	public void onNoConnection();
	public void onSynching();
	public void onDataReady();
	public void onFail();
	public void onNewContent();
	public void onNewNotification();
}

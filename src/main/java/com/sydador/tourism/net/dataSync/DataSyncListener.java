/*
 * Fans out data-sync state changes to registered DataSyncListenerDelegate objects.
 * handleDataSynchingState posts to the main looper. It then reads the shared DataSyncher state,
 * its last successful sync date and network connectivity, and calls one callback on every
 * delegate. handleNotificatioBadge instead forwards new-notification events only to delegates
 * whose class is exactly HomeActivity. The runnable reads the delegate field when it runs, so
 * delegates registered before then are included.
 */
package com.sydador.tourism.net.dataSync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.HomeActivity;

import java.util.ArrayList;

public class DataSyncListener {

	private static final String TAG = "DataSyncListener";

	private Context context;
	private ArrayList<DataSyncListenerDelegate> delegates;
	private Boolean isListening = false;
	
	public DataSyncListener(Context context){
		this.context = context;
		delegates = new ArrayList<DataSyncListenerDelegate>();
	}
	
	public DataSyncListener(Context context, DataSyncListenerDelegate delegate){
		this.context = context;
		delegates = new ArrayList<DataSyncListenerDelegate>();
		delegates.add(delegate);
	}
	
	public void register(DataSyncListenerDelegate delegate){
		// Duplicates are ignored, so each delegate is notified at most once per event.
		if(!delegates.contains(delegate))
			delegates.add(delegate);
	}
	
	public void unregister(DataSyncListenerDelegate delegate){
		if(delegates.contains(delegate))
			delegates.remove(delegate);
	}

	public void handleNotificatioBadge(){
		for (int i = 0; i < delegates.size(); i++){
		    DataSyncListenerDelegate delegate = delegates.get(i);
			// This is an exact class comparison, so a subclass of HomeActivity is skipped.
			if(delegate.getClass() == HomeActivity.class){
				delegate.onNewNotification();
			}
		}
	}

	public void handleDataSynchingState() {
		// Posting to the main looper makes the delegate callbacks run on the UI thread, whichever
		// thread reports the state change.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
                handleDataSynchingState(delegates);
			}
		});
	}

	private void handleDataSynchingState(ArrayList<DataSyncListenerDelegate> delegates) {
		int syncingState = TourismApplication.dataSyncher.getSyncingState();

		Boolean connected = NetworkUtils.isConnected(context);

		Log.d(TAG, "handleDataSynchingState() " + syncingState);

		// CASE - NO CONNECTION
		if(TourismApplication.dataSyncher.getLastSuccessfulDate() == null // App has NEVER succeeded synching before.
				&& syncingState != DataSyncher.State.Success
				&& syncingState != DataSyncher.State.NewContent
				&& !connected){

			onNoConnection(delegates);
		}
		// CASE - ALL GOOD (SYNCHING)
		else if(TourismApplication.dataSyncher.getLastSuccessfulDate() == null // App has NEVER succeeded synching before.
				&& syncingState == DataSyncher.State.Initial
				|| syncingState == DataSyncher.State.Syncing){

			onSynching(delegates);
		}
		// CASE - ALL GOOD (SYNCHED)
		else if(syncingState == DataSyncher.State.Initial
				|| syncingState == DataSyncher.State.Success){

			onDataReady(delegates);
		}

		// CASE - FAIL
		else if(syncingState == DataSyncher.State.Failed){

			onFail(delegates);
		}

		// CASE - NEW CONTENT
		else if(syncingState == DataSyncher.State.NewContent){

			// Offline, NewContent notifies no one. A value outside DataSyncher.State also notifies no one.
			if(connected)
				onNewContent(delegates);
		}
    }

	private void onNoConnection(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onNoConnection();
		}
	}

	private void onSynching(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onSynching();
		}
	}

	private void onDataReady(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onDataReady();
		}
	}

	private void onFail(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onFail();
		}
	}

	private void onNewContent(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onNewContent();
		}
	}

	private void onNewNotification(ArrayList<DataSyncListenerDelegate> delegates) {
		for (DataSyncListenerDelegate delegate : delegates){
			delegate.onNewNotification();
		}
	}

	public Boolean isListening() {
		return isListening;
	}
}

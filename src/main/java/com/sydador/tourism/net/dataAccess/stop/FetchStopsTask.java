/*
 * Loads the stops for a StopRequest off the main thread and reports the outcome to a
 * FetchStopsTaskHandler on the main thread. doInBackground hands the request to StopStore with a
 * completion that wraps either the items or the exception, along with loadingType, in a
 * FetchStopsTaskResult. onPostExecute then routes that result to the handler's fail or success
 * callback.
 */
package com.sydador.tourism.net.dataAccess.stop;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sydador.tourism.entitiesRequests.StopRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.net.dataSync.store.StopStore;

import java.util.ArrayList;

public class FetchStopsTask extends AsyncTask<Void, Void, FetchStopsTaskResult>{

	public static final String TAG = "FetchStopsTask";
	
	
	private StopRequest stopRequest;
	private int loadingType;
	private FetchStopsTaskHandler listener = null;
	private FetchStopsTaskResult result;
	private Context mContext;
	
    
    /**
     * loadingType is never read here except to copy it into each result the completion builds.
     */
    public FetchStopsTask(StopRequest stopRequest, int loadingType, FetchStopsTaskHandler listener, Context context) {
        this.stopRequest = stopRequest;
        this.loadingType = loadingType;
        this.listener = listener;
        mContext = context;
	}

	@Override
    protected FetchStopsTaskResult doInBackground(Void... params) {
		if(stopRequest != null){
			
			if(mContext== null){
				Log.d(TAG, "Context is dead, not fetching stops.");
				return null;
			}
			
			Log.i(TAG, "Fetching Stops ...");
			StopStore.getStopListFromRequest(
				mContext, 
				stopRequest
				, new ItemArrayServiceCompletion<Entity>(){

				@Override
				public void onFail(Exception exception) {
					result = new FetchStopsTaskResult(loadingType, exception);
				}
	
				@Override
				public void onSuccess(ArrayList<Entity> items) {
					Log.i(TAG, "end getStopListFromRequest()");
					result = new FetchStopsTaskResult(loadingType, items);
				}
			});
		}
		else{
			Log.i(TAG, "stopRequest is null");
		}
		
		// This is whatever the completion stored by the time getStopListFromRequest returned; if
		// neither callback has run yet, or stopRequest was null, it is null and onPostExecute
		// reports a failure.
		return result;
    }
    
    @Override
    protected void onPostExecute(FetchStopsTaskResult result) {
    	Log.i(TAG, "Stops Fetched!");
        // A success code of 0 means the fetch failed
        if (result == null || result.getSuccessCode() == 0) {
        	// The fail callback may receive null when no result was produced at all.
        	listener.onStopFetchFail(result);
        }
        else
        	listener.onStopFetchSuccess(result);
    }
}

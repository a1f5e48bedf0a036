package com.sydador.tourism.net.dataAccess.stop;

/**
 * Receives the outcome of a FetchStopsTask on the main thread. The failure callback may get null
 * when the task produced no result.
 */
public interface FetchStopsTaskHandler {

    void onStopFetchSuccess(FetchStopsTaskResult result);

    void onStopFetchFail(FetchStopsTaskResult result);
}

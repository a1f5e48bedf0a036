/*
 * Carries the outcome of a stop fetch. The success constructor sets successCode to 1 and keeps the
 * stop list. The failure constructors leave it at 0, and the exception constructor keeps the
 * error; both two-argument constructors also record loadingType.
 */
package com.sydador.tourism.net.dataAccess.stop;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public class FetchStopsTaskResult {

	// 0 = fail, 1 = success
	private int successCode = 0;
	private ArrayList<Entity> stops;
	private int loadingType;
	private Exception exception;
	
	
	/**
	 * Starts as a failure with no stops, exception or loading type, which setters can fill in
	 * afterwards.
	 */
	public FetchStopsTaskResult(){
		successCode = 0;
	}
	
	public FetchStopsTaskResult(int loadingType, Exception error){
		successCode = 0;
		this.loadingType = loadingType;
		exception = error;
	}
	
	/**
	 * A null list still yields successCode 1, so success does not guarantee stops.
	 */
	public FetchStopsTaskResult(int loadingType, ArrayList<Entity> arrayList){
		successCode = 1;
		this.loadingType = loadingType;
		stops = arrayList;
	}
	
	public int getSuccessCode() {
		return successCode;
	}
	public void setSuccessCode(int successCode) {
		this.successCode = successCode;
	}
	public ArrayList<Entity> getStops() {
		return stops;
	}
	public void setStops(ArrayList<Entity> stops) {
		this.stops = stops;
	}
	public Exception getException() {
		return exception;
	}
	public void setException(Exception exception) {
		this.exception = exception;
	}
	public int getLoadingType() {
		return loadingType;
	}

	public void setLoadingType(int loadingType) {
		this.loadingType = loadingType;
	}
}

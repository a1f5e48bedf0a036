package com.sydador.tourism.net.dataSync;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

/**
 * Wraps a MobileServiceException, keeping its message, cause and response, and adds the server's
 * JSON copy of the item.
 */
public class MobileServicePreconditionFailedExceptionBase extends MobileServiceException {

	/**
	 * Default serial UID
	 */
	private static final long serialVersionUID = 4489352410883725274L;

	/*
	 * Server value of the item that failed the update
	 */
	private JsonObject mValue;

	/**
	 * serverItem is stored as given and returned unchanged by getValue.
	 */
	public MobileServicePreconditionFailedExceptionBase(MobileServiceException e, JsonObject serverItem) {
		super(e.getMessage(), e.getCause(), e.getResponse());

		mValue = serverItem;
	}

	/**
	 * Gets the server value if returned as part of a conflict exception
	 *
	 * @return the mValue
	 */
	public JsonObject getValue() {
		return mValue;
	}

	/**
	 * Sets the server value if returned as part of a conflict exception
	 *
	 * @param mValue
	 *            the mValue to set
	 */
	public void setValue(JsonObject mValue) {
		this.mValue = mValue;
	}
}

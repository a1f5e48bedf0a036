package com.sydador.tourism.model.vo.interfaces;

/**
 * Record that belongs to one client.
 */
public interface IClientData {

    public static final String SYNC_COLUMN_CLIENT_ID = "clientid";

    public String getClientId();

    public void setClientId(String clientId);
}

/*
 * Declares the getter and setter for a record's website URL, and the name of the synced column
 * that holds it.
 */
package com.sydador.tourism.model.vo.interfaces;

/**
 * Record with a website link.
 */
public interface IWebsiteData {

    public static final String SYNC_COLUMN_WEBSITE_URL = "websiteurl";

    public String getWebsiteURL();

    public void setWebsiteURL(String websiteURL);
}

/*
 * Reference string accessors; the PUBLISHED constant names the "reference" column that these
 * accessors use.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IPublishableData {

    public static final String SYNC_COLUMN_PUBLISHED = "reference";

    public void setReference(String reference);

    public String getReference();
}

/*
 * String identifier accessors, stored under the "_id" sync column.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IIdentifiableData {

    public static final String SYNC_COLUMN_ID = "_id";

    public void setId(String id);

    public String getId();
}

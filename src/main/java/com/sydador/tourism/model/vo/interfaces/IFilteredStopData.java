/*
 * Filter id string accessors, kept under the "filterid" sync column.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IFilteredStopData {

    public static final String SYNC_COLUMN_FILTER_ID = "filterid";

    public String getFilterId();

    public void setFilterId(String filterId);
}

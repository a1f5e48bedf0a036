/*
 * Holds an opening hours id as a string, under the "openingHoursId" sync column.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IOpeningHoursId {

    public static final String SYNC_COLUMN_OPENING_HOURS_ID = "openingHoursId";

    public void setOpeningHoursId(String openingHoursId);

    public String getOpeningHoursId();
}

/*
 * Selection flag with its sync column; the setter's primitive parameter cannot carry null.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IFilteredData {

    public static final String SYNC_COLUMN_IS_SELECTED = "is_selected";

    public Boolean isSelected();

    public void setIsSelected(boolean isSelected);
}

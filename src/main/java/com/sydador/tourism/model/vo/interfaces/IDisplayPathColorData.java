/*
 * Accessors for a chosen path colour and for a flag that decides whether it is used, each with its
 * sync column name.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IDisplayPathColorData {

    public static final String SYNC_COLUMN_DISPLAY_CHOSEN_PATH_COLOR = "displaychosenpathcolor";

    public static final String SYNC_COLUMN_DISPLAY_SHOULD_USE_CHOSEN_PATH_COLOR = "displayshouldusechosenpathcolor";

    public String getDisplayChosenPathColor();

    /**
     * The boxed Boolean lets an unset flag be returned as null.
     */
    public Boolean getDisplayShouldUseChosenPathColor();

    public void setDisplayChosenPathColor(String color);

    public void setDisplayShouldUseChosenPathColor(Boolean flag);
}

/*
 * Display colour accessors with their sync column names: an accent colour, a chosen colour and a
 * flag whose name says whether the chosen colour is used.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IDisplayColorData {

    public static final String SYNC_COLUMN_DISPLAY_ACCENT_COLOR = "displayaccentcolor";
    public static final String SYNC_COLUMN_DISPLAY_CHOSEN_COLOR = "displaychosencolor";
    public static final String SYNC_COLUMN_DISPLAY_SHOULD_USE_CHOSEN_COLOR = "displayshouldusechosencolor";

    /**
     * Colours are passed as plain strings, and this contract fixes no colour format.
     */
    public String getDisplayAccentColor();

    public String getDisplayChosenColor();

    /**
     * The flag is boxed, so an unset value can come back as null.
     */
    public Boolean getDisplayShouldUseChosenColor();

    public void setDisplayAccentColor(String color);

    public void setDisplayChosenColor(String color);

    public void setDisplayShouldUseChosenColor(Boolean flag);
}

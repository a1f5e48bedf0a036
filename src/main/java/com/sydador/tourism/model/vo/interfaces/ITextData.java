/*
 * Text accessors with a base text column and two per-language columns.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface ITextData {

    public static final String SYNC_COLUMN_TEXT = "text";
    public static final String SYNC_COLUMN_TEXT_1 = "textlanguage1";
    public static final String SYNC_COLUMN_TEXT_2 = "textlanguage2";

    /**
     * Which language the localized text comes from is left to the implementation.
     */
    public String getLocalizedText();

    public String getText();

    public void setText(String text);


}

/*
 * Title accessors with a base title column and two per-language columns.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface ITitleData {

    public static final String SYNC_COLUMN_TITLE = "title";
    public static final String SYNC_COLUMN_TITLE_1 = "titlelanguage1";
    public static final String SYNC_COLUMN_TITLE_2 = "titlelanguage2";

    /**
     * Which language the localized title comes from is left to the implementation.
     */
    public String getLocalizedTitle();

    public String getTitle();

    public void setTitle(String title);
}

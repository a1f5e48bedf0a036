/*
 * Read-only view of one day's opening and closing times, all given as strings.
 */
package com.sydador.tourism.model.vo.interfaces;

public interface IOpeningHours {

    public String getDay();

    public String getOpeningHour();

    public String getClosingHour();
}

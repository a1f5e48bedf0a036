/*
 * Holds one day's opening and closing times as plain strings and exposes them through
 * IOpeningHours; the setters replace them after construction.
 */
package com.sydador.tourism.model.vo;

import com.sydador.tourism.model.vo.interfaces.IOpeningHours;

public class OpeningHour implements IOpeningHours {
	private String	day;
	private String	opening;
	private String	closing;

	/**
	 * Arguments come as opening, closing, then day, not in field order, so callers must pass the
	 * day last.
	 */
	public OpeningHour(final String opening, final String closing, final String day) {
		this.day = day;
		this.opening = opening;
		this.closing = closing;
	}

	public void setClosingHour(String hour) {
		this.closing = hour;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setOpeningHour(String hour) {
		this.opening = hour;
	}

	@Override
	public String getClosingHour() {
		return closing;
	}

	@Override
	public String getDay() {
		return day;
	}

	@Override
	public String getOpeningHour() {
		return opening;
	}

}

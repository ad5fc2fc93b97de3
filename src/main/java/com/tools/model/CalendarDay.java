/*
 * Data holder for one calendar day: a solar date kept as a {year, month, date} array, a lunar date
 * as strings, optional solar and lunar holiday names, a term string and an integer type.
 */
package com.tools.model;

public class CalendarDay{
	public int type;
	public int[] solar;
	public String[] lunar;
	public String solarHoliday;
	public String lunarHoliday;
	public String term;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int[] getSolar() {
		return solar;
	}

	/**
	 * Builds a new array on each call, so an array returned earlier by getSolar keeps the old
	 * date.
	 */
	public void setSolar(int year,int month,int date) {
        this.solar = new int[]{year,month,date};
	}

	public String[] getLunar() {
		return lunar;
	}

	public void setLunar(String[] lunar) {
		this.lunar = lunar;
	}

	public String getSolarHoliday() {
		return solarHoliday;
	}

	public void setSolarHoliday(String solarHoliday) {
		this.solarHoliday = solarHoliday;
	}

	public String getLunarHoliday() {
		return lunarHoliday;
	}

	public void setLunarHoliday(String lunarHoliday) {
		this.lunarHoliday = lunarHoliday;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}
}

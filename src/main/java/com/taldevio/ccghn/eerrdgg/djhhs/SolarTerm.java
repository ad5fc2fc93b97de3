package com.taldevio.ccghn.eerrdgg.djhhs;

/**
 * One solar term of the year's list: its id, name and date ("yyyy-MM-dd"); selector marks the row
 * shown as selected.
 */
public class SolarTerm {
	public int jieqiid;
	public String name;
	public String date;
	public boolean selector;

	public void setSelector(boolean selector) {
		this.selector = selector;
	}
}

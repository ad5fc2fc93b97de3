/*
 * Data holder for one list row: whether it is a title, a drawable id and its display text.
 */
package com.tools.model;

public class ListItem {
	public boolean isTitle;
	public int drawableId;
	public String text;

	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean title) {
		isTitle = title;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

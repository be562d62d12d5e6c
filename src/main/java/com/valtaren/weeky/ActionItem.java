package com.valtaren.weeky;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction: its id, title and icon.
 */
public class ActionItem {
	/**
	 * actionId is what QuickAction passes to its listener when this row is tapped.
	 */
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}

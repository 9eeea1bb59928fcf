/*
 * Holds the label that CustomDrawerAdapter shows for a row; nothing changes it after construction.
 */
package com.obvenix.android.mode;

/**
 * One row of the side drawer in ActivityMainMenu.
 */
public class DrawerItem {

	private String itemName;

	public DrawerItem(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}
}

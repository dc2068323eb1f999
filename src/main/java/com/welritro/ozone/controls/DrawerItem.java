/*
 * An unchanging pair of label text and drawable resource id, which CustomDrawerAdapter draws as
 * one row.
 */
package com.welritro.ozone.controls;

public class DrawerItem {
	private String ItemName;
	private int imgResID;

	public DrawerItem(String itemName, int imgResID) {
		this.ItemName = itemName;
		this.imgResID = imgResID;
	}

	public String getItemName() {
		return ItemName;
	}

	public int getImgResID() {
		return imgResID;
	}
}

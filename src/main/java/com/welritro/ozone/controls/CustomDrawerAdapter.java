/*
 * Turns a list of DrawerItem into rows of the layout given to the constructor, putting each item's
 * drawable in R.id.drawer_icon and its name in R.id.drawer_itemName, so that layout must contain
 * both views.
 */
package com.welritro.ozone.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ozonewifi.app.R;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	private int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is and only refilled below; inflating with attachToRoot
		// false leaves adding the row to the list itself.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
		}
		DrawerItem dItem = getItem(position);
		((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(dItem.getImgResID());
		((TextView) view.findViewById(R.id.drawer_itemName)).setText(dItem.getItemName());
		return view;
	}
}

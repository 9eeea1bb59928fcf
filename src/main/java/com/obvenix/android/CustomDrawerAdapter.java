/*
 * Builds the side drawer's row views from a list of DrawerItem values. getView inflates the row
 * layout only when the list has no row to recycle, and it sets the font and text on every call.
 */
package com.obvenix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.mode.DrawerItem;

import java.util.List;

/**
 * Shows each drawer row's name in tvDrawerItem of the given layout, in the app's light font.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Row layout id that getView inflates when convertView is null.
	 */
	private int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already holds the inflated layout, so only a null convertView inflates
		// one. attachToRoot is false because the list view adds the returned row itself.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
		TextView tvItem = (TextView) view.findViewById(R.id.tvDrawerItem);
		tvItem.setTypeface(AppData.getInstance(getContext()).fontNeueLt);
		tvItem.setText(getItem(position).getItemName());
		return view;
	}
}

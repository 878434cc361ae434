package com.dorvarix.android.flip.sp.widget;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of the sliding menu. DrawerArrayAdapter asks each row for its view type and its view.
 */
public interface DrawerSection {

	/**
	 * An ordinal of DrawerArrayAdapter.RowType.
	 */
	int getViewType();

	View getView(LayoutInflater inflater, View convertView);
}

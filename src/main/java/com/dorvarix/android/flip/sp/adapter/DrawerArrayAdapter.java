/*
 * Feeds drawer sections to a list; each section builds its own row view and reports its own row
 * type.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorvarix.android.flip.sp.widget.DrawerSection;

import java.util.List;

public class DrawerArrayAdapter extends ArrayAdapter<DrawerSection> {
	private LayoutInflater mInflater;
	
	public enum RowType {
		LIST_ITEM, HEADER_ITEM, HEADER_LOGIN_ITEM;
	}

	@SuppressWarnings("unchecked")
	public DrawerArrayAdapter(Context context, List<DrawerSection> items) {
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// The three RowType values give the type count, so each section's getViewType must return
		// 0, 1 or 2 for view recycling to work.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(mInflater, convertView);
	}
}

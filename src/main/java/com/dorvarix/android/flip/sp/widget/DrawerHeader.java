/*
 * Builds a section-title row for the drawer from values fixed at construction. The adapter reads
 * getViewType to choose the row type and passes any view it can reuse to getView, which fills it.
 * loginHeader chooses between the two header row types.
 */
package com.dorvarix.android.flip.sp.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.adapter.DrawerArrayAdapter;
import com.dorvarix.android.skypost.R;

/**
 * A section title in the menu. Its row has no "drawer_listItem" tag, so clicks on it are ignored.
 * The subtitle and icon are optional (null hides them).
 */
public class DrawerHeader implements DrawerSection {

	private String title;
	private boolean loginHeader;
	private String subtitle;
	private Context context;
	private Integer iconRes;

	public DrawerHeader(String title, boolean loginHeader, String subtitle, Context context,
			Integer iconRes) {
		this.title = title;
		this.loginHeader = loginHeader;
		this.subtitle = subtitle;
		this.context = context;
		this.iconRes = iconRes;
	}

	@Override
	public int getViewType() {
		// Login headers report their own ordinal, so if the adapter hands these out as item view
		// types, a plain header and a login header never share a reused view.
		return loginHeader ? DrawerArrayAdapter.RowType.HEADER_LOGIN_ITEM.ordinal()
				: DrawerArrayAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view = convertView;
		// Inflates only when there is no view to reuse. A reused view is refilled below, so each
		// call must set every field, visibility included.
		if (view == null) {
			view = inflater.inflate(R.layout.drawer_header, null);
		}
		((TextView) view.findViewById(R.id.drawer_header_title)).setText(title);

		TextView subtitleView = (TextView) view.findViewById(R.id.drawer_header_subtitle);
		subtitleView.setText(subtitle);
		// Visibility is set in both cases because a reused row may have been hidden for an earlier
		// header that had no subtitle.
		subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);

		ImageView icon = (ImageView) view.findViewById(R.id.drawer_header_icon);
		// iconRes is an Integer so that null can mean no icon. The else branch makes the icon
		// visible again on a reused row.
		if (iconRes == null) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
			icon.setVisibility(View.VISIBLE);
		}
		return view;
	}
}

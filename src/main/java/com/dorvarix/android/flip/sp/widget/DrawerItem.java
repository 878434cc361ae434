/*
 * Fills a clickable drawer row from values fixed at construction, always under the LIST_ITEM view
 * type. The target class is stored as the text view's tag, so click handling can read where the
 * row leads from the view alone. Background, icon, typeface and tag are set on every getView call
 * because views are reused.
 */
package com.dorvarix.android.flip.sp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.adapter.DrawerArrayAdapter;
import com.dorvarix.android.skypost.R;

/**
 * A clickable menu row. The row's root carries the tag "drawer_listItem" (set in drawer_item.xml)
 * and its text view carries the target Activity class as its tag; a null target marks a link row.
 */
public class DrawerItem implements DrawerSection {
	/**
	 * ARGB with alpha 0x33, which is 51 of 255 or about 20% opaque white.
	 */
	private static final int HIGHLIGHT_COLOR = 0x33FFFFFF;

	private String label;
	private boolean highlighted;
	private Context context;
	private Class<?> target;
	private int iconRes;
	private boolean bold;

	public DrawerItem(String label, boolean highlighted, Context context, Class<?> target,
			int iconRes, boolean bold) {
		this.label = label;
		this.highlighted = highlighted;
		this.context = context;
		this.target = target;
		this.iconRes = iconRes;
		this.bold = bold;
	}

	@Override
	public int getViewType() {
		return DrawerArrayAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.drawer_item, null);
		}
		// Set on both branches so that a reused row that was highlighted before goes back to
		// transparent.
		view.setBackgroundColor(highlighted ? HIGHLIGHT_COLOR : Color.TRANSPARENT);

		ImageView icon = (ImageView) view.findViewById(R.id.drawer_listItem_icon);
		// Unlike DrawerHeader there is no empty case here, so iconRes must name an existing
		// drawable.
		icon.setImageDrawable(ContextCompat.getDrawable(context, iconRes));

		TextView text = (TextView) view.findViewById(R.id.drawer_listItem_text);
		text.setText(label);
		text.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		// Setting the tag each time replaces the target left by the row this view showed before.
		text.setTag(target);
		return view;
	}
}

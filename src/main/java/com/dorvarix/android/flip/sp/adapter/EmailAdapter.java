/*
 * Backs a list of saved messages. getView binds each Email to a recycled row through a ViewHolder.
 * The click handler it installs changes that same Email object, writes it through EmailDao and
 * asks the list to redraw, which runs getView again with the new look. The adapter keeps the
 * caller's list itself, so both see the same Email objects.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.dao.EmailDao;
import com.dorvarix.android.flip.sp.model.Email;
import com.dorvarix.android.skypost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per saved push message. Unread messages (status "No") show a bold dark title and a
 * dot; tapping such a row marks it read in the database.
 */
public class EmailAdapter extends BaseAdapter {
	private static final int UNREAD_COLOR = Color.BLACK;
	private static final int READ_COLOR = Color.GRAY;

	private Context context;
	private List<Email> emails;
	private LayoutInflater inflater;

	/**
	 * EmailDao.getEmail returns null when the query fails; that shows an empty list.
	 */
	public EmailAdapter(Context context, List<Email> emails) {
		this.context = context;
		this.emails = emails == null ? new ArrayList<Email>() : emails;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return emails.size();
	}

	@Override
	public Email getItem(int position) {
		return emails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return emails.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_email_layout, parent, false);
			holder = new ViewHolder();
			holder.unreadDot = convertView.findViewById(R.id.email_unread_dot);
			holder.title = (TextView) convertView.findViewById(R.id.email_title);
			holder.content = (TextView) convertView.findViewById(R.id.email_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Email email = emails.get(position);
		// Any status other than exactly STATUS_YES counts as unread, including null, so a message
		// saved without a status is shown bold.
		boolean unread = !Constant.STATUS_YES.equals(email.getStatus());
		holder.title.setText(email.getTitle());
		holder.title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		holder.title.setTextColor(unread ? UNREAD_COLOR : READ_COLOR);
		holder.content.setText(email.getContent());
		// INVISIBLE rather than GONE keeps the dot's space in the row whether or not it is shown.
		holder.unreadDot.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

		// A new listener is set on every bind because the row view is reused for other positions.
		// It must capture this position's email, not the one the view first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Constant.STATUS_YES.equals(email.getStatus())) {
					email.setStatus(Constant.STATUS_YES);
					// The status is changed in memory first, so the redraw shows the row as read
					// from the same object.
					EmailDao.getInstance(context).updateEmail(email);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		View unreadDot;
		TextView title;
		TextView content;
	}
}

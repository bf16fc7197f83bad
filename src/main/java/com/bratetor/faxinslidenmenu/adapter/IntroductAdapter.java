/*
 * Binds a list of row maps to the law_item layout, showing each row's "title" and "pub_date". It
 * keeps the caller's own list object, so a caller that adds to or clears that list and then calls
 * notifyDataSetChanged sees the change. Subclasses change only how the title is rendered, by
 * overriding title(), or replace getView entirely.
 */
package com.bratetor.faxinslidenmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.mei.until.ViewHour;

import java.util.HashMap;
import java.util.List;

/**
 * A row a law: its title and its date. The list is shown as it is, so items added to it appear on
 * notifyDataSetChanged.
 */
public class IntroductAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows. Subclasses also read it directly.
	 */
	Context context;
	/**
	 * The list is held, not copied. getCount and getView read it live.
	 */
	List<HashMap<String, Object>> list;

	public IntroductAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHour vh;
		// Recycled rows carry their ViewHour in the tag, so the two findViewById lookups run only
		// when a row is first inflated.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHour) convertView.getTag();
		} else {
			vh = new ViewHour();
			convertView = LayoutInflater.from(context).inflate(R.layout.law_item, null);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
			vh.tvTime = (TextView) convertView.findViewById(R.id.item_date);
			convertView.setTag(vh);
		}
		// Values go through string concatenation, so a missing "title" or "pub_date" shows as
		// "null" rather than failing.
		vh.tvTitle.setText(title("" + list.get(position).get("title")));
		vh.tvTime.setText("" + list.get(position).get("pub_date"));
		return convertView;
	}

	/**
	 * Hook for subclasses. The base returns the title unchanged.
	 */
	CharSequence title(String title) {
		return title;
	}
}

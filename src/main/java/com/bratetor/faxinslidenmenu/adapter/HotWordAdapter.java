/*
 * Fills the hot-keyword grid with one plain centred TextView per row, showing that row's "keyword"
 * value, in place of the law row layout it would otherwise inherit.
 */
package com.bratetor.faxinslidenmenu.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The hot keywords' grid: one cell a keyword.
 */
public class HotWordAdapter extends IntroductAdapter {

	public HotWordAdapter(List<HashMap<String, Object>> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused; any other recycled view is dropped and a new cell is
		// built.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(8, 16, 8, 16);
		// The empty-string prefix turns any value into text, so a missing keyword shows as "null".
		cell.setText("" + list.get(position).get("keyword"));
		return cell;
	}
}

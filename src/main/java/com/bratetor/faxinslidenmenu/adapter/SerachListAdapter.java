/*
 * Reuses the law row and colours in blue every non-overlapping occurrence of the search keyword in
 * the title.
 */
package com.bratetor.faxinslidenmenu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.List;

/**
 * Search results: a law's row with every occurrence of the keyword in its title marked in colour.
 */
public class SerachListAdapter extends IntroductAdapter {
	String keyword;

	public SerachListAdapter(Context context, List<HashMap<String, Object>> list, String keyword) {
		super(context, list);
		this.keyword = keyword;
	}

	@Override
	CharSequence title(String title) {
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		// An empty keyword must stop here. indexOf("", at + 0) would return the same index
		// forever, so the loop below would never end.
		if (keyword == null || keyword.length() == 0) {
			return builder;
		}
		// Each search resumes after the previous match. For example, keyword 刑法 in 刑法与刑法修正案 marks
		// 0–2, then 3–5, and the next search from 5 finds nothing.
		int at = title.indexOf(keyword);
		while (at >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.BLUE), at, at + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			at = title.indexOf(keyword, at + keyword.length());
		}
		return builder;
	}
}

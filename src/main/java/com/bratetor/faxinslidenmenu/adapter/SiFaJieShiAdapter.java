package com.bratetor.faxinslidenmenu.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * The judicial interpretations' rows, shown as every law list shows them.
 */
public class SiFaJieShiAdapter extends IntroductAdapter {

	public SiFaJieShiAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}
}

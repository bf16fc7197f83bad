/*
 * Shows a plain dark row of text items as a dropdown under the anchor view, and an item's reported
 * position is the number of items added before it, starting at zero.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the QuickAction library, which no registry serves: a small popup with a row of
 * actions; a tap hands the action to the listener and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout row;
	private final PopupWindow popup;
	private OnActionItemClickListener itemListener;

	public QuickAction(Context context) {
		this.context = context;
		row = new LinearLayout(context);
		row.setBackgroundColor(Color.DKGRAY);
		popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void addActionItem(final int actionId, String title) {
		final int pos = row.getChildCount();
		TextView item = new TextView(context);
		item.setText(title);
		item.setTextColor(Color.WHITE);
		item.setPadding(24, 16, 24, 16);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		row.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}
}

package com.bratetor.mei.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.londatiga.android.QuickAction;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The detail page's WebView. A long press on selected text keeps that text in selectedText and
 * offers it in a QuickAction, whose choice goes to the listener (action 1: find it in the page).
 */
public class BTWebView extends WebView {
	/** The text selected at the last long press. */
	public static String selectedText;
	/** True while the long-press menu is up. */
	public static boolean mContextMenuVisible;

	public interface ActionListener {
		void onMenuDismiss();

		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private ActionListener listener;
	private QuickAction quickAction;

	public BTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				evaluateJavascript("window.getSelection().toString()", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						showActions(value);
					}
				});
				return false;
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the page as the other detail screens do.
	 */
	public void setDataInfos(String html) {
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setJavaScriptEnabled(true);
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/**
	 * value is the selection as a JavaScript string literal; an empty one shows nothing.
	 */
	private void showActions(String value) {
		String text = "";
		try {
			Object literal = value == null ? null : new JSONTokener(value).nextValue();
			text = literal instanceof String ? (String) literal : "";
		} catch (JSONException e) {
		}
		if (text.length() == 0 || listener == null) {
			return;
		}
		onDismiss();
		selectedText = text;
		mContextMenuVisible = true;
		quickAction = new QuickAction(getContext());
		quickAction.addActionItem(1, "查找");
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				listener.onItemClick(source, pos, actionId);
			}
		});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				mContextMenuVisible = false;
				listener.onMenuDismiss();
			}
		});
		quickAction.show(this);
	}

	/**
	 * Closes the long-press menu if it is up.
	 */
	public void onDismiss() {
		if (quickAction != null) {
			quickAction.dismiss();
			quickAction = null;
		}
	}
}

/*
 * Adapts SerachEntity rows for a ListView, showing each row as its name followed by its count in
 * parentheses, with the count in blue. The adapter holds its own list: setList copies rows into
 * it, getIndexInfo reads it with a bounds check, and getView renders from it. delect asks for
 * confirmation and then calls delectInfo, which deletes the row through DateBaseHelper, reloads
 * the table and refreshes the view.
 */
package com.bratetor.faxinslidenmenu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.entity.SerachEntity;
import com.bratetor.mei.until.ViewHour;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoAdapter extends BaseAdapter {
	List<SerachEntity> list;
	Context context;

	public BaseInfoAdapter(Context context) {
		this.context = context;
		list = new ArrayList<SerachEntity>();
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
		ViewHour vh = null;
		// A recycled view is reused only if it carries a holder tag; otherwise tab_list_item is
		// inflated and its views are cached in a new ViewHour.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHour) convertView.getTag();
		} else {
			vh = new ViewHour();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tab_list_item, null);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.txt_name);
			vh.tvImage = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(vh);
		}
		// The tag is reset on every bind, because a recycled image view would otherwise keep the
		// position of the row it showed earlier.
		vh.tvImage.setTag(position);
		vh.tvImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("===", "dianj");
			}
		});

		// Concatenating with "" turns a null name into the text "null". For example, name "Work"
		// and num 3 give "Work(3)", and the span from 4 to 7 colours "(3)" blue.
		String info = "" + list.get(position).name;
		String num = info + "(" + list.get(position).num + ")";
		// 改变颜色
		builder = new SpannableStringBuilder(num);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
		builder.setSpan(blueSpan, info.length(), num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.tvTitle.setText(builder);
		return convertView;
	}

	/** 改变字体颜色 **/

	SpannableStringBuilder builder;

	/** 删除目录 */
	public void delect(int position) {
		// A position outside the list is ignored silently, so no dialog appears.
		if (position < 0 || position >= list.size())
			return;
		// The id is read before the dialog opens, so confirming deletes the row that was at this
		// position when delect was called.
		final int id = list.get(position).id;
		new AlertDialog.Builder(context)
				.setTitle("删除目标")
				.setMessage("是否确认删除该目录及目录下内容")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectInfo(id);

					}
				}).create().show();
	}

	public void delectInfo(int id) {
		DateBaseHelper db = new DateBaseHelper(context);
		db.deleteTwo(id);
		list.clear();
		// The field is pointed at the query result itself, not filled by copying, and then the
		// view is refreshed.
		list = db.queryTable();
		notifyDataSetChanged();
	}

	public void setList(List<SerachEntity> list) {
		// A null or empty argument leaves the adapter empty; the view is refreshed in every case.
		this.list.clear();
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	public SerachEntity getIndexInfo(int index) {
		// Unlike getItem, an index outside 0 to size minus 1 returns null instead of throwing.
		if (index >= 0 && index < list.size()) {
			return list.get(index);
		}
		return null;
	}

}

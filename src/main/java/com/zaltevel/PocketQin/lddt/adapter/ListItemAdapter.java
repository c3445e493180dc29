/*
 * Shows replies as rows of content and date from two parallel arrays. Row views are reused through
 * the ViewHolder kept in each view's tag.
 */
package com.zaltevel.PocketQin.lddt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.ViewHolder;

/**
 * 留言的回复列表：每行为回复内容与时间；没有回复时数组为 null
 */
public class ListItemAdapter extends BaseAdapter {
	private String[] contents;
	private String[] dates;
	private LayoutInflater inflater;

	public ListItemAdapter(String[] contents, String[] dates, Context context) {
		this.contents = contents;
		this.dates = dates;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Null contents means no replies and gives an empty list.
		return contents == null ? 0 : contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lddt_ly_reply_item, null);
			holder = new ViewHolder();
			// The holder's title field holds the reply content view.
			holder.title = (TextView) convertView.findViewById(R.id.reply_content);
			holder.date = (TextView) convertView.findViewById(R.id.reply_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(contents[position]);
		// dates may be null, which leaves the date blank. When present it must be at least as long
		// as contents.
		holder.date.setText(dates == null ? null : dates[position]);
		return convertView;
	}
}

/*
 * Shows a list of strings, one per row; refreshData swaps in a new list and tells the view to
 * redraw.
 */
package com.dralatec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The park names offered while a park name is typed (ParkSearchAty). */
public class MyAutoCompleteAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	public MyAutoCompleteAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	public void refreshData(List<String> data) {
		// The list is kept by reference, not copied, so later changes by the caller show up on the
		// next redraw.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 layout has a TextView as its root, which is why
			// the cast below works.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView).setText(data.get(position));
		return convertView;
	}
}

/*
 * Holds a list of parking records and binds each one to a row inflated from etc_park_record_item.
 * The row shows the park name, entry and exit times and stay duration after fixed labels, and the
 * amount paid followed by a currency unit.
 */
package com.dralatec.etc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.util.ArrayList;
import java.util.List;

/** Lists parking records (park history), one record a row. */
public class PrivateListingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until a list is set.
	 */
	private List<MessageBean> mMessageItems = new ArrayList<MessageBean>();

	public PrivateListingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmMessageItems(List<MessageBean> list) {
		// Keeps the given list itself, not a copy, and it must not be null because getCount and
		// getView read it directly.
		mMessageItems = list;
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so an id names a row, not a record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given, so the code below must set
			// every field each time to clear a reused row.
			convertView = mInflater.inflate(R.layout.etc_park_record_item, parent, false);
		}
		MessageBean item = mMessageItems.get(position);
		((TextView) convertView.findViewById(R.id.record_parkname)).setText(item.parkname);
		((TextView) convertView.findViewById(R.id.record_intime)).setText("入场时间：" + item.intime);
		((TextView) convertView.findViewById(R.id.record_outtime)).setText("出场时间：" + item.outtime);
		((TextView) convertView.findViewById(R.id.record_staytime)).setText("停车时长：" + item.staytime);
		((TextView) convertView.findViewById(R.id.record_paymoney)).setText(item.paymoney + "元");
		return convertView;
	}
}

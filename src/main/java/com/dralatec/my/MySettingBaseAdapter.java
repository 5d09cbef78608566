/*
 * Presents a fixed array of MySettingData entries as list rows, each showing the icon and
 * description of the entry at that position. The count and items come straight from the array, and
 * the position is used as the item id.
 */
package com.dralatec.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatec.itravel.R;

public class MySettingBaseAdapter extends BaseAdapter {
	/**
	 * Kept as passed; getCount and getItem index into it directly.
	 */
	private MySettingData[] datas;
	private Context context;
	private Resources res;
	public MySettingBaseAdapter(MySettingData[] datas, Context context) {
		this.context = context;
		res = this.context.getResources();
		this.datas = datas;
	}
	@Override
	public int getCount() {
		return datas.length;
	}
	@Override
	public MySettingData getItem(int position) {
		return datas[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and does not reuse convertView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_setting_data, null);
		MySettingData msdata = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView tvDec = (TextView) view.findViewById(R.id.tvDec);
		icon.setImageResource(msdata.getIcon());
		tvDec.setText(msdata.getDec());
		return view;
	}
}

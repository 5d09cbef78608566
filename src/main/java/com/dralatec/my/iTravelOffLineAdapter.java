/*
 * Binds offline-map city entries into an expandable list with one group: the header shows entry 0,
 * and each child row shows the entry at its own index with size, status label, colours and a
 * progress bar. Tapping a child's status label is routed by the entry's current status text.
 * Depending on that text, the tap calls the shared OfflineMapManager, rewrites the entry in the
 * shared city_list and refreshes the list, or only posts a Message to the supplied Handler.
 */
package com.dralatec.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dralatec.itravel.R;

import java.math.BigDecimal;
import java.util.List;

public class iTravelOffLineAdapter extends BaseExpandableListAdapter {
	private Context context;
	private OfflineMapManager offlineMapManager = null;
	/**
	 * The constructor keeps the caller's list reference. Click handling writes new status, state
	 * and colours into these entries, and both row views read them by index.
	 */
	private List<iTravelOffLineItemData> city_list;
	private Handler handler;

	public iTravelOffLineAdapter(Context context,
			OfflineMapManager offlineMapManager,
			List<iTravelOffLineItemData> city_list, Handler handler) {
		this.context = context;
		this.offlineMapManager = offlineMapManager;
		this.city_list = city_list;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {

		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The child count is fixed at 15 whatever city_list's size, so getChildView reads indices
		// 0 to 14 and city_list needs at least 15 entries.
		return 15;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.offline_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.offline_name = (TextView) convertView
					.findViewById(R.id.offline_name);
			viewHolder.offline_size = (TextView) convertView
					.findViewById(R.id.offline_size);
			viewHolder.offline_statuse = (TextView) convertView
					.findViewById(R.id.offline_statuse);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.offline_progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Bytes become megabytes by a float division by 1048576 (2^20); for example 1572864 bytes
		// gives 1.5.
		BigDecimal bigdecimal = new BigDecimal((city_list.get(0).getSize()) / 1048576f);
		viewHolder.offline_name.setText(city_list.get(0).getName());
		// Rounding half-up to two places and then calling doubleValue drops trailing zeros, so 1.5
		// shows as "1.5 M" rather than "1.50 M".
		viewHolder.offline_size.setText("大小：" + bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + " M");
		// The header reuses the child layout but hides the status label, so it offers no click
		// action.
		viewHolder.offline_statuse.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.offline_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.offline_name = (TextView) convertView
					.findViewById(R.id.offline_name);
			viewHolder.offline_size = (TextView) convertView
					.findViewById(R.id.offline_size);
			viewHolder.offline_statuse = (TextView) convertView
					.findViewById(R.id.offline_statuse);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.offline_progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.offline_name.setTextSize(14);
		viewHolder.offline_size.setTextSize(10);
		viewHolder.offline_name.setText(city_list.get(childPosition).getName());
		BigDecimal bigdecimal = new BigDecimal((city_list.get(childPosition)
				.getSize()) / 1048576f);
		viewHolder.offline_size.setText("大小："
				+ bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue() + " M");
		viewHolder.offline_statuse.setText(city_list.get(childPosition)
				.getStatues());
		// Both values are resource ids stored in the entry. If the background lookup throws, the
		// text colour is skipped too and only a log line is written.
		try {
			viewHolder.offline_statuse.setBackgroundDrawable(context
					.getResources().getDrawable(
							(int) city_list.get(childPosition).getBackground()));
			viewHolder.offline_statuse.setTextColor(context.getResources()
					.getColor(city_list.get(childPosition).getTextcolor()));

		} catch (Exception e) {
			Log.e("TAG", "the resource not found");
		}
		// The bar shows only when the entry asks for it and its completion value is non-zero.
		// INVISIBLE rather than GONE keeps the row height the same either way.
		if (city_list.get(childPosition).isProgressbar_visible()
				&& city_list.get(childPosition).getCompletecode() != 0) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		} else {
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
		}

		viewHolder.progressBar.setProgress(city_list.get(childPosition)
				.getCompletecode());

		// A new listener is attached on every bind, replacing any from a recycled row and
		// capturing this row's childPosition.
		viewHolder.offline_statuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 0 changes no entry and requests no refresh. It posts what 2 for "下载" or
				// "继续", what 3 for "暂停", and nothing for any other status.
				if (childPosition == 0) {
					if ((city_list.get(0).getStatues().equals("下载"))
							|| (city_list.get(0).getStatues().equals("继续"))) {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					} else if (city_list.get(0).getStatues().equals("暂停")) {
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
				} else {
					// Other rows start from what 1 with the row index in arg1. Branches below fill
					// arg2 and obj or replace what, and the message is posted even when no branch
					// matched.
					Message message = new Message();
					message.what = 1;
					message.arg1 = childPosition;
					if ((city_list.get(childPosition).getStatues()
							.equals("下载"))
							|| (city_list.get(childPosition).getStatues()
									.equals("继续"))) {

						// The entry becomes "暂停" with state 7 only after downloadByCityName
						// returns. If it throws AMapException, the entry is untouched and the
						// message goes out with arg2 0 and obj null.
						try {
							// 下载
							offlineMapManager.downloadByCityName(city_list
									.get(childPosition).getName());
							city_list.get(childPosition).setStatues("暂停");
							city_list.get(childPosition).setVisible(true);
							city_list
									.get(childPosition)
									.setState(7);
							city_list.get(childPosition).setBackgroundcolor(
									R.drawable.offlinemap_statues_backgroud_pause);
							city_list.get(childPosition).setTextcolor(
									R.color.register);
							message.arg2 = 7;
							message.obj = "暂停";
						} catch (AMapException e) {
							e.printStackTrace();
						}
					} else if (city_list.get(childPosition).getStatues()
							.equals("暂停")) {

						// 暂停
						offlineMapManager.pause();
						// After pause() the label flips to "继续" with state 3, so the next tap
						// takes the download branch above.
						city_list.get(childPosition).setStatues("继续");
						city_list
								.get(childPosition)
								.setState(3);
						city_list.get(childPosition).setBackgroundcolor(
								R.drawable.offlinemap_statues_backgroud_pause);
						city_list.get(childPosition).setTextcolor(
								R.color.register);
						message.arg2 = 3;
						message.obj = "继续";

					} else if (city_list.get(childPosition).getStatues()
							.equals("等待下载")) {
						message.what = 4;
					} else if (city_list.get(childPosition).getStatues()
							.equals("继续下载")) {
						message.what = 4;
					} else if (city_list.get(childPosition).getStatues()
							.equals("正在下载")) {
						message.what = 4;
					} else if (city_list.get(childPosition).getStatues()
							.equals("正在解压")) {
						message.what = 6;
					} else if ((city_list.get(childPosition).getStatues()
									.equals("下载失败"))) {
						message.what = 7;
						message.arg1 = childPosition;
						message.obj = city_list.get(childPosition)
								.getName();
					} else if (city_list.get(childPosition).getStatues()
							.equals("已下载")) {
						message.what = 5;
						message.arg2 = childPosition;
						message.obj = city_list.get(childPosition)
								.getName();
					}

					// The refresh is requested before posting, so rows and Handler both work from
					// the already mutated entry.
					iTravelOffLineAdapter.this.notifyDataSetChanged();

					handler.sendMessage(message);
				}
			}
		});
		return convertView;
	}


	/**
	 * Cached in each row's tag so recycled rows skip findViewById; group and child views build it
	 * the same way.
	 */
	private class ViewHolder {
		public TextView offline_name;
		public TextView offline_size;
		public TextView offline_statuse;
		public ProgressBar progressBar;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}

/*
 * Lists offline map data for one province and one of its cities from OfflineMapManager in a
 * one-group expandable list, and drives download, pause and resume from the city row's status
 * button. Download progress from the map library arrives in onDownload, which recolours the status
 * view and posts to handler. The handler updates the progress bar and stores the latest status and
 * percent in currentstatues and completecode. getChildView reads those two fields to choose the
 * button label. pBar and textView point at the row last clicked or drawn, and the handler writes
 * through them.
 */
package com.dralatec.my;

import android.annotation.SuppressLint;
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
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.dralatec.itravel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OffLineExpandableAdapter extends BaseExpandableListAdapter
		implements OfflineMapManager.OfflineMapDownloadListener {

	private Context context;
	/**
	 * Created in the constructor with this adapter as the download listener, so progress callbacks
	 * arrive in onDownload.
	 */
	public OfflineMapManager offlineMapManager = null;
	private List<OfflineMapCity> city_list = new ArrayList<OfflineMapCity>();
	private List<OfflineMapProvince> province_list = new ArrayList<OfflineMapProvince>();
	private ProgressBar pBar;
	/**
	 * completecode holds the last reported progress and currentstatues the last status code; both
	 * start at 0, which getChildView treats as not yet downloaded.
	 */
	public int completecode, currentstatues;
	/**
	 * Set when the status button is clicked; onDownload and the handler write their labels to it.
	 */
	private TextView textView;

	public OffLineExpandableAdapter(Context context) {
		this.context = context;
		offlineMapManager = new OfflineMapManager(context, this);
		// Province and city lists both come from the entry at index 2, so at least three provinces
		// must exist or get(2) throws IndexOutOfBoundsException.
		province_list = offlineMapManager.getOfflineMapProvinceList(); 
		city_list = province_list.get(2).getCityList();
	}

	@Override
	public int getGroupCount() {
		// One group with one child, so only the first city of that province is ever shown.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Same index-2 province that the constructor reads.
		return province_list.get(2);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return city_list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Caches the four views of offline_list_item so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView offline_name;
		public TextView offline_size;
		public TextView offline_statuse;
		public ProgressBar progressBar;
	}

	@SuppressLint("NewApi")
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
		// Name and size are read again from the manager's province list rather than from
		// province_list.
		viewHolder.offline_name.setText(offlineMapManager
				.getOfflineMapProvinceList().get(2).getProvinceName()
				+ "");
		// The size is divided by 1000*1000, so it is shown in decimal megabytes.
		viewHolder.offline_size.setText("大小："
				+ offlineMapManager.getOfflineMapProvinceList().get(2)
						.getSize() / (1000 * 1000) + " M");
		viewHolder.offline_statuse.setText("");
		// The arrow follows the expansion state; setBackground needs API 16, which is why NewApi
		// is suppressed.
		if (isExpanded) {
			viewHolder.offline_statuse.setBackground(context.getResources()
					.getDrawable(R.drawable.arrow_up));
		} else {
			viewHolder.offline_statuse.setBackground(context.getResources()
					.getDrawable(R.drawable.arrow_down));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.offline_list_item, null);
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
		// Child rows share the group layout but use smaller text.
		viewHolder.offline_name.setTextSize(14);
		viewHolder.offline_size.setTextSize(12);
		viewHolder.offline_name.setText(city_list.get(childPosition).getCity());
		viewHolder.offline_size.setText("大小："
				+ city_list.get(childPosition).getSize() / (1000 * 1000)
				+ " M");

		// The label comes from the stored status: 4 checks for an update and shows either update
		// or downloaded, 0 with no progress shows download, 3 shows continue, and 0 with progress
		// shows pause plus the bar. Other statuses keep whatever the recycled view had.
		if (currentstatues == 4) {
			boolean update = false;
			try {
				update = offlineMapManager.updateOfflineCityByName("兰州");
			} catch (AMapException e1) {
				e1.printStackTrace();
			}
			if (update) {
				viewHolder.offline_statuse.setTextColor(context.getResources()
						.getColor(R.color.logout_no));// 更新
				viewHolder.offline_statuse
						.setBackgroundResource(R.drawable.offline_update);
				viewHolder.offline_statuse.setText("更 新");
			} else {
				viewHolder.offline_statuse.setText("已 下 载");// 已下载
				viewHolder.offline_statuse.setTextColor(context.getResources()
						.getColor(R.color.downloardsuccess));
				viewHolder.offline_statuse
						.setBackgroundResource(R.drawable.offline_downloaded);
			}
		} else if (currentstatues == 0 && completecode == 0) {// 未下载
			viewHolder.offline_statuse.setTextColor(context.getResources()
					.getColor(R.color.register));
			viewHolder.offline_statuse
					.setBackgroundResource(R.drawable.offline_nodownload);
			viewHolder.offline_statuse.setText("下 载");
		}

		else if (currentstatues == 3) {
			viewHolder.offline_statuse.setTextColor(context.getResources()
					.getColor(R.color.register));
			viewHolder.offline_statuse
					.setBackgroundResource(R.drawable.offline_nodownload);
			viewHolder.offline_statuse.setText("继 续");
		} else if (currentstatues == 0 && completecode != 0) {
			viewHolder.offline_statuse.setTextColor(context.getResources()
					.getColor(R.color.register));
			viewHolder.offline_statuse
					.setBackgroundResource(R.drawable.offline_nodownload);
			viewHolder.offline_statuse.setText("暂 停");
			pBar = viewHolder.progressBar;
			pBar.setVisibility(View.VISIBLE);
			pBar.setProgress(completecode);
		}

		final ViewHolder holder = viewHolder;
		viewHolder.offline_statuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textView = holder.offline_statuse;
				// The click acts on the label text: download, continue or failed start the
				// download of a fixed city name, and pause pauses the manager.
				if (holder.offline_statuse.getText().toString().equals("下 载")
						|| holder.offline_statuse.getText().toString()
								.equals("继 续")
						|| holder.offline_statuse.getText().toString()
								.equals("下载失败")) {
					// The row's bar becomes the shared pBar, and message 2 makes it visible before
					// the download starts.
					pBar = holder.progressBar;
					Message message = handler.obtainMessage(2);
					handler.sendMessage(message);
					try {
						offlineMapManager.downloadByCityName("兰州");
						holder.offline_statuse.setText("暂 停");

					} catch (AMapException e) {
						e.printStackTrace();
					}
				} else if (holder.offline_statuse.getText().toString()
						.equals("暂 停")) {
					holder.offline_statuse.setText("继 续");
					offlineMapManager.pause();
				} else if (holder.offline_statuse.getText().toString()
						.equals("下载失败")) {
					offlineMapManager.remove("兰州");
					File file = new File("/storage/sdcard0/amap");
					clean(file);
				}

			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Library callback: the label is recoloured at once, then status and progress are posted so
	 * the text and bar update through handler.
	 */
	@Override
	public void onDownload(int status, int process, String cityName) {
		changebackground(status, textView);
		Message message = handler.obtainMessage(1, status, process);
		handler.sendMessage(message);
		Log.v("TAG", status + ":" + process);
	}

	/**
	 * Only status 0 and 4 change the label; 4 also hides the shared progress bar.
	 */
	private void changebackground(int statuse, TextView offline_state) {
		switch (statuse) {
		case 0:// 未下载
			offline_state.setTextColor(context.getResources().getColor(
					R.color.register));
			offline_state.setBackgroundResource(R.drawable.offline_nodownload);
			break;
		case 4:
			offline_state.setText("已下载");
			offline_state.setTextColor(context.getResources().getColor(
					R.color.downloardsuccess));// 已下载
			offline_state.setBackgroundResource(R.drawable.offline_downloaded);
			pBar.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 only shows the bar; message 1 carries status in arg1 and progress in arg2.
			if (msg.what == 2) {
				pBar.setVisibility(View.VISIBLE);
			}
			if (msg.what == 1) {// 下载
				Log.e("TAG", msg.arg1 + ":" + msg.arg2);
				// The check is against the previous report only: with completecode 40 and a report
				// of 30, the bar stays at 40 but completecode becomes 30.
				if (msg.arg2 > completecode) {
					pBar.setProgress(msg.arg2);
				} else {
					pBar.setProgress(completecode);
				}

				// The stored status and progress feed getChildView the next time the row is drawn.
				currentstatues = msg.arg1;
				// Status 1 shows an unzipping label; -1 shows the failure label, which the click
				// handler accepts as a restart.
				if (msg.arg1 == 1) {
					textView.setText("正在解压");
				}
				if (msg.arg1 == -1) {// 失败
					textView.setText("下载失败");
				}
				completecode = msg.arg2;

			}
		}
	};

	// 删除文件夹及文件夹内容
	private void clean(File file) {
		// Depth-first: files are deleted and subfolders cleaned recursively, then the folder
		// itself is removed; a non-directory argument is left untouched.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				} else {
					clean(files[i]);
				}
			}
			file.delete();
		} else
			return;
	}

}

/*
 * Shows a two-column drop-down picker, with regions on the left and the trade circles of the
 * chosen region on the right. Construction builds and shows a separate inner PopupWindow under the
 * anchor at once. The right column lists third_child, which is refilled from the map entry keyed
 * by the left position as a decimal string, so position 2 reads key "2". memory_first holds the
 * selected left row, and memory_third holds the selected right row for each left row. Both are
 * public and come from the constructor, so a new picker given the same values shows the same
 * selection.
 */
package com.dralatec.park;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThreeList extends PopupWindow {
	private List<RegionData> first;// 一级菜單數據源
	private Map<String, List<TradeCircleData>> thrid;// 二级菜單數據源
	private List<TradeCircleData> third_child;
	private Context context;
	private PopupWindow popWindow;
	private View anchor;
	private LayoutInflater inflater;
	private ListView firstlistview;
	private ListView thridlistview;
	/**
	 * Must have a slot for every left row, since right-row clicks and the right adapter index it
	 * by memory_first.
	 */
	public int[] memory_third;
	public int memory_first = 0;
	private ThreeListListener tListener;
	private FirstAdapter fadapter;
	private ThridAdapter tAdapter;

	public ThreeList(Context context, List<RegionData> first,
			Map<String, List<TradeCircleData>> thrid, 
			View anchor, int[] memory_third, int memory_first) {
		super();
		this.context = context;
		this.first = first;
		this.thrid = thrid;
		this.anchor = anchor;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.memory_third = memory_third;
		this.memory_first = memory_first;
		init();
	}

	private void init() {
		View vPopWindow = inflater.inflate(R.layout.threelist, null, false);
		vPopWindow.setBackgroundColor(Color.WHITE);	
		popWindow = new PopupWindow(vPopWindow,
				WindowManager.LayoutParams.MATCH_PARENT, 380, true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popWindow.showAsDropDown(anchor);
		firstlistview = (ListView) vPopWindow.findViewById(R.id.first);
		thridlistview = (ListView) vPopWindow.findViewById(R.id.third);

		// Adapter
		third_child = new LinkedList<TradeCircleData>();
		// A missing key makes the loop iterate over null and throw; the catch then shows one empty
		// placeholder entry.
		try {
			for (TradeCircleData temp : thrid.get(Integer
					.toString(memory_first))) {
				third_child.add(temp);
			}
		} catch (Exception ex) {
			third_child.add(new TradeCircleData());// 防止程序出錯時拋出未處理的異常
		}
		fadapter = new FirstAdapter();
		firstlistview.setAdapter(fadapter);
		tAdapter = new ThridAdapter();
		thridlistview.setAdapter(tAdapter);
		firstlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				memory_first = position;
				fadapter.notifyDataSetChanged();
				// third_child is refilled in place rather than replaced, because the right adapter
				// reads that same list; a key without a list gives one empty placeholder.
				try {
					if (thrid.get(Integer.toString(position)) != null) {
						third_child.clear();
						for (TradeCircleData temp : thrid.get(Integer.toString(position))) {
							third_child.add(temp);
						}
					} else {
						third_child.clear();
						third_child.add(new TradeCircleData());
					}
				} catch (Exception ex) {
					third_child.clear();
					third_child.add(new TradeCircleData());
				}

				tAdapter.notifyDataSetChanged();

				// A listener that was never set throws NullPointerException here, which is
				// swallowed, so callbacks are optional.
				try {
					tListener.onFirstItemClick(parent, view, position, id); 
				} catch (Exception e) {
				}
			}
		});

		thridlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored under the current left row before dismissing, so the array keeps each
				// region's choice; dismiss also fires the dismiss listener.
				memory_third[memory_first] = position;
				try {
					tListener.onThirdItemClick(parent, view, position, id); 
				} catch (Exception e) {
				}
				popWindow.dismiss();
			}
		});
		// Fires for any dismissal, including the one after a right-row click.
		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					tListener.onDismiss(); 
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Works after construction: the popup is already showing, but callbacks only run on later
	 * clicks or dismissal.
	 */
	public void setOnThreeListListener(ThreeListListener tListener) {
		this.tListener = tListener;
	}

	public interface ThreeListListener {
		public void onFirstItemClick(AdapterView<?> parent, View view,
				int position, long id);

		public void onThirdItemClick(AdapterView<?> parent, View view,
				int position, long id);

		public void onDismiss();
	}

	private class FirstAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return first.size();
		}

		@Override
		public Object getItem(int position) {
			return first.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new FirstViewHolder();
				convertView = inflater.inflate(R.layout.firstitem, null);
				viewHolder.firstTextView = (TextView) convertView
						.findViewById(R.id.first_item_textview);
				viewHolder.firstImageView = (ImageView) convertView
						.findViewById(R.id.first_item_imageview);
				viewHolder.firstLayout = (LinearLayout) convertView
						.findViewById(R.id.fist_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FirstViewHolder) convertView.getTag();
			}
			// Both branches set the row's look, since a recycled row keeps whatever it showed
			// last.
			if (memory_first == position) {
				viewHolder.firstImageView.setBackgroundResource(R.drawable.arrow_right);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.listdividerline));
			} else {	
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				viewHolder.firstImageView.setBackgroundResource(R.drawable.arrow_down);
			}

			viewHolder.firstTextView.setText(first.get(position).getName()
					+ "");
			return convertView;
		}
	}

	private class ThridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return third_child == null ? 0 : third_child.size();
		}

		@Override
		public Object getItem(int position) {
			return third_child.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThirdViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ThirdViewHolder();
				convertView = inflater.inflate(R.layout.thirditem, null);
				viewHolder.thirdTextView = (TextView) convertView
						.findViewById(R.id.third_item_textview);
				viewHolder.third_layout = (LinearLayout) convertView
						.findViewById(R.id.third_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThirdViewHolder) convertView.getTag();
			}
			viewHolder.thirdTextView.setText(third_child.get(position)
					.getTradecircle_name() + "");

			// Reads the remembered choice for the current left row, so switching regions shows
			// that region's own highlight.
			if (memory_third[memory_first] == position) {
				viewHolder.third_layout.setBackgroundColor(context
						.getResources().getColor(R.color.lightnormal));
			} else {
				viewHolder.third_layout.setBackgroundColor(context
						.getResources().getColor(R.color.listdividerline));
			}

			return convertView;
		}
	}

	private class FirstViewHolder {
		TextView firstTextView;
		ImageView firstImageView;
		LinearLayout firstLayout;
	}

	private class ThirdViewHolder {
		TextView thirdTextView;
		LinearLayout third_layout;
	}
}

/*
 * Shows a drop-down popup list under an anchor view as soon as it is constructed and forwards item
 * taps to a MyListClick callback. The constructor builds and shows the PopupWindow. setcontent
 * then fills its ListView through PopListAdapter, and dis closes the window.
 */
package com.dralatec.park;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatec.itravel.R;

public class MyPopWindow {
	private Context context;
	private PopupWindow popWindow;
	private View parent;
	private int xoffset;
	private int yoffset;
	private ListView listView;
	private MyListClick myListClick;

	public MyPopWindow(Context context, View parent, int xoffset, int yoffset,
			int width_of_window) {
		this.context = context;
		this.parent = parent;
		this.xoffset = xoffset;
		this.yoffset = yoffset;
		// The window is shown inside the constructor, so it is visible before setcontent supplies
		// any rows.
		showPopWindow(context, parent, xoffset, yoffset, width_of_window);
	}

	// 开启popup窗口
	private void showPopWindow(Context context, View parent, int xoffset,
			int yoffset,int width_of_window) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取popwindow界面
		View vPopWindow = inflater.inflate(R.layout.block_item, null, false);
		// 创建PopupWindow实例,高度自适应,边界可点
		popWindow = new PopupWindow(vPopWindow, width_of_window,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The window was created focusable, sized to width_of_window by content height; allowing
		// outside touches lets a tap elsewhere close it.
		popWindow.setOutsideTouchable(true);
		// 设置popwindow背景
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popWindow.showAsDropDown(parent, xoffset, yoffset);
		// 设置popwindow里的按钮的事件
		listView = (ListView) vPopWindow.findViewById(R.id.listView1);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// myListClick is called without a null check, so setMyListClick must be called
				// before the user can tap a row.
				myListClick.onMyListClick(parent, view, position, id);
			}
		});
	}

	public void setcontent(String[] array) {
		// A null array leaves the list without an adapter.
		if (array == null) {
			Exception e = new Exception(
					"the  popwindow must has a string array");
		} else {
			listView.setAdapter(new PopListAdapter(array));
		}
	}

	class PopListAdapter extends BaseAdapter {

		String[] array;

		public PopListAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position in the array.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no view to recycle; a reused view just gets new
			// text.
			if (convertView == null) {
				// 填充
				convertView = LinearLayout.inflate(context,
						R.layout.block_item_text, null);
			}
			TextView block_item = (TextView) convertView
					.findViewById(R.id.block_item_textview);
			block_item.setText(array[position]);
			return convertView;
		}
	}

	public void dis() {
		popWindow.dismiss();

	}

	public interface MyListClick {

		void onMyListClick(AdapterView<?> parent, View view, int position, long id);
	}

	public void setMyListClick(MyListClick myListClick) {
		this.myListClick = myListClick;
	}

	/**
	 * Returns the focusable flag, which the constructor sets to true.
	 */
	public boolean isFocuse() {
		return popWindow.isFocusable();
	}

}

/*
 * Shows a drop-down popup below an anchor view holding a CondistionList filled with region groups
 * and their trade-circle children. The popup opens as soon as the object is constructed, and
 * callers reach the list through the public condistionList field to attach click handling.
 */
package com.dralatec.park;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralatec.itravel.R;

import java.util.List;

public class BlockPopUpWindow {
	private List<RegionData> group;
	private List<List<TradeCircleData>> child;
	private Context context;
	public CondistionList condistionList;
	private CondistionList.OnGroup_ChildItemClick onGroup_ChildItemClick;
	private PopupWindow popWindow;
	private View parent;
	private DisMissListener disMissListener;
	private int memory_select;

	public BlockPopUpWindow(Context context, View parent,
			List<RegionData> group, List<List<TradeCircleData>> child,
			int memory_select) {
		this.context = context;
		this.parent = parent;
		this.group = group;
		this.child = child;
		this.memory_select = memory_select;
		showPopWindow(context);
	}

	@SuppressWarnings("deprecation")
	private void showPopWindow(Context context) {
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.category_list, null, false);
		vPopWindow.setBackgroundColor(Color.WHITE);
		// Width matches the parent, height is a fixed 380 pixels, and focusable is true so the
		// popup takes input while shown.
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, 380,
				true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popWindow.showAsDropDown(parent, 10, 0); // 设置layout在PopupWindow中显示的位置
		condistionList = ((CondistionList) vPopWindow.findViewById(R.id.categorylist));
		condistionList.init(group, child, memory_select);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The listener is called unconditionally, so setOnDisMissListener must be called
				// before the popup can be dismissed.
				disMissListener.onDismiss();
			}
		});
	}

	public void dis() {
		popWindow.dismiss();
	}
	public void setOnDisMissListener(DisMissListener disMissListener) {
		this.disMissListener = disMissListener;
	}

	public static interface DisMissListener {
		void onDismiss();
	}
}

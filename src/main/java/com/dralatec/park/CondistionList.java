/*
 * Two-list picker: a group list of regions and a child list of the selected region's trade
 * circles, inside a LinearLayout whose child views must exist before init runs. Selecting a group
 * highlights it, swaps the child adapter to that group's list and reports the click. Selecting a
 * child hides the whole view and reports the child position together with the index of the group
 * shown. One OnGroup_ChildItemClick receives both events and must be set before the user taps.
 */
package com.dralatec.park;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;

import java.util.List;

public class CondistionList extends LinearLayout {
	private ListView groupListView;
	public ListView childListView;
	private OnGroup_ChildItemClick onGroup_ChildItemClick;
	/**
	 * Index of the group whose children are shown: memory_select until a group row is clicked, then
	 * the last one clicked. It is passed as parentPosition for child clicks.
	 */
	private int positionOut;
	private ImageView finger;
	private Context context;

	public CondistionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CondistionList(Context context) {
		super(context);
		this.context = context;
	}

	public void init(List<RegionData> group_array,
			List<List<TradeCircleData>> child_array, int memory_select) {
		// Views are looked up here rather than in the constructor, because an inflated
		// LinearLayout has no children yet while it is being constructed.
		finger = (ImageView) findViewById(R.id.finger);
		groupListView = (ListView) findViewById(R.id.list_group);
		childListView = (ListView) findViewById(R.id.list_child);
		GroupAdapter groupAdapter = new GroupAdapter(group_array, child_array);
		// Setting the selection before the adapter is attached already installs the child adapter
		// for memory_select, which the block below builds a second time. When child_array is
		// non-empty, memory_select must be a valid index into it.
		groupAdapter.setmCurSelectPosition(memory_select);
		positionOut = memory_select;
		groupListView.setAdapter(groupAdapter);
		if (child_array != null && !child_array.isEmpty()) {
			if (child_array.get(memory_select) != null) {
				childListView.setVisibility(View.VISIBLE);
				ChildAdapter childAdapter = new ChildAdapter(
						child_array.get(memory_select));
				childListView.setAdapter(childAdapter);
			}
		} else {
			// With no child data at all the child list is removed from the layout. A null entry at
			// memory_select leaves its visibility as it was.
			childListView.setVisibility(View.GONE);
		}
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CondistionList.this.positionOut = position;
				GroupAdapter adapt = (GroupAdapter) parent.getAdapter();
				adapt.setmCurSelectPosition(position);
				// The refresh redraws every group row so the highlight moves to the new position.
				adapt.notifyDataSetChanged();
				onGroup_ChildItemClick.onGroupclicked(parent,view, position, id);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole picker is hidden before the callback runs, so the owner already sees
				// it gone.
				CondistionList.this.setVisibility(View.GONE);
				// Set Your Choice
				onGroup_ChildItemClick.onChildclicked(parent,view, position,
						id, positionOut);
			}
		});
	}

	/**
	 * INVISIBLE keeps the tag image's space, so row text does not shift between selected and
	 * unselected rows.
	 */
	private void upDateItemUi(ImageView imgView, boolean b) {
		if (b) {
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
	}

	private class GroupAdapter extends BaseAdapter{
		private List<RegionData> group_array ;
		private List<List<TradeCircleData>> child_array;
		private ViewHolder mSelectHolder;
		private int mCurSelectPosition = 0;

		 public GroupAdapter(List<RegionData> group_array,
					List<List<TradeCircleData>> child_array) {
				super();
				this.group_array = group_array;
				this.child_array = child_array;
			}
		public ViewHolder getmSelectHolder() {
			return mSelectHolder;
		}

		public void setmSelectHolder(ViewHolder mSelectHolder) {
			this.mSelectHolder = mSelectHolder;
		}

		public int getmCurSelectPosition() {
			return mCurSelectPosition;
		}

		/**
		 * Each selection change also replaces the child list's adapter with the chosen group's
		 * children. A null child list for that group keeps the previous adapter.
		 */
		public void setmCurSelectPosition(int mCurSelectPosition) {
			this.mCurSelectPosition = mCurSelectPosition;
			if (child_array != null && !child_array.isEmpty()) {
				if (child_array.get(mCurSelectPosition) != null) {
					ChildAdapter childAdapter = new ChildAdapter(
							child_array.get(mCurSelectPosition));
					childListView.setAdapter(childAdapter);
				}
			}
		}

		@Override
		public int getCount() {
			return group_array.size();
		}

		@Override
		public Object getItem(int position) {
			// With no group array, a toast is shown and the Integer 0 is returned instead of an
			// item.
			if (group_array != null) {
				return group_array.get(position);
			} else {
				Toast.makeText(context, "本地数据库文件损坏", Toast.LENGTH_SHORT).show();
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.address_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.city_item_title);
				viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img_tag);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			
			// Every bind sets both colour and tag image, because a recycled row may have been the
			// selected one.
			if (position == mCurSelectPosition) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.listdividerline));
				upDateItemUi(viewHolder.imgView, true);
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white));
				upDateItemUi(viewHolder.imgView, false);
			}
			String name = null;
			if (group_array.get(position) != null) {
				name = group_array.get(position).getName();
			}
			// Concatenating with an empty string turns a null entry into the text "null" rather
			// than throwing.
			viewHolder.textView.setText(""+name);
			return convertView;
		}

		
	}
	private class ViewHolder {
		public TextView textView;
		public ImageView imgView;
	}
	private class ChildAdapter extends BaseAdapter {
		List<TradeCircleData> circleDatas;

		public ChildAdapter(List<TradeCircleData> circleDatas) {
			this.circleDatas = circleDatas;
		}

		@Override
		public int getCount() {
			return circleDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return circleDatas.get(position);
		}

		@Override
		public long getItemId(int cityPosition) {
			return cityPosition;
		}

		@Override
		public View getView(int cityPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {

				final LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.address_textview_layout, null);
			}
			TextView cityChildTextView = (TextView) convertView.findViewById(R.id.single_textview);
			if (circleDatas.get(cityPosition) != null) {
				cityChildTextView.setText(circleDatas.get(cityPosition).getTradecircle_name());
			}
			return convertView;
		}
	}
	public interface OnGroup_ChildItemClick {
		public void onGroupclicked(AdapterView<?> parent,View view, int position,
				long id);

		public void onChildclicked(AdapterView<?> parent,View view, int position,
				long id, int parentPosition);

	}

	public void setOnGroup_ChildItemClick(
			OnGroup_ChildItemClick onGroup_ChildItemClick) {
		this.onGroup_ChildItemClick = onGroup_ChildItemClick;
	}
	public void reset_the_condistion_list_width(int left_marging,int width,int height) {
		// The cast needs LinearLayout params, so the view's parent must supply them. The values
		// are written into the existing params object in place.
		LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
		layoutParams.width = width;
		layoutParams.leftMargin = left_marging;
		layoutParams.height = height;
	}
}

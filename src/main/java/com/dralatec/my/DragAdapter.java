/*
 * Supplies the grid cells from a list of maps. As the DragGridBaseAdapter, it is driven by
 * DragGridView: setHideItem blanks the cell under the dragged item, and reorderItems moves the
 * item one step of the drag at a time.
 */
package com.dralatec.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.util.HashMap;
import java.util.List;

/**
 * The items of the "my" screen's grid ("item_image" drawable, "item_text" label). A reorder is
 * applied to MyActivity.currentorder too and saved, so the grid keeps its order across starts.
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * A value of -1 hides no cell; DragGridView passes INVALID_POSITION, which is -1, when the
	 * drag ends.
	 */
	private int hidePosition = -1;

	public DragAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/** The item's label. */
	@Override
	public Object getItem(int position) {
		return list.get(position).get("item_text");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_grid_item, parent, false);
		}
		HashMap<String, Object> item = list.get(position);
		((ImageView) convertView.findViewById(R.id.my_grid_item_image))
				.setImageResource((Integer) item.get("item_image"));
		((TextView) convertView.findViewById(R.id.my_grid_item_text)).setText((String) item.get("item_text"));
		// the dragged item is drawn under the finger by DragGridView; its cell stays empty
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Removing and then inserting shifts the items between the two positions by one toward the
		// old slot.
		list.add(newPosition, list.remove(oldPosition));
		int[] order = MyActivity.currentorder;
		int moved = order[oldPosition];
		// The saved order gets the same shift: [a,b,c,d,e] moved from 1 to 3 gives [a,c,d,b,e],
		// and from 3 to 1 gives [a,d,b,c,e]. The array must be as long as the list.
		if (oldPosition < newPosition) {
			System.arraycopy(order, oldPosition + 1, order, oldPosition, newPosition - oldPosition);
		} else {
			System.arraycopy(order, newPosition, order, newPosition + 1, oldPosition - newPosition);
		}
		order[newPosition] = moved;
		SharedPreferences.Editor editor = context.getSharedPreferences("gridcurrentorder",
				Context.MODE_PRIVATE).edit();
		for (int i = 0; i < order.length; i++) {
			// The keys are the slot numbers as text, "0" up to length-1, and each holds the order
			// entry at that slot.
			editor.putInt("" + i, order[i]);
		}
		// commit writes synchronously, before the grid redraws.
		editor.commit();
		notifyDataSetChanged();
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.hidePosition = hidePosition;
		notifyDataSetChanged();
	}
}

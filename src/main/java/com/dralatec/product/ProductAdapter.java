/*
 * Binds product rows to product_list_item views, showing the park name and a card name looked up
 * from the row's product and card codes. It reads the caller's list directly, so rows the caller
 * adds appear after notifyDataSetChanged.
 */
package com.dralatec.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.ProductAdapterData;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Empty default for the context-only constructor.
	 */
	private List<ProductAdapterData> datas = new ArrayList<ProductAdapterData>();

	private LayoutInflater inflater;

	private String content = "";

	private int backgroundcolor;

	private int textcolor;

	public ProductAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ProductAdapter(Context context, List<ProductAdapterData> datas) {
		this.context = context;
		// Keeps the caller's list itself, not a copy.
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts only product rows; a ListView footer is added outside this adapter.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		// Inflates and caches the two text views once per row view, then reuses them through the
		// tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_list_item, null);
			vHolder.parkname = (TextView) convertView.findViewById(R.id.parkname);
			vHolder.cardtype=(TextView)convertView.findViewById(R.id.cardtype);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.parkname.setText(datas.get(position).getParkname());
		// Both codes arrive 1-based as strings; a non-numeric code makes parseInt throw.
		int nameIndex=Integer.parseInt(datas.get(position).getProductname())-1;
		int typeIndex=Integer.parseInt(datas.get(position).getCardtype())-1;
		vHolder.cardtype.setText(get_card_type_name(nameIndex, typeIndex));
		return convertView;
	}

	class ViewHolder {
		public TextView parkname;
		public TextView cardtype;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBackgroundcolor(int backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}
	/**
	 * Row 0 holds off-peak cards (productname 1) and row 1 monthly cards (productname 2); e.g.
	 * productname "2" with cardtype "3" gives [1][2], 半年卡. Codes outside these rows or columns
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private String get_card_type_name(int nameIndex,int typeIndex){
		String[][] productitems = { { "夜间卡", "日间卡" }, { "月卡", "季卡", "半年卡", "年卡" } };
		return productitems[nameIndex][typeIndex];
	}
}

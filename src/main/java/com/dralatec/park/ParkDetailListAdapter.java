/*
 * Shows one row per map in listdata, titled from its "texttitle" entry, and lets a tap toggle the
 * row's arrow and underline. Views are recycled through a ViewHolder stored as the row's tag. The
 * toggle state lives in the arrow drawable's level, not in listdata.
 */
package com.dralatec.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.Park;

import java.util.HashMap;
import java.util.List;

public class ParkDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> listdata;
	private LayoutInflater inflater;
	private ParkDetailListAdapter adapter;
	private Park park;

	public ParkDetailListAdapter(Context context,
			List<HashMap<String, Object>> listdata, Park park) {
		this.context = context;
		this.listdata = listdata;
		this.park = park;
		inflater = LayoutInflater.from(context);
		adapter = new ParkDetailListAdapter();
	}

	public ParkDetailListAdapter() {
	}

	@Override
	public int getCount() {
		// The row count follows listdata, which is kept by reference, so changes to it appear
		// after notifyDataSetChanged.
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout and caches its child views in a ViewHolder set as the tag;
		// a recycled row takes the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.parkdetaillistitem, null);
			holder.arrowimage = (ImageView) convertView
					.findViewById(R.id.arrow);
			holder.imagetitle = (ImageView) convertView
					.findViewById(R.id.imagetitle);
			holder.title = (TextView) convertView.findViewById(R.id.texttitle);
			
			holder.blowline = (TextView) convertView.findViewById(R.id.blowline);
			holder.rightblowline = (TextView) convertView.findViewById(R.id.rightblowline);
			holder.linlayout=(LinearLayout) convertView.findViewById(R.id.linlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imagetitle.setImageResource(R.drawable.setup_pressed);
		// Each map must have a "texttitle" entry, since toString is called on it directly.
		holder.title.setText(listdata.get(position).get("texttitle").toString());
		
		
		//设置选择事件
		convertView.setOnClickListener( new OnClickListener() {  
            //重写方法  
            @Override  
            public void onClick(View paramView) {  
                // Level 0 switches to level 1, hiding rightblowline and showing blowline; any
                // other level switches back. The level stays on the view, so a recycled row keeps
                // the state its previous position left.
                if(holder.arrowimage.getDrawable().getLevel()==0){
                	holder.arrowimage.getDrawable().setLevel(1);
                	holder.rightblowline.setVisibility(View.INVISIBLE);
                	holder.blowline.setVisibility(View.VISIBLE);
                }
                else{
                	holder.arrowimage.getDrawable().setLevel(0);
                	holder.rightblowline.setVisibility(View.VISIBLE);
            	    holder.blowline.setVisibility(View.INVISIBLE);
                }
            }  
        });  

		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not look them up again when the row is reused.
	 */
	public final class ViewHolder {
		ImageView arrowimage;
		ImageView imagetitle;
		TextView title;
		TextView blowline;
		TextView rightblowline;
		LinearLayout linlayout;
	}

}

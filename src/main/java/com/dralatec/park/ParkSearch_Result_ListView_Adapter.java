/*
 * Renders each Park of a list shared with the search screen as a row with name, address, total and
 * free spaces, a status icon and a formatted distance. Each bound row starts a DownloadImageTask
 * that loads the park's image on a worker thread through loadImageFromNetwork, which reads a copy
 * cached under /sdcard by file name or downloads it and saves it there, then posts the result into
 * the row's ImageView. The flag, content and isrunning fields are plain state for callers;
 * ParkSearch sets isrunning before each refresh.
 */
package com.dralatec.park;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.Park;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;

public class ParkSearch_Result_ListView_Adapter extends BaseAdapter{
	private Context context;
	private List<Park> myList;
	private boolean flag=false;
	private String content;
	private boolean isrunning = true;
	class ViewHolder{
		public ImageView imageView;
		public ImageButton imageButton;
		public TextView lot_name;
		public TextView address;
		public TextView empty_remain;
		public TextView total;
		public TextView distance;
	}
	/**
	 * Keeps the caller's list without copying, so getCount and getView reflect its current
	 * contents.
	 */
	public ParkSearch_Result_ListView_Adapter(List<Park> myList, Context context){
		super();
		this.myList = myList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return myList.size();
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
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated for every call and convertView is not reused, so each bind also
		// starts a new image task.
		convertView = RelativeLayout.inflate(context, R.layout.result_item2, null);
		
		ViewHolder viewHolder = new ViewHolder();
		/* 图片 */
		viewHolder.imageView = (ImageView)convertView.findViewById(R.id.IMAGE_VIEW_LOT_MAP);
		/* 是否有车 */
		viewHolder.imageButton = (ImageButton)convertView.findViewById(R.id.IMAGE_BUTTON_IS_EMPTY);
		/* 地址 */
		viewHolder.address = (TextView)convertView.findViewById(R.id.TEXTVIEW_ADDRESS);
		/* 剩余 */
		viewHolder.empty_remain = (TextView)convertView.findViewById(R.id.TEXTVIEW_LOTS_REMAIN);
		/* 距离 */
		viewHolder.distance = (TextView)convertView.findViewById(R.id.TEXTVIEW_LOTS_DISTANCE);
		/* 总数 */
		viewHolder.total = (TextView)convertView.findViewById(R.id.TEXTVIEW_LOTS_TOTAL);
		/* 停车场名 */
		viewHolder.lot_name = (TextView)convertView.findViewById(R.id.TEXTVIEW_LOTNAME);
		Park park = myList.get(position);
		//图片读取
		try {
			// The task runs asynchronously; the row shows its image only once onPostExecute sets
			// it.
			new DownloadImageTask(viewHolder.imageView)
			.execute(park.getParkimageurl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.lot_name.setText(""+park.getParkname());
		viewHolder.lot_name.setMarqueeRepeatLimit(5);
		viewHolder.address.setText(""+park.getParkaddress());
		viewHolder.address.setMarqueeRepeatLimit(5);
		viewHolder.total.setText(park.getTotalspace() + "");
		// Joined parks show the live free count and a status icon picked by whether it is zero;
		// other parks hide the icon and show an unknown label.
		if(park.isIsjoin()){
			viewHolder.imageButton.setVisibility(View.VISIBLE);
			viewHolder.empty_remain.setText(park.getRemainspace() + "");
			if(park.getRemainspace() == 0){
				viewHolder.imageButton.setBackgroundResource(R.drawable.there_is_no_lot);
			}else{
				viewHolder.imageButton.setBackgroundResource(R.drawable.there_are_lots);
			}
		}
		else{
			viewHolder.imageButton.setVisibility(View.GONE);
			viewHolder.empty_remain.setText("未知");
		}
		double a=1000.00;
		// Distances under 1000 show whole metres, anything else kilometres to two places: 856.37
		// rounds to 856.4 and is cut to "856m", 1234.567 becomes 1.234567 and rounds to "1.23km",
		// and exactly 1000 shows "1.0km".
		if(Double.compare(park.currentdistance,a)<0){
			double temp=new BigDecimal(park.getCurrentdistance()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.distance.setText((int)temp + "m");
		}else{
			double temp=new BigDecimal(park.getCurrentdistance()/a).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.distance.setText(temp + "km");
		}
		return convertView;
	}

	/**
	 * Runs on the task's worker thread. The cache file is looked up first; on a miss the image is
	 * streamed from the URL and, if decoded, written to the same path. An IOException yields null,
	 * which makes the row show the default image.
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromPath("/sdcard/" + get_drawabel_name(imageUrl));
			if (drawable == null) {
				drawable = Drawable.createFromStream(
						new URL(imageUrl).openStream(), "/sdcard/"
								+ get_drawabel_name(imageUrl));
				if (drawable != null) {
					drawableTofile(drawable,
							"/sdcard/" + get_drawabel_name(imageUrl));
				}
			}
		} catch (IOException e) {

		}
		return drawable;
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable>
	{
		ImageView mImageView;
		public DownloadImageTask(ImageView mImageView) {
				this.mImageView = mImageView;
		}

		@Override
		protected Drawable doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		protected void onPostExecute(Drawable result) {
			if (result != null) {
					 mImageView.setImageDrawable(result);
			}
			else{
				mImageView.setImageResource(R.drawable.default_image);
			}
		}
	}
	
	public static void drawableTofile(Drawable drawable, String path) {
		File file = new File(path);
		// The drawable must be a BitmapDrawable or the cast throws; it is re-encoded as JPEG at
		// quality 100 whatever the source format.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(bitmapdata);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a numeric id string to a type label; only 1 to 10 are returned, so index 0 is never
	 * used and other values give an empty string. Non-numeric input throws NumberFormatException.
	 */
	private String get_type(String id) {
		int a = Integer.parseInt(id);
		String str_type[] = { "全部", "平面自走式", "简易升降式", "升降横移式", "平面移动式",
				"垂直升降式", "垂直循环式", "水平循环式", "多层循环式", "巷道堆垛式", "汽车升降式" };
		if (a > 0 && a < 11) {
			return str_type[a];
		} else {
			return "";
		}
	}

	private String get_classification(String id) {
		int a = Integer.parseInt(id);
		String classification[] = { "非露天地上停车场", "非露天地下停车场", "路外露天停车场" };
		// Accepts 0 to 2, so "1" picks the second label; any other number gives an empty string.
		if (a > -1 && a < 3) {
			return classification[a];
		} else {
			return "";
		}
	}
	
	
	/**
	 * Returns the text after the last slash, so "img/parks/p1.jpg" gives "p1.jpg"; split drops
	 * trailing empty parts, so "img/parks/" gives "parks". An empty or null url gives an empty
	 * string, the null case through the catch.
	 */
	private String get_drawabel_name(String url) {
		String s = "";
		try {
			if (!url.isEmpty()) {
				String regex = "/";
				String[] a = url.split(regex);
				s = a[a.length - 1];
			} else {
				s = "";
			}
		} catch (Exception e) {
		}
		return s;
	}
	
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIsrunning() {
		return isrunning;
	}

	public void setIsrunning(boolean isrunning) {
		this.isrunning = isrunning;
	}
}

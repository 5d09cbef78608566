/*
 * Binds a list of Park records to list-view rows and loads each row's picture off the UI thread.
 * getView inflates or reuses a row, keeps its child views in a ViewHolder stored as the row tag,
 * fills text from the Park and starts a DownloadImageTask. The task calls loadImageFromNetwork on
 * a worker thread. That method reads a cached file named after the URL's last path segment under
 * getSdCacheDir, or else downloads the image and saves it through drawableTofile. onPostExecute
 * then sets the result, or a default image, on the row.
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

public class Result_ListView_Adapter extends BaseAdapter {
	private List<Park> myList;
	private Context context;
	

	public Result_ListView_Adapter(List<Park> myList, Context context) {
		super();
		this.myList = myList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list makes size() throw; the count then stays zero and no rows show.
		int counter = 0;
		try {
			counter = myList.size();
		} catch (Exception ex) {

		}
		return counter;

	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position; getView reads the Park from myList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Only a new row looks up its child views; a recycled row takes them back from its tag.
		if (convertView == null) {
			convertView = RelativeLayout.inflate(context,
					R.layout.result_item2, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.IMAGE_VIEW_LOT_MAP);
			holder.imageButton = (ImageButton) convertView
					.findViewById(R.id.IMAGE_BUTTON_IS_EMPTY);
			holder.address = (TextView) convertView
					.findViewById(R.id.TEXTVIEW_ADDRESS);
			holder.empty_remain = (TextView) convertView
					.findViewById(R.id.TEXTVIEW_LOTS_REMAIN);
			holder.distance = (TextView) convertView
					.findViewById(R.id.TEXTVIEW_LOTS_DISTANCE);
			holder.total = (TextView) convertView
					.findViewById(R.id.TEXTVIEW_LOTS_TOTAL);
			holder.lot_name = (TextView) convertView
					.findViewById(R.id.TEXTVIEW_LOTNAME);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Park parkitem = myList.get(position);
	
		
		try {			
		
			// Every bind, recycled rows included, starts a new task that sets the image when it
			// finishes.
			new DownloadImageTask(holder.imageView)
			                .execute(parkitem.getParkimageurl());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.lot_name.setText(parkitem.getParkname() + ""); 
		holder.lot_name.setMarqueeRepeatLimit(5);
		holder.address.setText("地址：" + parkitem.getParkaddress());
		holder.address.setMarqueeRepeatLimit(5);
		holder.total.setText(parkitem.getTotalspace() + "");
		// Only parks with isjoin set show a live count and the status button, whose background
		// depends on whether remaining space is zero; other parks hide the button and show fixed
		// text.
		if (parkitem.isIsjoin()) {
			holder.imageButton.setVisibility(View.VISIBLE);
			holder.empty_remain.setText(parkitem.getRemainspace() + "");
			if (parkitem.getRemainspace() == 0) {

				holder.imageButton
						.setBackgroundResource(R.drawable.there_is_no_lot);
			} else {
				holder.imageButton
						.setBackgroundResource(R.drawable.there_are_lots);
			}
		} else {
			holder.imageButton.setVisibility(View.GONE);
			holder.empty_remain.setText("未知");
		}

		double mm = 1000d;

		// Under 1000 shows metres, otherwise kilometres. 523.46 rounds to 523.5 and the int cast
		// shows 523m; 2345.678 becomes 2.345678, rounds half up to 2.35 and shows 2.35km.
		if (Double.compare(parkitem.currentdistance, mm) < 0) {
			holder.distance.setVisibility(View.VISIBLE);
			BigDecimal b = new BigDecimal(parkitem.getCurrentdistance())
					.setScale(1, BigDecimal.ROUND_HALF_UP);
			double distance = b.doubleValue();
			holder.distance.setText((int) distance + "m");
		} else {
			holder.distance.setVisibility(View.VISIBLE);
			BigDecimal b = new BigDecimal(parkitem.getCurrentdistance() / 1000d)
					.setScale(2, BigDecimal.ROUND_HALF_UP);
			double distance = b.doubleValue();
			holder.distance.setText(distance + "km");
		}

		// -1 marks an unknown distance
		if (Double.compare(parkitem.getCurrentdistance(), -1) == 0) {
			holder.distance.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to the file at
	 * dir, replacing any earlier content. A drawable that is not a BitmapDrawable makes the cast
	 * throw; write errors are only printed.
	 */
	public static void drawableTofile(Drawable drawable, String dir) {
		File f = new File(dir);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] bitmapdata = bos.toByteArray();
		// 将字节写入文件
		try {
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {
		public TextView lot_name;
		public TextView address;
		public TextView empty_remain;
		public TextView distance;
		public TextView total;
		public ImageView imageView;
		public ImageButton imageButton;
	}

	/**
	 * Indexes 1 to 10 return their label and anything else gives an empty string, so the label at
	 * index 0 is never returned; non-numeric input throws NumberFormatException.
	 */
	private String get_type(String type) {
		int index = Integer.parseInt(type);
		String[] str_type = { "全部", "平面自走式", "简易升降式", "升降横移式", "平面移动式",
				"垂直升降式", "垂直循环式", "水平循环式", "多层循环式", "巷道堆垛式", "汽车升降式" };

		if (index > 0 && index < 11) {
			return str_type[index];
		}
		return "";
	}

	private String get_classification(String classification) {
		int index = Integer.parseInt(classification);
		String[] str_classification = { "非露天地上停车场", "非露天地下停车场", "路外露天停车场" };
		if (index > -1 && index < 3) {
			return str_classification[index];
		}
		return "";
	}
	
	/**
	 * The cache path is built the same way for lookup and save, so a downloaded image is read from
	 * disk on the next lookup for that URL. createFromPath gives null for a missing file, which
	 * triggers the download. An IOException leaves the result null, and the task then shows the
	 * default image.
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		 Drawable drawable = null;
		 try {		
			 //先看本地缓存中有没有
			 drawable = Drawable.createFromPath(getSdCacheDir(context) +    get_drawabel_name(imageUrl));
	         if(drawable==null) {
	        	 drawable = Drawable.createFromStream(
		                new URL(imageUrl).openStream(), 
		                getSdCacheDir(context) + get_drawabel_name(imageUrl));	        	 
	        	 if (drawable != null) {
	        		 drawableTofile(drawable, getSdCacheDir(context) + get_drawabel_name(imageUrl));
	        	 }
	         }
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	   
		 return drawable;
	}
	
	/**
	 * Takes the text after the last slash, so "a/b/c.jpg" gives "c.jpg". split drops trailing
	 * empty pieces, so "a/b/" gives "b"; an empty or null url gives an empty name.
	 */
	private String get_drawabel_name(String url){		
			String drawable_name = "";	
		try{
			
			if (!url.isEmpty()) {
				String[] tmp;
				String deliniter = "/";	
				tmp = url.split(deliniter);
				drawable_name = tmp[tmp.length - 1];			
			}
			
		} catch (Exception ex){			
		}
		
		return drawable_name;
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
	    ImageView mImageView;
	    public DownloadImageTask(ImageView imageView) {
	        mImageView = imageView;
	    }
	    @Override
	    protected Drawable doInBackground(String... urls) {
	        return loadImageFromNetwork(urls[0]);
	    }
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
	    protected void onPostExecute(Drawable result) {
	    	if (result != null){
	    		mImageView.setImageDrawable(result);
	    	} else {	    		 
	    		mImageView.setImageResource(R.drawable.default_image);
	    	}	       
	    }
	}
	
	 /**
	  * The path ends in a slash because callers append a file name directly. With storage mounted
	  * it creates iTraveL and then parkpicture inside it, since mkdir makes only one level;
	  * otherwise it returns a fixed path without checking it.
	  */
	 public  static String getSdCacheDir(Context context) {
		 String cacheDir ;
		 if (android.os.Environment.getExternalStorageState().equals( 
		         android.os.Environment.MEDIA_MOUNTED)) {   
			  // 获得根目录  
			  File sdDir = android.os.Environment.getExternalStorageDirectory();   
			  // 获得应用目录 (如 /mnt/sdcard/iTraveL/)  
			  File autonaviCacheDir = new File(sdDir, "iTraveL");   
			  if(!autonaviCacheDir.exists()){  
			  autonaviCacheDir.mkdir();          // 创建  
			  }  
			  // 获得图片缓存目录 (如 /mnt/sdcard/iTraveL/parkpicture/)           
			  File cacheDirFile = new File(autonaviCacheDir, "parkpicture");     
			  if(!cacheDirFile.exists()){  
			  cacheDirFile.mkdir();          // 创建  
			  }  
			  cacheDir = cacheDirFile.toString()+"/";   
			   
			 } else{  
			    cacheDir = "/storage/sdcard0/";   
			 }  
		
		 return cacheDir;
		 
		
	 }
}

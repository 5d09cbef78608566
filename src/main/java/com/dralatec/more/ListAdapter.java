/*
 * Binds one Activities object to each row. getView inflates activ_item only when no recycled view
 * is given, keeps the row's three child views in a ViewHolder tag, and fills the title, date and
 * image on every call. Images come through the shared ImageLoader from the object's imagetitle
 * address.
 */
package com.dralatec.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dralatec.itravel.R;

import java.util.List;

// Rows of ActivActivity: image, title and date of one activity
public class ListAdapter extends BaseAdapter {

	private LayoutInflater layoutinflater;
	private List<Activities> activities;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ListAdapter(Context context, List<Activities> activities) {
		this.activities = activities;
		layoutinflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Unlike the banner adapter, rows are cached on disk only, not in memory; the default
		// image shows while loading, for an empty address and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(false)
				.cacheOnDisc(true).build();
	}

	public int getCount() {
		return activities.size();
	}

	public Object getItem(int position) {
		return activities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once; a recycled row reuses the
		// holder stored in its tag and skips findViewById.
		if (convertView == null) {
			convertView = layoutinflater.inflate(R.layout.activ_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.activ_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.activ_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.activ_item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Activities act = activities.get(position);
		holder.title.setText(act.getTitle());
		holder.date.setText(act.getDate());
		// Called on every bind, recycled rows included, so the image view is always given this
		// entry's address.
		imageLoader.displayImage(act.getImagetitle(), holder.image, options);
		return convertView;
	}

	final class ViewHolder {
		ImageView image;
		TextView title;
		TextView date;
	}
}

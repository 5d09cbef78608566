/*
 * Each getView maps the pager's position onto the image list by modulo and loads that image into
 * an ImageView through the shared ImageLoader. It also attaches a click that opens
 * BaseWebViewActivity with the link at the same index. setInfiniteLoop(true) makes getCount report
 * Integer.MAX_VALUE, which lets ViewFlow start deep in the list and keep turning.
 */
package com.dralatec.more;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dralatec.itravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner images for a {@link ViewFlow}; a tap opens the image's link. In an
 * infinite loop the images repeat without end.
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imageUrlList;
	private ArrayList<String> linkUrlArray;
	private boolean isInfiniteLoop;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// titles: unused (the callers pass null)
	public ImagePagerAdapter(Context context, ArrayList<String> imageUrlList, ArrayList<String> linkUrlArray, List<String> titles) {
		this.context = context;
		this.imageUrlList = imageUrlList;
		this.linkUrlArray = linkUrlArray;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The default image stands in while loading, for an empty address and on failure; banners
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained onto the constructor.
		return this;
	}

	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrlList.size();
	}

	public Object getItem(int position) {
		return imageUrlList.get(position % imageUrlList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Final and computed on each call because the view may be reused: 3 images at position
		// 3001 give index 2, for both the image and the link.
		final int index = position % imageUrlList.size();
		imageLoader.displayImage(imageUrlList.get(index), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BaseWebViewActivity.class);
				// Needs linkUrlArray to be at least as long as the image list.
				context.startActivity(intent.putExtra("url", linkUrlArray.get(index)));
			}
		});
		return imageView;
	}
}

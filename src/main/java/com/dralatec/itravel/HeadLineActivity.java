/*
 * Shows a looping, self-turning banner of the images named in the intent, with an indicator at the
 * bottom. A button at the top right opens HomeTabActivity and finishes this screen. The pager's
 * adapter repeats the images without end, and the start position is set far from zero.
 */
package com.dralatec.itravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.more.CircleFlowIndicator;
import com.dralatec.more.ImagePagerAdapter;
import com.dralatec.more.ViewFlow;

import java.util.ArrayList;

// Headline images shown at start (a tap opens an image's page), then the main tabs
public class HeadLineActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These lists run in parallel: the link at each index belongs to the image at the same
		// index.
		ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");

		FrameLayout frame = new FrameLayout(this);
		ViewFlow viewflow = new ViewFlow(this, null);
		frame.addView(viewflow);
		CircleFlowIndicator indicator = new CircleFlowIndicator(this, null);
		frame.addView(indicator, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		Button enter = new Button(this);
		enter.setText("进入首页");
		enter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(HeadLineActivity.this,
						HomeTabActivity.class));
				finish();
			}
		});
		frame.addView(enter, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		setContentView(frame);

		viewflow.setAdapter(new ImagePagerAdapter(this, images, urls, null)
				.setInfiniteLoop(true));
		// This is the real image count. It must be set before setSelection, because the indicator
		// takes the position modulo this count.
		viewflow.setmSideBuffer(images.size());
		viewflow.setFlowIndicator(indicator);
		viewflow.setTimeSpan(4500);
		// Starts deep in the loop so swipes work in both directions; with 3 images the position is
		// 3000, and 3000 % 3 = 0 shows the first image and fills the first circle.
		viewflow.setSelection(images.size() * 1000);
		viewflow.startAutoFlowTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

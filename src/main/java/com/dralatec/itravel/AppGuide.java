/*
 * Builds the guide screen in code: a ViewFlow pager fills a FrameLayout, and a CircleFlowIndicator
 * lies over its bottom edge. An anonymous adapter makes one coloured page for each text in PAGES.
 * Only the last page carries a button, which opens HomeTabActivity and closes the guide. The pager
 * is given the page count as its side buffer and is then linked to the indicator, which draws one
 * circle per page.
 */
package com.dralatec.itravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.more.CircleFlowIndicator;
import com.dralatec.more.ViewFlow;

// First-run guide: pages swiped through, the last one leads on to the main tabs.
// The first-start flag stays set: HomePageActivity shows its own hints and clears it.
public class AppGuide extends Activity
{
	private static final String[] PAGES = { "地图上查看附近停车场的空闲车位",
			"摇一摇，找到离你最近的有空位的停车场", "在线预定车位，用账户余额支付",
			"一键导航，直达停车场" };
	/**
	 * Indexed by page position, so it needs at least as many colours as PAGES has texts.
	 */
	private static final int[] COLORS = { 0xff2a8ad8, 0xff3bb273, 0xfff29b30,
			0xff8a5cc2 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout frame = new FrameLayout(this);
		ViewFlow viewflow = new ViewFlow(this, null);
		frame.addView(viewflow);
		CircleFlowIndicator indicator = new CircleFlowIndicator(this, null);
		frame.addView(indicator, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		setContentView(frame);

		viewflow.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return PAGES.length;
			}

			@Override
			public Object getItem(int position)
			{
				return PAGES[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LinearLayout page = new LinearLayout(AppGuide.this);
				page.setOrientation(LinearLayout.VERTICAL);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(COLORS[position]);
				TextView text = new TextView(AppGuide.this);
				text.setText(PAGES[position]);
				text.setTextColor(Color.WHITE);
				text.setTextSize(22);
				text.setGravity(Gravity.CENTER);
				page.addView(text);
				// Only the last page (position 3 of 4) gets the start button.
				if (position == PAGES.length - 1)
				{
					Button start = new Button(AppGuide.this);
					start.setText("立即体验");
					start.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(new Intent(AppGuide.this,
									HomeTabActivity.class));
							// Finishing the guide keeps Back on the tabs from returning here.
							finish();
						}
					});
					page.addView(start);
				}
				return page;
			}
		});
		// With four pages the side buffer is 4, so the indicator draws four circles; the adapter
		// count is also 4, so the pager stops at both ends instead of looping.
		viewflow.setmSideBuffer(PAGES.length);
		viewflow.setFlowIndicator(indicator);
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

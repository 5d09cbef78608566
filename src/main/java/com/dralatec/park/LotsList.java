/*
 * A ListView with a pull-to-refresh header that sits hidden above the first row. init inflates and
 * measures the header, then pushes it out of sight with negative top padding. onTouchEvent tracks
 * finger travel from startY and moves state between DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and
 * REFRESHING. changeHeaderViewByState redraws the header for each state. Releasing past the
 * threshold calls the registered OnRefreshListener, and the list stays in REFRESHING, ignoring
 * pulls, until onRefreshComplete is called.
 */
package com.dralatec.park;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.util.Date;

public class LotsList extends ListView implements OnScrollListener {
	private Context context;
	private LayoutInflater inflater;

	private LinearLayout headerView;
	private TextView infor;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView infor_last_time;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Y of the first recorded touch in the current gesture; isRecored makes sure it is set once
	 * per gesture, and ACTION_UP clears it.
	 */
	private int startY;
	private boolean isRecored;

	/**
	 * Measured header height in pixels, used both to hide the header and as the pull threshold.
	 */
	private int headerContentHeight;

	/**
	 * Finger travel is divided by RATIO before it moves the header, so with a 60 px header the
	 * finger must travel 180 px to reach RELEASE_To_REFRESH.
	 */
	private static final int RATIO = 3;
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH, so a drag back to PULL_To_REFRESH plays reverseAnimation
	 * once.
	 */
	private boolean isBack;

	private boolean isRefreshable;
	private OnRefreshListener refreshListener;

	public LotsList(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public LotsList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	public LotsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(context.getResources().getColor(
				R.color.normal_bg));
		this.setDivider(new ColorDrawable(context.getResources().getColor(
				R.color.listdividerline)));
		this.setDividerHeight(1);
		// 加载头部
		inflater = LayoutInflater.from(context);
		findid();
		arrow.setMinimumWidth(70);
		arrow.setMinimumHeight(50);
		// 测量头部高度后将其隐藏在列表顶部之上
		measureView(headerView);
		// Read right after measureView because the header has not been laid out yet; the padding
		// of minus height minus 10 then puts it fully above the top, e.g. -70 for a 60 px header.
		headerContentHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerContentHeight - 10, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so it occupies list position 0.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		// Turns the arrow 180 degrees about its centre; setFillAfter keeps it turned after the
		// animation ends, and reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		state = DONE;
		// Pulling stays off until a listener is set or onScroll sees the first row.
		isRefreshable = false;
	}

	private void findid() {
		headerView = (LinearLayout) inflater.inflate(
				R.layout.lots_list_headview, null);
		infor = (TextView) headerView.findViewById(R.id.LIST_REFRESH_INFOR);
		infor_last_time = (TextView) headerView
				.findViewById(R.id.LIST_REFRESH_LAST_TIME);
		arrow = (ImageView) headerView.findViewById(R.id.LIST_ARROR_IMAGEVIEW);
		progress = (ProgressBar) headerView.findViewById(R.id.LIST_PROGRESS);

		arrow.setImageResource(R.drawable.ssdk_oks_ptr_ptr);
	}

	public void onRefreshComplete() {
		state = DONE;
		infor_last_time.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		infor_last_time.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	/**
	 * Measures a view that has no parent yet. Width is left unconstrained. Height is exact only
	 * when the layout params give a positive height; otherwise it is unspecified, so the view
	 * takes its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first DOWN of a gesture sets startY; ACTION_MOVE also sets it when DOWN
				// was not recorded, so travel counts from the first recorded touch.
				if (!isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release in PULL_To_REFRESH snaps the header back; only a release past the
				// threshold starts a refresh.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onLvRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				if (!isRecored) {
					isRecored = true;
					startY = tempY;
				}
				// The state checks run in sequence within one move event, so a later check handles
				// a state an earlier one just set; for example, DONE becomes PULL_To_REFRESH and
				// gets its padding in the same event.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned to the top while the header is being pulled.
						setSelection(0);
						if (((tempY - startY) / RATIO < headerContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / RATIO >= headerContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// Padding grows with travel: for a 60 px header and a 90 px move, -60 + 30 +
					// 10 = -20, so the header is partly shown.
					if (state == PULL_To_REFRESH) {
						headerView.setPadding(0, -1 * headerContentHeight
								+ (tempY - startY) / RATIO + 10, 0, 0);
					}
					if (state == RELEASE_To_REFRESH) {
						headerView.setPadding(0, (tempY - startY) / RATIO
								- headerContentHeight + 10, 0, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			infor.setVisibility(View.VISIBLE);
			infor_last_time.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.startAnimation(animation);
			infor.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progress.setVisibility(View.GONE);
			infor.setVisibility(View.VISIBLE);
			infor_last_time.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrow.clearAnimation();
				arrow.startAnimation(reverseAnimation);
				infor.setText("");
			} else {
				infor_last_time.setText("");
			}
			break;
		case REFRESHING:
			// Zero top padding shows the whole header while refreshing.
			headerView.setPadding(0, 0, 0, 0);
			progress.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			infor.setText("正在刷新...");
			infor_last_time.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Hides the header again at minus its height minus 2.
			headerView.setPadding(0, -1 * headerContentHeight - 2, 0, 0);
			progress.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setImageResource(R.drawable.ssdk_oks_ptr_ptr);
			infor.setText("");
			infor_last_time.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Registering a listener enables pulling at once; onScroll may later switch it by scroll
	 * position.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	private void onLvRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pulling is possible only while the first visible item is position 0, the header.
		if (firstVisibleItem == 0)
			isRefreshable = true;
		else
			isRefreshable = false;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}

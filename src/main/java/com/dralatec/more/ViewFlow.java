package com.dralatec.more;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows one view of its adapter at a time and turns to the next one by a
 * horizontal swipe or, once started, every time span. Only the current view
 * and its two neighbours exist, so the adapter may be very long (a loop).
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrentPos;
	// adapter position of the first child
	private int mFirstPos;
	// position to settle on when the running scroll ends, or -1
	private int mNextPos = -1;
	// number of real items (the adapter may repeat them)
	private int mSideBuffer;
	private FlowIndicator mIndicator;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mLastX;
	private boolean mDragging;
	private Handler mHandler = new Handler();
	private Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			snapTo(mCurrentPos + 1);
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	/**
	 * Tells which view has become the current one.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrentPos - mFirstPos);
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mNextPos = -1;
		mCurrentPos = position;
		mFirstPos = Math.max(0, position - 1);
		removeAllViewsInLayout();
		int last = Math.min(mAdapter.getCount() - 1, position + 1);
		for (int i = mFirstPos; i <= last; i++)
			addViewInLayout(mAdapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		placeChildren();
		requestLayout();
		if (mIndicator != null)
			mIndicator.onSwitched(getSelectedView(), position);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		placeChildren();
	}

	// Lays the children side by side and shows the current one
	private void placeChildren() {
		int width = getWidth();
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
			getChildAt(i).layout(i * width, 0, (i + 1) * width, getHeight());
		}
		if (!mDragging && mScroller.isFinished())
			scrollTo((mCurrentPos - mFirstPos) * width, 0);
	}

	// Scrolls to the view of the given position, or back to the current one
	private void snapTo(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()
				|| position < mFirstPos || position >= mFirstPos + getChildCount())
			position = mCurrentPos;
		mNextPos = position;
		int dx = (position - mFirstPos) * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mNextPos != -1) {
			int position = mNextPos;
			mNextPos = -1;
			if (position != mCurrentPos)
				setSelection(position);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null)
			mIndicator.onScrolled(h, v, oldh, oldv);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// no automatic turn while a finger is down
		if (mAutoFlow) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN)
				mHandler.removeCallbacks(mFlowRunnable);
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				startAutoFlowTimer();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mScroller.forceFinished(true);
				mNextPos = -1;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = true;
			mScroller.forceFinished(true);
			mNextPos = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// a third of the width turns to the neighbour
			int offset = getScrollX() - (mCurrentPos - mFirstPos) * getWidth();
			if (offset > getWidth() / 3)
				snapTo(mCurrentPos + 1);
			else if (offset < -getWidth() / 3)
				snapTo(mCurrentPos - 1);
			else
				snapTo(mCurrentPos);
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mFlowRunnable);
	}
}

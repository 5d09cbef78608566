package com.dralatec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dralatec.itravel.R;

/**
 * A list row whose content slides to the left to show the delete action (R.id.holder) lying to
 * its right. ListViewCompat hands it the touch events of the row under the finger.
 */
public class SlideView extends ViewGroup {
	private static final int STATUS_OFF = 0;
	private static final int STATUS_START = 1;
	static final int STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private View mContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mSliding, mScrollingList;

	public SlideView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view, this);
		mContent = getChildAt(0);
		mHolder = getChildAt(1);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Slides the row back so that the delete action is hidden. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** Follows a touch on this row; returns true while the row slides (the list must then ignore it). */
	boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = mLastX = x;
			mDownY = event.getY();
			mSliding = mScrollingList = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding) {
				float dx = Math.abs(x - mDownX), dy = Math.abs(event.getY() - mDownY);
				if (mScrollingList || dy > mTouchSlop) {
					mScrollingList = true;
					return false;
				}
				if (dx <= mTouchSlop) {
					return false;
				}
				mSliding = true;
				notifySlide(STATUS_START);
			}
			int scrollX = getScrollX() + (int) (mLastX - x);
			scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
			mLastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSliding) {
				return false;
			}
			mSliding = false;
			boolean open = getScrollX() > mHolder.getWidth() / 2;
			smoothScrollTo(open ? mHolder.getWidth() : 0);
			notifySlide(open ? STATUS_ON : STATUS_OFF);
			return true;
		}
		return mSliding;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int x) {
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the whole width; the delete action is as high as the content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mContent.getMeasuredHeight();
		mHolder.measure(MeasureSpec.makeMeasureSpec(mHolder.getLayoutParams().width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		mContent.layout(0, 0, width, mContent.getMeasuredHeight());
		mHolder.layout(width, 0, width + mHolder.getMeasuredWidth(), mHolder.getMeasuredHeight());
	}
}

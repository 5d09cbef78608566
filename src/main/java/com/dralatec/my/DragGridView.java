/*
 * A long press copies the pressed cell into a bitmap, remembers where the finger sits inside it
 * and hides the cell through the adapter. While the bitmap exists, onTouchEvent handles each move
 * itself, and dispatchDraw paints the bitmap over the children at the finger. Lifting or
 * cancelling clears the hidden cell and the bitmap.
 */
package com.dralatec.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items are moved by a long press and a drag: the item follows the finger and
 * the adapter (a DragGridBaseAdapter) reorders its items whenever the finger enters another cell.
 */
public class DragGridView extends GridView {
	private DragGridBaseAdapter mDragAdapter;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private int mTouchX, mTouchY; // last touch point
	private int mOffsetX, mOffsetY; // touch point inside the dragged item

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(mDragBitmap));
				// Uses the touch point that onTouchEvent recorded before the long press fired; a
				// cell at left 100 touched at 130 gives offset 30, so with the finger at 250 the
				// bitmap is drawn from 220.
				mOffsetX = mTouchX - view.getLeft();
				mOffsetY = mTouchY - view.getTop();
				mDragPosition = position;
				mDragAdapter.setHideItem(position);
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement DragGridBaseAdapter, or this cast throws.
		mDragAdapter = (DragGridBaseAdapter) adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		// When no drag is running, the grid handles the event itself, and that is also how the
		// long press gets detected.
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(mTouchX, mTouchY);
			if (position != INVALID_POSITION && position != mDragPosition) {
				mDragAdapter.reorderItems(mDragPosition, position);
				mDragAdapter.setHideItem(position);
				mDragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragAdapter.setHideItem(INVALID_POSITION);
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
		}
	}
}

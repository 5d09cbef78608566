/*
 * Draws the normal image through a circular clip, then draws a ring on top of it. Both share one
 * centre and radius, computed on every draw from the current size, so the image follows resizes.
 * setBorderColor changes the ring's colour and redraws the view.
 */
package com.dralatec.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its image cut to a circle, with a ring around it. */
public class CircleImageView extends ImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 2 dp converted to pixels. At density 3 that gives 6 px.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is pulled in by half the stroke so the ring stays inside the view. For a
		// 100x80 view at density 2, the stroke is 4, so the radius is min(50, 40) - 2 = 38.
		float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth() / 2;
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the clip to the image, so the ring drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// Drawn after restore, on top of the image, centred on the clip edge so it covers the cut.
		canvas.drawCircle(cx, cy, radius, borderPaint);
	}
}

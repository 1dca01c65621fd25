package com.ixderex.module.lq.caseprocedure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical list of handling steps with a time line drawn in its left padding: one line from the
 * first row to the last, and a dot beside the top of each row.
 */
public class LineLinearLayout extends LinearLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float density;

	public LineLinearLayout(Context context) {
		this(context, null);
	}

	public LineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		paint.setColor(0xff3a8ee6);
		paint.setStrokeWidth(2 * density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		if (count > 0) {
			float x = getPaddingLeft() / 2f;
			float offset = 12 * density;
			float top = getChildAt(0).getTop() + offset;
			float bottom = getChildAt(count - 1).getTop() + offset;
			canvas.drawLine(x, top, x, bottom, paint);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				canvas.drawCircle(x, child.getTop() + offset, 5 * density, paint);
			}
		}
		super.dispatchDraw(canvas);
	}
}

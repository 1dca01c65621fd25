package com.ixderex.module.signin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A month calendar: a row of weekday names, then the days of the shown month in week rows
 * (Sunday first). Days with a sign record carry a dot: green for normal (1), red for abnormal (0),
 * grey for no record (-1). Today's number is blue; the selected day sits on a filled circle.
 * The listener hears change(year, month) each time the shown month changes, and select(...) when
 * a day is chosen. Months are 1-12.
 */
public class ZWCalendarView extends View {

	public interface SelectListener {
		void change(int year, int month);

		void select(int year, int month, int day, int weekDay);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7; // the weekday row and at most six week rows

	private SelectListener selectListener;
	private HashMap<String, Integer> signRecords;
	private int year;
	private int month;
	private int selectedDay = -1;
	/** False until a month has been announced through change(). */
	private boolean shown = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZWCalendarView(Context context) {
		this(context, null);
	}

	public ZWCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZWCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Calendar now = Calendar.getInstance(Locale.CHINA);
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Marks the days: keys "yyyy-MM-dd", values 1 normal, 0 abnormal, -1 no record. null clears
	 * the marks.
	 */
	public void setSignRecords(HashMap<String, Integer> signRecords) {
		this.signRecords = signRecords;
		invalidate();
	}

	/**
	 * Shows the current month (announcing it only if another month, or none, was shown) and
	 * selects today.
	 */
	public void backToday() {
		Calendar now = Calendar.getInstance(Locale.CHINA);
		int y = now.get(Calendar.YEAR);
		int m = now.get(Calendar.MONTH) + 1;
		boolean changed = !shown || y != year || m != month;
		year = y;
		month = m;
		shown = true;
		selectedDay = now.get(Calendar.DAY_OF_MONTH);
		invalidate();
		if (selectListener != null) {
			if (changed) {
				selectListener.change(year, month);
			}
			selectListener.select(year, month, selectedDay, now.get(Calendar.DAY_OF_WEEK));
		}
	}

	public void showPreviousMonth() {
		if (month == 1) {
			year--;
			month = 12;
		} else {
			month--;
		}
		monthChanged();
	}

	public void showNextMonth() {
		if (month == 12) {
			year++;
			month = 1;
		} else {
			month++;
		}
		monthChanged();
	}

	private void monthChanged() {
		shown = true;
		selectedDay = -1;
		invalidate();
		if (selectListener != null) {
			selectListener.change(year, month);
		}
	}

	private Calendar firstOfMonth() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.clear();
		c.set(year, month - 1, 1);
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * ROWS / 7 * 3 / 4;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		if (cellW <= 0 || cellH <= 0) {
			return;
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(cellW, cellH) * 0.38f);
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.GRAY);
			canvas.drawText(WEEK_NAMES[i], cellW * (i + 0.5f), cellH * 0.6f, paint);
		}
		Calendar c = firstOfMonth();
		int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance(Locale.CHINA);
		boolean thisMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month;
		for (int day = 1; day <= days; day++) {
			int cell = offset + day - 1;
			float cx = cellW * (cell % 7 + 0.5f);
			float top = cellH * (cell / 7 + 1);
			float cy = top + cellH * 0.45f;
			if (day == selectedDay) {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.36f, paint);
				paint.setColor(Color.WHITE);
			} else if (thisMonth && day == now.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			} else {
				paint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() * 0.35f, paint);
			Integer state = signRecords == null ? null : signRecords.get(dateKey(day));
			if (state != null) {
				paint.setColor(state == 1 ? Color.rgb(0x2E, 0x7D, 0x32)
						: state == 0 ? Color.rgb(0xD3, 0x2F, 0x2F) : Color.LTGRAY);
				canvas.drawCircle(cx, top + cellH * 0.88f, Math.min(cellW, cellH) * 0.06f, paint);
			}
		}
	}

	private String dateKey(int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		if (cellW <= 0 || cellH <= 0) {
			return true;
		}
		int row = (int) (event.getY() / cellH) - 1;
		int col = (int) (event.getX() / cellW);
		Calendar c = firstOfMonth();
		int day = row * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (row < 0 || col < 0 || col > 6 || day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		selectedDay = day;
		invalidate();
		if (selectListener != null) {
			c.set(Calendar.DAY_OF_MONTH, day);
			selectListener.select(year, month, day, c.get(Calendar.DAY_OF_WEEK));
		}
		return true;
	}
}

/*
 * Draws up to five of the adapter's strings in a column over a background, with a bar behind the
 * middle row, and turns vertical drags into changes of the current index. setAdapter and the touch
 * handler both go through setCurrentItem, which clamps the index and asks for a redraw. onMeasure
 * and onDraw share one row height.
 */
package com.melronia.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melronia.gugubaby.R;

/**
 * A picker that shows its adapter's items in a column, the current one in the middle. Dragging up
 * or down by one row turns it to the next or the previous item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<String> adapter;
	private int currentItem = 0;
	/**
	 * Y of the touch point last turned into steps; any leftover distance stays counted from here.
	 */
	private int lastY;
	private Paint paint;
	private Drawable background;
	private Drawable centerBar;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		background = getResources().getDrawable(R.drawable.wheel_bg);
		centerBar = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(ArrayWheelAdapter<String> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	/**
	 * Items outside the adapter's range are clamped to its first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With 5 items, 7 becomes 4 and -2 becomes 0; with no adapter, min gives at most -1 and
		// max lifts it to 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemHeight() {
		// A row is twice the text size, for example 36 px for 18 px text.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		centerBar.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerBar.draw(canvas);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the text's middle sits on center.
		float baseline = center - (paint.descent() + paint.ascent()) / 2;
		// i runs from -2 to 2; rows before the first item or after the last are left blank.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				canvas.drawText(adapter.getItem(index), getWidth() / 2, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 向上拖动显示后面的项
			int steps = (lastY - y) / getItemHeight();
			// Integer division truncates, so a drag shorter than a row does nothing yet; with 36
			// px rows, 100 px up gives 2 steps.
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				// Moves lastY by whole rows only (72 of those 100 px), so the 28 px left over
				// counts toward the next move.
				lastY -= steps * getItemHeight();
			}
		}
		// Returning true for every event keeps the following move events coming to this view.
		return true;
	}
}

package com.syvotix.cfph.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.syvotix.cfph.library.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items, five in sight. The current item sits in the middle band,
 * drawn larger and darker, with the label after it. Dragging or flinging turns the wheel; each item
 * that passes the middle becomes current, and on release the wheel settles on the nearest one. The
 * listeners are told of every change, whether made in code or by hand, after the new index is
 * stored. Indexes stay in [0, count) also when cyclic; a null or empty adapter shows an empty wheel.
 */
public class MyWheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint;
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	/** Pixels the items are moved down from their rest place; under one item height. */
	private int offset;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean settling;
	private final GestureDetector gestureDetector;

	public MyWheelView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(16 * scaled);
		itemPaint.setColor(0xFF999999);
		currentPaint = new Paint(itemPaint);
		currentPaint.setTextSize(18 * scaled);
		currentPaint.setColor(0xFF222222);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (40 * density + 0.5f);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				settling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list moves the index to its last item without telling the listeners.
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		stopScrolling();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Stops any motion and shows the item. A cyclic wheel wraps the index into the list; otherwise
	 * an index outside it, or an empty wheel, is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = wrap(index, count);
		} else if (index < 0 || index >= count) {
			return;
		}
		stopScrolling();
		if (index != currentItem) {
			changeCurrent(index);
		}
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	private void changeCurrent(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		settling = false;
		offset = 0;
	}

	/**
	 * Moves the items by delta pixels (down when positive); each whole item passed makes an
	 * earlier or later item current. A wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		offset += delta;
		int steps = offset / itemHeight;
		offset -= steps * itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0 || (pos == 0 && offset > 0)) {
			pos = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (pos > count - 1 || (pos == count - 1 && offset < 0)) {
			pos = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			changeCurrent(pos);
		}
		invalidate();
	}

	/** Turns the wheel the rest of the way onto the item nearest the middle. */
	private void settle() {
		int target = 0;
		if (Math.abs(offset) > itemHeight / 2) {
			target = offset > 0 ? itemHeight : -itemHeight;
		}
		if (target == offset) {
			return;
		}
		lastScrollerY = 0;
		settling = true;
		scroller.startScroll(0, 0, 0, target - offset, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (!scroller.isFinished()) {
				invalidate();
			} else if (settling) {
				settling = false;
			} else {
				settle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// One more item on each side, for the one partly turned into sight.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = itemPaint;
			if (i == 0) {
				paint = currentPaint;
				if (label != null && label.length() > 0) {
					text = text + " " + label;
				}
			}
			float baseline = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, width / 2f, baseline, paint);
		}
	}
}

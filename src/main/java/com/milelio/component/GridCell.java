/*
 * Draws a vertical wheel of text entries with the item under a centered band drawn in the selected
 * paint, and scrolls it by touch. Scroll position lives in the shared SnapScroller as a pixel
 * offset, where offset / itemHeight is the centered index. Drags call scrollBy directly, a release
 * starts a fling that computeScroll advances frame by frame, and snapToItem runs when the fling
 * ends. onMeasure must run before onDraw, because it creates the three clip rectangles that
 * drawing relies on.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wheel picker that scrolls through text entries
 */
public class GridCell extends View {
	/**
	 * Replaced only through setEntries, which also resets the scroll state.
	 */
	public final List<CharSequence> entries = new ArrayList<>();

	/**
	 * Created in onMeasure; upper, center and lower bands stack vertically inside the padding.
	 */
	public Rect upperClipRect;
	public Rect centerClipRect;
	public Rect lowerClipRect;

	public boolean cyclic = false;
	public TextPaint textPaint;
	public TextPaint selectedTextPaint;
	public Paint dividerPaint;
	public Paint fillPaint;
	public SnapScroller scroller;

	/**
	 * With the default of 0, getPrefHeight is just the vertical padding.
	 */
	public int itemsVisibleCount = 0;
	public int prefWidth = 200;
	/**
	 * Pixel height of one row; onDraw guards against 0 before dividing by it.
	 */
	public int itemHeight = 80;

	public GridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(28);
		textPaint.setColor(Color.RED);

		selectedTextPaint = new TextPaint();
		selectedTextPaint.setAntiAlias(true);
		selectedTextPaint.setTextAlign(Paint.Align.CENTER);
		selectedTextPaint.setTextSize(28);
		selectedTextPaint.setColor(Color.BLACK);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(0f);
		dividerPaint.setColor(Color.BLUE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.TRANSPARENT);

		scroller = new SnapScroller(context, this);
	}

	@Override
	public void computeScroll() {
		SnapScroller scroller = this.scroller;
		if (scroller.snapping) {
			scroller.snapping = scroller.computeScrollOffset();

			// activePointerId holds the last MotionEvent action, and 2 is ACTION_MOVE, so fling
			// offsets are not applied while a move is the latest action.
			if (scroller.activePointerId != 2) {
				scroller.scrollBy(scroller.getCurrY() - scroller.currentOffset, true);
			}

			// Keeps requesting frames while the fling runs. The frame where computeScrollOffset
			// reports completion snaps onto the nearest item instead.
			if (scroller.snapping) {
				scroller.host.postInvalidate();
			} else {
				scroller.snapToItem();
			}
		}
	}

	public int getCurrentIndex() {
		return scroller.currentIndex();
	}

	public int getItemSize() {
		return entries.size();
	}

	public int getPrefHeight() {
		// For example, 5 visible items of 80 px with 10 px padding top and bottom give 420.
		return getPaddingTop() + getPaddingBottom() + itemsVisibleCount * itemHeight;
	}

	public int getPrefWidth() {
		return getPaddingLeft() + getPaddingRight() + prefWidth;
	}

	public int getTextColor() {
		return textPaint.getColor();
	}

	public float getTextSize() {
		return textPaint.getTextSize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawRect(centerClipRect, fillPaint);
		SnapScroller scroller = this.scroller;
		// itemH is the centered index and remainder the pixel overshoot past it; for offset 200
		// and item height 80 they are 2 and 40.
		int itemH = scroller.host.itemHeight == 0 ? 0 : scroller.currentOffset / scroller.host.itemHeight;
		int remainder = scroller.host.itemHeight == 0 ? 0 : scroller.currentOffset % scroller.host.itemHeight;

		// Draws one extra row on each side, plus one more toward the overshoot. With 5 visible,
		// offset 200 and height 80 this gives rows -1 through 5.
		int indexA = itemH - ((this.itemsVisibleCount + 1) / 2) - (remainder < 0 ? 1 : 0);
		int indexB = itemH + ((this.itemsVisibleCount + 1) / 2) + (remainder > 0 ? 1 : 0);

		for (int i = indexA; i < indexB; i++) {
			CharSequence sequence;
			if (entries.size() != 0) {
				if (cyclic) {
					// Java's % keeps the sign, so negative rows are shifted up: row -1 with 5
					// entries maps to entry 4.
					int offset = i % entries.size();
					offset = offset < 0 ? offset + entries.size() : offset;
					sequence = entries.get(offset);
				} else {
					sequence = (i < 0 || i >= entries.size()) ? null : entries.get(i);
				}
			} else {
				sequence = null;
			}

			if (sequence != null) {
				int centerX = centerClipRect.centerX();
				int centerY = centerClipRect.centerY();
				SnapScroller scrl = this.scroller;
				int his = scrl.host.itemHeight == 0 ? 0 : scrl.currentOffset / scrl.host.itemHeight;
				// Vertical distance of this row from the center band; in the example above, row 3
				// sits at 80 - 40 = 40 px below center.
				int taskScrollY = (i - his) * this.itemHeight - remainder;

				Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
				// top is negative and bottom positive, so subtracting their midpoint moves the
				// baseline to center the glyphs on centerY.
				int delta = (int) ((fontMetrics.top + fontMetrics.bottom) / 2);

				float textLen = textPaint.measureText(sequence, 0, sequence.length());
				float textWidth = centerClipRect.right - centerClipRect.left;

				// When the text overflows the band width, breakText finds how many characters fit,
				// and the last two are replaced by an ellipsis.
				if (sequence.length() > 2 && textLen > textWidth) {
					int tc = textPaint.breakText(sequence, 0, sequence.length(), true, textWidth, null);
					if (tc > 2) {
						sequence = sequence.subSequence(0, tc - 2) + "...";
					}
				}

				// A row straddling the lower divider is drawn twice: selected paint clipped to the
				// center band and normal paint clipped below it, so the color switches exactly at
				// the line.
				if (taskScrollY > 0 && taskScrollY < this.itemHeight) {
					canvas.save();
					canvas.clipRect(this.centerClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, selectedTextPaint);
					canvas.restore();
					canvas.save();
					canvas.clipRect(lowerClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, textPaint);
					canvas.restore();
				} else if (taskScrollY >= this.itemHeight) {
					canvas.save();
					canvas.clipRect(lowerClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, textPaint);
					canvas.restore();
				} else if (taskScrollY < 0 && taskScrollY > -this.itemHeight) {
					canvas.save();
					canvas.clipRect(this.centerClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, selectedTextPaint);
					canvas.restore();
					canvas.save();
					canvas.clipRect(upperClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, textPaint);
					canvas.restore();
				} else if (taskScrollY <= -this.itemHeight) {
					canvas.save();
					canvas.clipRect(upperClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, textPaint);
					canvas.restore();
				} else {
					canvas.save();
					canvas.clipRect(this.centerClipRect);
					canvas.drawText(sequence, 0, sequence.length(), centerX, (float) centerY + taskScrollY - delta, selectedTextPaint);
					canvas.restore();
				}
			}
		}

		// Dividers are drawn last so text never covers them.
		canvas.drawLine(this.centerClipRect.left, this.centerClipRect.top, this.centerClipRect.right, this.centerClipRect.top, dividerPaint);
		canvas.drawLine(this.centerClipRect.left, this.centerClipRect.bottom, this.centerClipRect.right, this.centerClipRect.bottom, dividerPaint);
	}

	@Override
	public void onMeasure(int measuredSpec, int measuredItemSpec) {
		int widthMSize = MeasureSpec.getMode(measuredSpec);
		int widthSize = MeasureSpec.getSize(measuredSpec);
		int heightMSize = MeasureSpec.getMode(measuredItemSpec);
		int heightSize = MeasureSpec.getSize(measuredItemSpec);

		// An EXACTLY dimension is used as given; any other mode falls back to the preferred size
		// from padding, prefWidth and itemsVisibleCount.
		if (widthMSize == MeasureSpec.EXACTLY && heightMSize == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, heightSize);
		} else if (widthMSize == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, getPrefHeight());
		} else if (heightMSize == MeasureSpec.EXACTLY) {
			setMeasuredDimension(getPrefWidth(), heightSize);
		} else {
			setMeasuredDimension(getPrefWidth(), getPrefHeight());
		}

		final int left = getPaddingLeft();
		final int right = getMeasuredWidth() - getPaddingRight();
		final int top = getPaddingTop();
		final int bottom = getMeasuredHeight() - getPaddingBottom();

		// The center band is itemHeight tall around the vertical middle; integer halving drops one
		// pixel for odd heights.
		int center = (top + bottom) / 2;
		centerClipRect = new Rect();
		centerClipRect.left = left;
		centerClipRect.right = right;
		centerClipRect.top = center - this.itemHeight / 2;
		centerClipRect.bottom = center + this.itemHeight / 2;

		upperClipRect = new Rect();
		upperClipRect.left = left;
		upperClipRect.right = right;
		upperClipRect.top = top;
		upperClipRect.bottom = center - this.itemHeight / 2;

		lowerClipRect = new Rect();
		lowerClipRect.left = left;
		lowerClipRect.right = right;
		lowerClipRect.top = center + this.itemHeight / 2;
		lowerClipRect.bottom = bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SnapScroller scroller = this.scroller;
		// Stores the action code, not a pointer id; computeScroll reads it.
		scroller.activePointerId = event.getAction();

		if (scroller.velocityTracker == null) {
			scroller.velocityTracker = VelocityTracker.obtain();
		}

		scroller.velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// scrollSpeed holds the previous y position; each move scrolls by the difference
				// and then updates it.
				scroller.scrollSpeed = event.getY();
				scroller.forceFinished(true);
				// Stops parents such as scroll containers from stealing the drag while the wheel
				// is touched.
				scroller.host.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				int dy = (int) (y - scroller.scrollSpeed);
				if (dy != 0) {
					// Finger movement down scrolls the offset up. If scrollBy returns false, the
					// parent is allowed to intercept again.
					if (scroller.scrollBy(-dy, true)) {
						scroller.host.invalidate();
					} else {
						scroller.host.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				scroller.scrollSpeed = y;
				break;
			case MotionEvent.ACTION_UP:
				// Velocity is in pixels per second. The fling is unbounded in y, and any nonzero
				// velocity starts it; otherwise the wheel snaps at once.
				scroller.velocityTracker.computeCurrentVelocity(1000);
				float velocityY = scroller.velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > 0.0f) {
					scroller.snapping = true;
					scroller.fling(0, scroller.currentOffset, 0, (int) (-velocityY), 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
					scroller.host.invalidate();
				} else {
					scroller.snapToItem();
				}
				// fall through to release the velocity tracker
			case MotionEvent.ACTION_CANCEL:
				if (scroller.velocityTracker != null) {
					scroller.velocityTracker.recycle();
					scroller.velocityTracker = null;
				}
				break;
		}
		return true;
	}

	public void setCurrentIndex(int index) {
		SnapScroller sc = this.scroller;
		// For example, index 3 with height 80 and offset 100 gives delta 140. lastIndex is set
		// before scrolling, and scrollBy is told false as its second argument here.
		int delta = sc.host.itemHeight * index - sc.currentOffset;
		if (delta != 0) {
			sc.lastIndex = index;
			if (sc.scrollBy(delta, false)) {
				sc.host.invalidate();
			}
		}
	}

	/**
	 * Switching modes resets the offset to 0, clears lastIndex and stops any fling.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		this.scroller.snapping = false;
		this.scroller.currentOffset = 0;
		this.scroller.lastIndex = -1;
		this.scroller.forceFinished(true);
		invalidate();
	}

	public void setDividerColor(int color) {
		this.dividerPaint.setColor(color);
		invalidate();
	}

	/**
	 * A null or empty collection leaves the wheel empty, and onDraw then draws no text.
	 */
	public void setEntries(Collection<? extends CharSequence> newEntries) {
		this.entries.clear();
		if (newEntries != null && newEntries.size() > 0) {
			this.entries.addAll(newEntries);
		}

		this.scroller.snapping = false;
		this.scroller.currentOffset = 0;
		this.scroller.lastIndex = -1;
		this.scroller.forceFinished(true);
		invalidate();
	}

	/**
	 * Only redraws; the clip bands keep their old height until onMeasure runs again.
	 */
	public void setItemHeight(int height) {
		this.itemHeight = height;
		invalidate();
	}

	public void setItemsVisibleCount(int visibleCount) {
		this.itemsVisibleCount = visibleCount;
		invalidate();
	}

	public void setOnWheelChangedListener(GridCellListener listener) {
		this.scroller.itemChangedListener = listener;
	}

	public void setSelectedTextColor(int color) {
		this.selectedTextPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		this.textPaint.setColor(color);
		invalidate();
	}

	/**
	 * Both paints share one size, so a row drawn half selected and half normal lines up across the
	 * divider.
	 */
	public void setTextSize(int size) {
		this.textPaint.setTextSize(size);
		this.selectedTextPaint.setTextSize(size);
		invalidate();
	}
}

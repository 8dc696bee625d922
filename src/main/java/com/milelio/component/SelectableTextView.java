/*
 * Shows one day label as a checkable centered text view whose background is rebuilt from a fill
 * color and shape. The text comes from a DayFormat applied to the CalendarDay. onLayout fits a
 * square check area and ripple area into the view and then rebuilds the background.
 * updateVisibility combines the visible, enabled and locked flags with displayMode bits to decide
 * whether the cell shows and whether it is enabled.
 */
package com.milelio.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.milelio.core.res.TypefaceContext;

public class SelectableTextView extends AppCompatCheckedTextView {

	/**
	 * Read before setFillColor and setShape in the constructor, because both rebuild the
	 * background and use it as the state fade duration.
	 */
	public final int animDuration;
	public CalendarDay labelSource;
	public int fillColor = -7829368;
	public Shape shape = new RectShape();
	public Drawable customBackground;
	public Drawable stateBackground;
	public Drawable overlayDrawable = null;
	public DayFormat formatter;
	public DayFormat defaultFormatter;
	public boolean enabledFlag = true;
	public boolean visibleFlag = true;
	public boolean locked = false;
	/**
	 * Bit flags read in updateVisibility: bit 1, bit 2 and bit 4. The default of 4 sets only bit
	 * 4.
	 */
	public int displayMode = 4;
	/**
	 * Both rects are empty until onLayout fills them, so backgrounds built in the constructor have
	 * empty ripple bounds.
	 */
	public final Rect checkRect = new Rect();
	public final Rect rippleRect = new Rect();

	public SelectableTextView(Context context, CalendarDay labelSource) {
		super(context);
		formatter = DayFormat.dayFormatter;
		defaultFormatter = formatter;
		this.animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		setFillColor(fillColor);
		setShape(shape);
		setGravity(Gravity.CENTER);
		setTextAlignment(TEXT_ALIGNMENT_CENTER);
		setLabelSource(labelSource);
		setTypeface(TypefaceContext.getDefaultTypeface());
	}

	public static Drawable createColorDrawable(int color, Shape shape) {
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	public void setLabelSource(CalendarDay labelSource) {
		this.labelSource = labelSource;
		setText(getLabel());
	}

	/**
	 * A custom background takes priority over everything else. Otherwise a state list is built, in
	 * which checked shows the solid fill, pressed shows a ripple in the fill color masked by a
	 * white shape, and any other state shows a transparent shape. StateListDrawable picks the
	 * first matching state, so checked wins over pressed.
	 */
	public final void updateBackground() {
		if (customBackground != null) {
			setBackgroundDrawable(customBackground);
		} else {
			int fillColor = this.fillColor;
			Shape shape = this.shape;
			int animationDuration = this.animDuration;
			Rect rippleRect = this.rippleRect;
			int sdkInt = Build.VERSION.SDK_INT;
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.setExitFadeDuration(animationDuration);
			stateDrawable.addState(new int[]{android.R.attr.state_checked}, createColorDrawable(fillColor, shape));

			Drawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(fillColor), null, createColorDrawable(-1, shape));
			// On API 21 the ripple is bounded to rippleRect directly. On API 22 its hotspot is
			// narrowed to a vertical line through the rect's center.
			if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
				rippleDrawable.setBounds(rippleRect);
			}

			if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
				int centerX = (rippleRect.left + rippleRect.right) / 2;
				rippleDrawable.setHotspotBounds(centerX, rippleRect.top, centerX, rippleRect.bottom);
			}

			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, rippleDrawable);

			stateDrawable.addState(new int[0], createColorDrawable(0, shape));

			this.stateBackground = stateDrawable;
			setBackgroundDrawable(this.stateBackground);
		}
	}

	public final void updateVisibility() {
		boolean shouldShow;
		// Starts visible only when visible, enabled and not locked; the enabled state ignores
		// visibleFlag.
		if (visibleFlag && this.enabledFlag && !locked) {
			shouldShow = true;
		} else {
			shouldShow = false;
		}
		setEnabled(this.enabledFlag && !locked);
		boolean showOtherMonths = (this.displayMode & 1) != 0;
		boolean showOutOfRange = showOtherMonths || ((this.displayMode & 2) != 0);
		boolean showDisabled = (this.displayMode & 4) != 0;
		// Bit 1 shows hidden cells, bit 1 or 2 keeps disabled but visible cells shown, and bit 4
		// keeps locked cells shown. For example, with mode 4, visible, enabled and locked, the
		// cell shows but is disabled.
		if (!visibleFlag && showOtherMonths) {
			shouldShow = true;
		}
		if (!this.enabledFlag && showOutOfRange) {
			shouldShow |= visibleFlag;
		}
		if (locked && showDisabled) {
			shouldShow |= visibleFlag && this.enabledFlag;
		}
		if (!visibleFlag && shouldShow) {
			// A hidden cell that is still shown takes the disabled text color, falling back to
			// gray.
			setTextColor(getTextColors().getColorForState(new int[]{-android.R.attr.state_enabled}, Color.GRAY));
		}
		setVisibility(shouldShow ? VISIBLE : INVISIBLE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The overlay is drawn under the text, inside the square check area, and follows the
		// view's drawable state.
		if (this.overlayDrawable != null) {
			this.overlayDrawable.setBounds(checkRect);
			this.overlayDrawable.setState(getDrawableState());
			this.overlayDrawable.draw(canvas);
		}

		stateBackground.setBounds(rippleRect);
		super.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = right - left;
		int height = bottom - top;
		// For a 100 by 60 view the square side is 60 and the inset 20, so checkRect is (20, 0, 80,
		// 60). On API 21 the ripple inset is halved to 10.
		int size = Math.min(height, width);
		int inset = Math.abs(height - width) / 2;
		int sdkInt = Build.VERSION.SDK_INT;
		int rippleInset;

		if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
			rippleInset = inset / 2;
		} else {
			rippleInset = inset;
		}

		if (width >= height) {
			this.checkRect.set(inset, 0, inset + size, height);
			this.rippleRect.set(rippleInset, 0, rippleInset + size, height);
		} else {
			this.checkRect.set(0, inset, width, inset + size);
			this.rippleRect.set(0, rippleInset, width, rippleInset + size);
		}
		// Rebuilt here because the ripple bounds depend on the rects just computed.
		updateBackground();
	}

	public String getLabel() {
		return (formatter).format(labelSource);
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		updateBackground();
	}

	public void setShape(Shape shape) {
		this.shape = shape;
		updateBackground();
	}
}

/*
 * Ring path trim setters for start, end and offset that do nothing; any value passed in has no
 * effect.
 */
package com.milelio.module.interact.materialprogressbar;

// 空实现
public class IndeterminateCircularProgressDrawable$RingPathTransform {

	public void setTrimPathStart(float trimPathStart) {
	}

	public void setTrimPathEnd(float trimPathEnd) {
	}

	public void setTrimPathOffset(float trimPathOffset) {
	}
}

/*
 * A rotation setter that does nothing; any value passed in has no effect.
 */
package com.milelio.module.interact.materialprogressbar;

// 空实现
public class IndeterminateCircularProgressDrawable$RingRotation {

	public void setRotation(float rotation) {
	}
}

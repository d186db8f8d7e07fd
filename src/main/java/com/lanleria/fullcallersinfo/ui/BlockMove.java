/*
 * An ease function that ignores elapsed time and duration. Each call steps a stored value by 0.05,
 * clamping and reversing at 1 and at 0, so repeated calls bounce it between them.
 */
package com.lanleria.fullcallersinfo.ui;

import org.andengine.util.modifier.ease.IEaseFunction;

public class BlockMove implements IEaseFunction {
	private float defaultDelta = 0.05f;

	float prevValue;
	float delta;

	public BlockMove(float prevValue) {
		this.prevValue = prevValue;
		delta = defaultDelta;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		// bounce the value between 0 and 1
		if((prevValue += delta) > 1.f) {
            prevValue = 1.f;
            delta = -defaultDelta;
        } else if((prevValue) < 0.f) {
            prevValue = 0.f;
            delta = defaultDelta;
        }
		return prevValue;
	}

}

// Stand-in for the AndEngine game engine: maps a modifier's elapsed time to its progress.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentage(float pSecondsElapsed, float pDuration);
}

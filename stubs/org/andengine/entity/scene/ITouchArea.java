// Stand-in for the AndEngine game engine: an area of the scene that takes touches.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
	/** Whether the scene point lies on the area. */
	boolean contains(float pSceneX, float pSceneY);
	float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY);
	/** True when the touch is handled and goes no further. */
	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}

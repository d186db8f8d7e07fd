// Stand-in for the AndEngine game engine: an entity sized by its texture region that can be a
// touch area of the scene. Nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;

public class Sprite extends Entity implements ITouchArea {
	public Sprite(float pX, float pY, ITextureRegion pTextureRegion) {
		super(pX, pY);
		setWidth(pTextureRegion.getWidth());
		setHeight(pTextureRegion.getHeight());
	}

	@Override
	public boolean contains(float pSceneX, float pSceneY) {
		float[] local = convertSceneToLocalCoordinates(pSceneX, pSceneY);
		return local[0] >= 0 && local[0] < getWidth() && local[1] >= 0 && local[1] < getHeight();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}

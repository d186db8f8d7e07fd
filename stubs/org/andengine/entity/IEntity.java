// Stand-in for the AndEngine game engine: a node of the scene's entity tree.
package org.andengine.entity;

import org.andengine.util.color.Color;

public interface IEntity {
	IEntity getParent();
	void setParent(IEntity pParent);
	float getRotation();
	void setRotation(float pRotation);
	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);
	void setColor(Color pColor);
	void setAlpha(float pAlpha);
	void onUpdate(float pSecondsElapsed);
	/** The point of the scene at pSceneX, pSceneY in this entity's own coordinates. */
	float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY);
}

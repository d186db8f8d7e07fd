/*
 * A sprite that registers itself as a touch area of the given scene and passes touches to
 * listeners. An up event goes to the click listener and any other event goes to the touch
 * listener. Nothing is passed on unless a click listener is set and the sprite is visible. The
 * touching flag is only stored and read through its accessors.
 */
package com.lanleria.fullcallersinfo.ui;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;

public class SpriteButton extends Sprite {
	
	@SuppressWarnings("unused")
	private static final String TAG = SpriteButton.class.getSimpleName();

	private OnClickListener listener;
	private OnClickListener touchListener;
	private boolean touching;

	public interface OnClickListener {
		public void onClick(SpriteButton view, TouchEvent event);
	}

	public SpriteButton(Scene scene, float pX, float pY,
			ITextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);

		scene.registerTouchArea(this);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setOnTouchListener(OnClickListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (listener != null) {
			if (this.isVisible()) {
				if (pSceneTouchEvent.isActionUp()) {
					listener.onClick(this, pSceneTouchEvent);
				} else if (touchListener != null) {
					touchListener.onClick(this, pSceneTouchEvent);
				}
			}
		}

		// Returning false reports the event as not handled, so the scene may pass it on to other
		// touch areas.
		return false;
	}

	public boolean isTouching() {
		return touching;
	}

	public void setTouching(boolean touching) {
		this.touching = touching;
	}
}

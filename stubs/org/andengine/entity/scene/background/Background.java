// Stand-in for the AndEngine game engine: the colour that fills the scene behind its entities.
// Nothing is drawn.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {
	private final Color mColor;

	public Background(float pRed, float pGreen, float pBlue) {
		mColor = new Color(pRed, pGreen, pBlue, 1);
	}

	public Color getColor() {
		return mColor;
	}
}

// Stand-in for the AndEngine game engine: the rectangle that a decorator draws round an image.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectangleBitmapTextureAtlasSourceDecoratorShape {
	private static final RectangleBitmapTextureAtlasSourceDecoratorShape DEFAULT_INSTANCE = new RectangleBitmapTextureAtlasSourceDecoratorShape();

	private RectangleBitmapTextureAtlasSourceDecoratorShape() {
	}

	public static RectangleBitmapTextureAtlasSourceDecoratorShape getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/** Draws the rectangle along the edges of the canvas. */
	public void onDecorateBitmap(Canvas pCanvas, Paint pPaint) {
		float inset = pPaint.getStrokeWidth() / 2;
		pCanvas.drawRect(inset, inset, pCanvas.getWidth() - inset, pCanvas.getHeight() - inset, pPaint);
	}
}

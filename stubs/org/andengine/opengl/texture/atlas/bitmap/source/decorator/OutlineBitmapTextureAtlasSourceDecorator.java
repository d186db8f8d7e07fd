// Stand-in for the AndEngine game engine: an image with an outline of a shape in a colour drawn
// on it, the same size as the image.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape.RectangleBitmapTextureAtlasSourceDecoratorShape;

public class OutlineBitmapTextureAtlasSourceDecorator implements IBitmapTextureAtlasSource {
	private final IBitmapTextureAtlasSource mSource;
	private final RectangleBitmapTextureAtlasSourceDecoratorShape mShape;
	private final int mOutlineColor;

	public OutlineBitmapTextureAtlasSourceDecorator(IBitmapTextureAtlasSource pSource,
			RectangleBitmapTextureAtlasSourceDecoratorShape pShape, int pOutlineColor) {
		mSource = pSource;
		mShape = pShape;
		mOutlineColor = pOutlineColor;
	}

	@Override
	public int getWidth() {
		return mSource.getWidth();
	}

	@Override
	public int getHeight() {
		return mSource.getHeight();
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		Bitmap source = mSource.onLoadBitmap(pBitmapConfig);
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source.copy(source.getConfig(), true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(mOutlineColor);
		mShape.onDecorateBitmap(new Canvas(bitmap), paint);
		return bitmap;
	}
}

// Stand-in for the AndEngine game engine: an image from the app's resources, sized by that image.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final int mDrawableResourceID;
	private final int mWidth;
	private final int mHeight;

	public ResourceBitmapTextureAtlasSource(Context pContext, int pDrawableResourceID) {
		mContext = pContext;
		mDrawableResourceID = pDrawableResourceID;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(pContext.getResources(), pDrawableResourceID, bounds);
		mWidth = bounds.outWidth;
		mHeight = bounds.outHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		return BitmapFactory.decodeResource(mContext.getResources(), mDrawableResourceID, options);
	}
}

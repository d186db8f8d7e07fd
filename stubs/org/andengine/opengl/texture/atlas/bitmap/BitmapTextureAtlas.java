// Stand-in for the AndEngine game engine: a texture of a given size holding images placed in it.
// Loading puts the images' bitmaps into the atlas's own bitmap; nothing is drawn on screen.
package org.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
	private final List<int[]> mPlaces = new ArrayList<int[]>();
	private Bitmap mBitmap;

	/**
	 * pTextureOptions is ignored here.
	 */
	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** Places the source with its top left corner at pX, pY; it must fit in the atlas. */
	synchronized void addTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pX, int pY) {
		if (pX < 0 || pY < 0 || pX + pSource.getWidth() > mWidth || pY + pSource.getHeight() > mHeight) {
			throw new IllegalArgumentException("An image of " + pSource.getWidth() + "x" + pSource.getHeight()
					+ " at " + pX + "," + pY + " does not fit in a texture atlas of " + mWidth + "x" + mHeight);
		}
		mSources.add(pSource);
		mPlaces.add(new int[] { pX, pY });
	}

	public synchronized void clearTextureAtlasSources() {
		mSources.clear();
		mPlaces.clear();
	}

	@Override
	public synchronized void load(TextureManager pTextureManager) {
		for (int i = 0; i < mSources.size(); i++) {
			Bitmap bitmap = mSources.get(i).onLoadBitmap(Bitmap.Config.ARGB_8888);
			if (bitmap != null) {
				if (mBitmap == null) {
					mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				}
				new Canvas(mBitmap).drawBitmap(bitmap, mPlaces.get(i)[0], mPlaces.get(i)[1], null);
			}
		}
		pTextureManager.loadTexture(this);
	}
}

// Stand-in for the AndEngine game engine: an image from the app's assets, sized by that image.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;

	public AssetBitmapTextureAtlasSource(Context pContext, String pAssetPath) {
		mContext = pContext;
		mAssetPath = pAssetPath;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(bounds);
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
		return decode(options);
	}

	private Bitmap decode(BitmapFactory.Options pOptions) {
		try (InputStream in = mContext.getAssets().open(mAssetPath)) {
			return BitmapFactory.decodeStream(in, null, pOptions);
		} catch (IOException e) {
			// A missing asset throws here, from the constructor too, while AndEngine logs the
			// failure, leaving the size at zero and giving a null bitmap.
			throw new IllegalArgumentException("No image asset " + mAssetPath, e);
		}
	}
}

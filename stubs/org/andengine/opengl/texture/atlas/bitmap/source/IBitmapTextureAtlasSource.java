// Stand-in for the AndEngine game engine: an image that is placed in a bitmap texture atlas.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
	int getWidth();
	int getHeight();
	Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}

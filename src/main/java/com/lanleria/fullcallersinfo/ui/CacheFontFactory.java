/*
 * Caches AndEngine fonts in a static map keyed by asset name, size and colour, creating and
 * loading a font on a miss. getFont holds both the class lock and the map lock, which also covers
 * the shared key buffer. clearCache only empties the map and does not unload the fonts.
 */
package com.lanleria.fullcallersinfo.ui;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.ui.activity.BaseGameActivity;

public class CacheFontFactory {
    private static final String TAG = CacheFontFactory.class.getSimpleName();

	static Map<String, Font> fonts = new HashMap<String, Font>();
	static StringBuffer keyBuffer = new StringBuffer();
	
	public static synchronized Font getFont(BaseGameActivity game, String name, int fontSize, int textColor) {
		synchronized (fonts) {
			Font font = fonts.get(getFontKey(name, fontSize, textColor));
			if(font == null) {
				Log.i(TAG, "create new font" + name + fontSize + textColor);
				ITexture baseTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR);
				// Without a texture manager no font is created: null is returned and nothing is
				// cached, so a later call tries again.
				if(game.getTextureManager() != null) {
					font = FontFactory.createFromAsset(baseTexture, game, name, fontSize, true, textColor)
							.load(game.getTextureManager(), game.getFontManager());
					fonts.put(getFontKey(name, fontSize, textColor), font);
				}
			}
			return font;
		}
	}

	private static String getFontKey(String name, int fontSize, int textColor) {
		// One shared buffer is cleared and reused, and the key is the plain concatenation of the
		// three values.
		keyBuffer.setLength(0);
		return keyBuffer.append(name).append(fontSize).append(textColor).toString();
	}
	
	public static void clearCache() {
		fonts.clear();
	}
}

// Stand-in for the AndEngine game engine: keeps the engine's loaded fonts.
package org.andengine.opengl.font;

import java.util.HashSet;
import java.util.Set;

public class FontManager {
	private final Set<Font> mFontsLoaded = new HashSet<Font>();

	public synchronized void loadFont(Font pFont) {
		mFontsLoaded.add(pFont);
	}
}

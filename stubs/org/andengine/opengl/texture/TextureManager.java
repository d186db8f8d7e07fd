// Stand-in for the AndEngine game engine: keeps the engine's loaded textures.
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	/** False when the texture was loaded already. */
	public synchronized boolean loadTexture(ITexture pTexture) {
		return mTexturesLoaded.add(pTexture);
	}

	/** False when the texture was not loaded. */
	public synchronized boolean unloadTexture(ITexture pTexture) {
		return mTexturesLoaded.remove(pTexture);
	}
}

// Stand-in for the AndEngine game engine: what the game activity asks of the engine.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;

public class EngineOptions {
	private final boolean mFullscreen;
	private final Camera mCamera;

	/** Fullscreen hides the title and the status bar. */
	public EngineOptions(boolean pFullscreen, Camera pCamera) {
		mFullscreen = pFullscreen;
		mCamera = pCamera;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	public Camera getCamera() {
		return mCamera;
	}
}

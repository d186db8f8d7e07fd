// Stand-in for the AndEngine game engine: holds the scene, the camera and the texture and font
// managers, advances the scene and hands it touches. Nothing is drawn.
package org.andengine.engine;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;

public class Engine {
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private volatile Scene mScene;

	public Engine(EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public void onUpdate(float pSecondsElapsed) {
		Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The touch goes to the scene unchanged here, while AndEngine first converts a surface touch
	 * to scene coordinates through the camera.
	 */
	public boolean onTouchEvent(TouchEvent pTouchEvent) {
		Scene scene = mScene;
		return scene != null && scene.onSceneTouchEvent(pTouchEvent);
	}
}

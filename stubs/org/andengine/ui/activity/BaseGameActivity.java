// Stand-in for the AndEngine game engine: an activity that runs a game. onCreate takes the engine
// options and sets the engine's view as content; the first onResume creates the game (its
// resources and scene), sets its scene in the engine and reports the game loaded. Updates run
// while the activity is resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity {
	private Engine mEngine;
	private RenderSurfaceView mRenderSurfaceView;
	private volatile boolean mGameLoaded;

	public abstract EngineOptions onCreateEngineOptions();

	/** Creates the game's resources and returns its scene. */
	protected abstract Scene onCreateGame();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		EngineOptions engineOptions = onCreateEngineOptions();
		if (engineOptions.isFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mEngine = new Engine(engineOptions);
		mRenderSurfaceView = new RenderSurfaceView(this, mEngine);
		setContentView(mRenderSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mGameLoaded) {
			mEngine.setScene(onCreateGame());
			mGameLoaded = true;
		}
		mRenderSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		mRenderSurfaceView.onPause();
		super.onPause();
	}

	public Engine getEngine() {
		return mEngine;
	}

	/** Null until onCreate has made the engine. */
	public TextureManager getTextureManager() {
		return mEngine == null ? null : mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine == null ? null : mEngine.getFontManager();
	}

	public boolean isGameLoaded() {
		return mGameLoaded;
	}
}

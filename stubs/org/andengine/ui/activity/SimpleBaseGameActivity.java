// Stand-in for the AndEngine game engine: a game activity whose game is made by
// onCreateResources and then onCreateScene.
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected final Scene onCreateGame() {
		onCreateResources();
		return onCreateScene();
	}
}

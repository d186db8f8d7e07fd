/*
 * Declares an abstract AndEngine game activity that also listens for scene touch events; it adds
 * only a log tag.
 */
package com.lanleria.fullcallersinfo.ui;

import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public abstract class AbstractCallActivity extends SimpleBaseGameActivity implements Scene.IOnSceneTouchListener {
	private static final String TAG = AbstractCallActivity.class.getSimpleName();

}

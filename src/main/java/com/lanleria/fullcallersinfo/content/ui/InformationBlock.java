/*
 * Drawable block wrapping an AndEngine Entity: it takes a height and width, loads resources from
 * the game activity, attaches to a scene and exposes its root entity.
 */
package com.lanleria.fullcallersinfo.content.ui;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public interface InformationBlock {

	void setHeight(int height);
	void setWidth(int width);
	public void onCreateResources(BaseGameActivity act);
	public void onCreateScene(Scene scene);
	Entity getEntity();
}

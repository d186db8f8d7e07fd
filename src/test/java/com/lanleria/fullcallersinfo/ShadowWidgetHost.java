/*
 * Extends Robolectric's AppWidgetManager shadow so that an update addressed to a provider
 * component goes to every widget id bound to that provider, through the per-id update.
 */
package com.lanleria.fullcallersinfo;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric's widget host, which also takes an update addressed to a provider, as the home screen does. */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}

package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.andengine.entity.Entity;
import org.andengine.entity.text.ChangeableText;
import org.andengine.ui.activity.BaseGameActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;

/**
 * Starts the app in its host, Robolectric (see README): registers the device stand-in, fills it
 * from the data file named by -Dstart.data, launches the activity named by -Dstart.activity (the
 * manifest's launcher when none is named) with the extras of -Dstart.extras (KEY=VALUE,...), lets
 * it settle, writes target/start.png and prints the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work settles with the main looper
		Phone.register();
		String data = System.getProperty("start.data", "");
		if (!data.isEmpty()) {
			JSONObject phone = new JSONObject(new String(Files.readAllBytes(new File(data).toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> uris = phone.keys(); uris.hasNext();) {
				String uri = uris.next();
				JSONArray rows = phone.getJSONArray(uri);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (Iterator<String> keys = row.keys(); keys.hasNext();) {
						String key = keys.next();
						values.put(key, row.getString(key));
					}
					app.getContentResolver().insert(Uri.parse(uri), values);
				}
			}
		}
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		if (intent == null) throw new IllegalStateException("The manifest has no launcher: name an activity with -Dstart.activity");
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		if (next != null && activity.isFinishing()) {
			System.out.println("opened: " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("activity: " + activity.getClass().getName() + ", picture: target/start.png");
		printTexts(root);
		if (activity instanceof BaseGameActivity && ((BaseGameActivity) activity).getEngine().getScene() != null) {
			printTexts(((BaseGameActivity) activity).getEngine().getScene());
		}
	}

	/** The texts of an engine screen's scene, which its view does not draw. */
	private static void printTexts(Entity entity) {
		if (entity instanceof ChangeableText && entity.isVisible() && !((ChangeableText) entity).getText().trim().isEmpty()) {
			System.out.println("text: " + ((ChangeableText) entity).getText().trim());
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			if (entity.getChildByIndex(i) instanceof Entity) printTexts((Entity) entity.getChildByIndex(i));
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}

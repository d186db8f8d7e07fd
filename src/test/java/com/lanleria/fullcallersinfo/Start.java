/*
 * Runs the app once from system properties. The resolver is filled from a JSON file. The intent to
 * open comes, in order of precedence, from the activity that the ring broadcast started, from an
 * explicit class name, or from the launcher, and gets string extras. Opening idles the main
 * looper, and after the optional click the test follows a started activity only if the current one
 * is finishing. It then renders the decor view to a PNG and prints the visible texts of the view
 * tree and, for engine activities, of the scene.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.telephony.TelephonyManager;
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
 * manifest's launcher when none is named; with -Dstart.ring=NUMBER, the one that the app opens when
 * that number rings) with the extras of -Dstart.extras (KEY=VALUE,...), lets it settle, clicks the
 * view named by -Dstart.click and follows the screen that this opens, writes target/start.png and
 * prints the texts that it shows.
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
		String ring = System.getProperty("start.ring", "");
		String name = System.getProperty("start.activity", "");
		Intent intent;
		if (!ring.isEmpty()) {
			// The phone rings: the app's own receiver opens the screen it shows for the call.
			Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, ring);
			// The broadcast carries the ringing state and number; idling delivers it, and the
			// activity that the app's receiver starts is then taken from the queue.
			app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, ring));
			Phone.idle();
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} else {
			intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: new Intent().setClassName(app, name);
		}
		// Null when the ring started no activity, or when the package has no launcher entry.
		if (intent == null) throw new IllegalStateException("Nothing to open: name an activity with -Dstart.activity");
		// Each comma-separated entry is split at its first '=', so "a=b=c" gives key "a" with
		// value "b=c". Values always go in as strings, and entries without '=', including the
		// empty default, are skipped.
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		}
		Activity activity = open(intent);
		String click = System.getProperty("start.click", "");
		if (!click.isEmpty()) {
			// The click target is looked up by its resource id name in the app's package.
			activity.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
			Phone.idle();
		}
		// Peeked, not popped, and followed only when the current activity is finishing, as a
		// screen that hands over to another does.
		Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		if (next != null && activity.isFinishing()) {
			System.out.println("opened: " + next.getComponent().getClassName());
			activity = open(next);
		}
		View root = activity.getWindow().getDecorView();
		// At least 1x1, because a zero-size bitmap cannot be created when the view has no size
		// yet.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// A relative path, so the target directory must exist in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("activity: " + activity.getClass().getName() + ", picture: target/start.png");
		printTexts(root);
		if (activity instanceof BaseGameActivity && ((BaseGameActivity) activity).getEngine().getScene() != null) {
			printTexts(((BaseGameActivity) activity).getEngine().getScene());
		}
	}

	/**
	 * The intent must have a component, because the class is loaded from its name. Idling for two
	 * seconds advances the looper clock, so work posted with delays up to that long runs before
	 * the screen is read.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	/** The texts of an engine screen's scene, which its view does not draw. */
	private static void printTexts(Entity entity) {
		// Only visible ChangeableText with non-blank text is printed, trimmed, but the children of
		// an invisible entity are still visited.
		if (entity instanceof ChangeableText && entity.isVisible() && !((ChangeableText) entity).getText().trim().isEmpty()) {
			System.out.println("text: " + ((ChangeableText) entity).getText().trim());
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			// Children that are not Entity instances are skipped.
			if (entity.getChildByIndex(i) instanceof Entity) printTexts((Entity) entity.getChildByIndex(i));
		}
	}

	private static void printTexts(View view) {
		// isShown needs every ancestor to be visible, so text inside a hidden group is walked but
		// not printed.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}

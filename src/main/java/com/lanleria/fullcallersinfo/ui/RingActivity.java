/*
 * Builds the incoming-call screen on a 2D engine. onCreate reads the number and call time and
 * creates the CallHandler, and onCreateEngineOptions sizes the camera to the display and sets
 * SCALE. onCreateResources turns the saved block choices into content views, grouped by fetcher
 * name, and loads the button and ring textures. onCreateScene lays those out and starts the
 * fetchers, whose results come back through a main-thread Handler as refresh tasks for each view.
 * onPause records the call once the screen is finishing, and onDestroy hands cleanup to the
 * CallHandler.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lanleria.fullcallersinfo.CallHandler;
import com.lanleria.fullcallersinfo.CallRegFunc;
import com.lanleria.fullcallersinfo.ConfigurationActivity;
import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.VersionAnalyzer;
import com.lanleria.fullcallersinfo.content.ContentDescription;
import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;
import com.lanleria.fullcallersinfo.content.fetcher.ContactLinksContentFetcher;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherFactory;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherTask;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherTaskManager;
import com.lanleria.fullcallersinfo.content.fetcher.RefreshUiTask;
import com.lanleria.fullcallersinfo.content.ui.CallContentView;
import com.lanleria.fullcallersinfo.content.ui.ContactContentView;
import com.lanleria.fullcallersinfo.content.ui.ContactPhotoContentView;
import com.lanleria.fullcallersinfo.content.ui.ContentViewFactory;
import com.lanleria.fullcallersinfo.content.ui.FacebookPhotoContentView;
import com.lanleria.fullcallersinfo.content.ui.IContentView;
import com.lanleria.fullcallersinfo.content.ui.InformationBlock;
import com.lanleria.fullcallersinfo.content.ui.MessageContentView;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.ChangeableText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * The incoming-call screen: the caller's contact block on top, the information blocks that
 * ICConfigurationActivity chose in a grid below it, and the reject, quick SMS, mute and answer
 * buttons at the bottom. A turning ring hint shows until the first touch.
 */
public class RingActivity extends AbstractCallActivity {
	private static final String TAG = RingActivity.class.getSimpleName();

	/** Block sizes are given for a screen 480 wide; SCALE is the screen's width over 480. */
	public static float SCALE = 1f;
	/**
	 * These are defaults only: onCreateEngineOptions replaces all three with the display's values
	 * before any block is sized.
	 */
	public static float CAMERA_WIDTH = 480;
	public static float CAMERA_HEIGHT = 800;

	/** The theme block of the contact block, after the six information blocks. */
	private static final int CONTACT_BLOCK = 6;
	/**
	 * About 24.5 m/s², two and a half times gravity; a phone lying still reads near 9.8 in total.
	 */
	private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;

	/**
	 * Maps each block value that can be saved to its parameters, fetcher name and view class; the
	 * three call blocks differ only in their "text" value.
	 */
	private static final Map<String, ContentDescription> sBlockDescriptions = new HashMap<String, ContentDescription>();
	static {
		for (String key : new String[] { "last_missed", "last_income", "last_outgoing" }) {
			// For example, "last_missed" gets the params {text=last_missed}, the dbFetcher and
			// CallContentView.
			sBlockDescriptions.put(key, new ContentDescription(params("text", key), "dbFetcher", CallContentView.class));
		}
		sBlockDescriptions.put("contact_photo", new ContentDescription(null, "contactFetcher", ContactPhotoContentView.class));
		sBlockDescriptions.put("last_sms_in", message("last_sms", "last_sms_content", "dbFetcher"));
		sBlockDescriptions.put("last_sms_out", message("last_out_sms", "last_out_sms_content", "dbFetcher"));
		// These blocks all share the contact-links fetcher, so one fetch serves every one of them
		// that is shown.
		String links = ContactLinksContentFetcher.FETCHER_NAME;
		sBlockDescriptions.put("facebook_status", message("facebook_status_updated", "facebook_status", links));
		sBlockDescriptions.put("twitter_status", message("twitter_status_updated", "twitter_status", links));
		sBlockDescriptions.put("evernote", message("evernote_content_updated", "evernote_content", links));
		sBlockDescriptions.put("gmail", message("gmail_theme_updated", "gmail_theme", links));
		sBlockDescriptions.put("facebook_photos", new ContentDescription(null, links, FacebookPhotoContentView.class));
		sBlockDescriptions.put("emotion_status", message("emotion_status_updated", "emotion_status", "contactFetcher"));
	}

	private String phone;
	private long callTime;
	private CallHandler callHandler;
	private CallerInfo callerInfo;
	/** The views of each fetcher, by fetcher name in the order the blocks name them. */
	private final Map<String, List<IContentView>> viewsByFetcher = new LinkedHashMap<String, List<IContentView>>();
	/**
	 * Holds every view in creation order: the information blocks by index, then the contact block
	 * last, which onCreateScene relies on.
	 */
	private final List<IContentView> views = new ArrayList<IContentView>();
	private ContentFetcherTaskManager taskManager;
	/**
	 * Created in startFetchers on the main looper; it receives fetcher results and the signals of
	 * finished tasks.
	 */
	private Handler handler;

	private ITextureRegion ringRegion;
	/**
	 * Reject, SMS, mute and answer, in the order of the actions in onCreateScene.
	 */
	private final ITextureRegion[] buttonRegions = new ITextureRegion[4];
	private Sprite ring;
	private SensorManager sensorManager;
	private SensorEventListener shakeListener;

	private static Map<String, Object> params(String key, String value) {
		// Returns a fresh mutable map, so message can add a second key.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		return params;
	}

	/**
	 * For example, message("gmail_theme_updated", "gmail_theme", links) gives
	 * {date=gmail_theme_updated, text=gmail_theme} for a MessageContentView.
	 */
	private static ContentDescription message(String date, String text, String fetcherName) {
		Map<String, Object> params = params("date", date);
		params.put("text", text);
		return new ContentDescription(params, fetcherName, MessageContentView.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, phone stays null, callTime stays 0, and CallerInfo is built with the
			// null number.
			phone = extras.getString("PHONE_NUMBER");
			callTime = extras.getLong("CALL_TIME");
		}
		// Set before super.onCreate, so anything the superclass triggers during it already has the
		// number and the caller.
		callerInfo = new CallerInfo(phone);
		super.onCreate(savedInstanceState);
		// Created after super.onCreate; its constructor reads this intent's "Volume" extra and may
		// mute at once.
		callHandler = new CallHandler(this);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		CAMERA_WIDTH = metrics.widthPixels;
		CAMERA_HEIGHT = metrics.heightPixels;
		// SCALE maps the 480-wide design to the real width: 720 px gives 1.5, so the contact block
		// is 135 px high and the button strip 150 px.
		SCALE = CAMERA_WIDTH / 480f;
		return new EngineOptions(true, new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT));
	}

	public int getRowCount() {
		return ThemeHolder.ROW_COUNT;
	}

	public int getColumnCount() {
		return ThemeHolder.COLUMN_COUNT;
	}

	public int getInformationBlockCount() {
		return ThemeHolder.ROW_COUNT * ThemeHolder.COLUMN_COUNT;
	}

	public int getInformationBlockWidth() {
		// Integer division leaves any remainder unused: with two columns, 725 px gives 362 px
		// each.
		return (int) (CAMERA_WIDTH / getColumnCount());
	}

	private float getContactBlockHeight() {
		return 90 * SCALE;
	}

	private float getButtonsHeight() {
		return 100 * SCALE;
	}

	private int getInformationBlockHeight() {
		// The grid gets the height left after the contact block and the button strip: at 720 by
		// 1280, 1280 − 135 − 150 = 995 px, split evenly among the rows.
		return (int) ((CAMERA_HEIGHT - getContactBlockHeight() - getButtonsHeight()) / getRowCount());
	}

	/**
	 * Block i shows what ICConfigurationActivity saved under "block<i>", or that screen's default
	 * for the block.
	 */
	protected ContentDescription[] getDescriptions() {
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE);
		ContentDescription[] descriptions = new ContentDescription[ThemeHolder.ROW_COUNT * ThemeHolder.COLUMN_COUNT];
		for (int i = 0; i < descriptions.length; i++) {
			// Keys start at 1 ("block1" for index 0), and the default is ICConfigurationActivity's
			// value for the same index.
			String value = settings.getString("block" + (i + 1), ICConfigurationActivity.sBlockValues[i]);
			descriptions[i] = sBlockDescriptions.get(value);
		}
		return descriptions;
	}

	@Override
	protected void onCreateResources() {
		// Asset base paths apply to later asset loads, so they are set first.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		FontFactory.setAssetBasePath("font/");
		// The theme is loaded before the views are made and before getMainScreenParam is read
		// below.
		ThemeHolder.getInstance().load(this);

		ContentDescription[] descriptions = getDescriptions();
		for (int i = 0; i < getInformationBlockCount(); i++) {
			addView(descriptions[i].getContentViewClass(), descriptions[i].getParams(), descriptions[i].getContentFetcherName(), i);
		}
		// Added last, so it ends the views list; it uses contactFetcher and the CONTACT_BLOCK
		// theme block.
		addView(ContactContentView.class, null, "contactFetcher", CONTACT_BLOCK);

		ringRegion = loadResource(R.raw.ring);
		Map<String, String> mainScreen = ThemeHolder.getInstance().getMainScreenParam();
		String[] icons = { "reject_icon", "message_icon", "mute_icon", "answer_icon" };
		for (int i = 0; i < icons.length; i++) {
			// The theme names each icon, for example under "reject_icon", and that name is looked
			// up as a resource identifier in this package.
			buttonRegions[i] = loadResource(getResources().getIdentifier(mainScreen.get(icons[i]), null, getPackageName()));
		}
	}

	private void addView(Class<? extends IContentView> viewClass, Map<String, Object> params, String fetcherName, int block) {
		IContentView view = ContentViewFactory.getInstance().createContentView(this, viewClass, block);
		view.setParams(params);
		// Each view loads its own resources now, before the scene exists.
		view.getView(this).onCreateResources(this);
		views.add(view);
		// A fetcher's first view creates its list, so the LinkedHashMap keeps the fetchers in the
		// order they are first named.
		if (!viewsByFetcher.containsKey(fetcherName)) {
			viewsByFetcher.put(fetcherName, new ArrayList<IContentView>());
		}
		viewsByFetcher.get(fetcherName).add(view);
	}

	private ITextureRegion loadResource(int resourceId) {
		ResourceBitmapTextureAtlasSource source = new ResourceBitmapTextureAtlasSource(this, resourceId);
		// Makes one atlas per image, sized exactly to it, with the region at its top-left corner;
		// loading hands the atlas to the texture manager.
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(source.getWidth(), source.getHeight(), TextureOptions.BILINEAR);
		ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);
		atlas.load(getTextureManager());
		return region;
	}

	@Override
	protected Scene onCreateScene() {
		Scene scene = new Scene();
		// A theme colour such as "#336699" gives the channels 51, 102 and 153, passed as 0.2, 0.4
		// and 0.6.
		int color = android.graphics.Color.parseColor(ThemeHolder.getInstance().getMainScreenParam().get("bgcolor"));
		scene.setBackground(new Background(android.graphics.Color.red(color) / 255f,
				android.graphics.Color.green(color) / 255f, android.graphics.Color.blue(color) / 255f));

		int width = getInformationBlockWidth();
		int height = getInformationBlockHeight();
		// The contact block, last in the list, stands above the grid of the others.
		for (int i = 0; i < views.size(); i++) {
			InformationBlock block = views.get(i).getView(this);
			block.onCreateScene(scene);
			// Every block, the contact block included, gets the size of one grid cell here.
			block.setWidth(width);
			block.setHeight(height);
			if (i == views.size() - 1) {
				block.getEntity().setPosition(0, 0);
			} else {
				// With two columns, block 3 sits in column 1 and row 1: x = width and y = contact
				// height + height.
				block.getEntity().setPosition(i % getColumnCount() * width,
						getContactBlockHeight() + i / getColumnCount() * height);
			}
			scene.attachChild(block.getEntity());
		}

		SpriteButton.OnClickListener[] actions = { new SpriteButton.OnClickListener() {
			public void onClick(SpriteButton view, TouchEvent event) {
				reject();
			}
		}, new SpriteButton.OnClickListener() {
			public void onClick(SpriteButton view, TouchEvent event) {
				quickSms();
			}
		}, new SpriteButton.OnClickListener() {
			public void onClick(SpriteButton view, TouchEvent event) {
				mute();
			}
		}, new SpriteButton.OnClickListener() {
			public void onClick(SpriteButton view, TouchEvent event) {
				callHandler.answerRingingCall();
			}
		} };
		// Four equal slots across the width: at 480 px each slot is 120, and a 100 px icon in slot
		// 2 starts at x = 240 + 10 = 250.
		float slot = CAMERA_WIDTH / actions.length;
		// The placeholder icons are plain shapes, so each button carries its word.
		String[] words = { "Reject", "SMS", "Mute", "Answer" };
		Font font = CacheFontFactory.getFont(this, "Days.otf", (int) (14 * SCALE), android.graphics.Color.WHITE);
		for (int i = 0; i < actions.length; i++) {
			ITextureRegion region = buttonRegions[i];
			// The icon's centre sits half the strip height above the bottom edge, which centres it
			// in the button strip.
			SpriteButton button = new SpriteButton(scene, slot * i + (slot - region.getWidth()) / 2,
					CAMERA_HEIGHT - (getButtonsHeight() + region.getHeight()) / 2, region);
			button.setOnClickListener(actions[i]);
			// The word is centred on the icon using the font's measured width and line height.
			button.attachChild(new ChangeableText((region.getWidth() - font.getStringWidth(words[i])) / 2,
					(region.getHeight() - font.getLineHeight()) / 2, font, words[i]));
			scene.attachChild(button);
		}

		ring = new Sprite((CAMERA_WIDTH - ringRegion.getWidth()) / 2, (CAMERA_HEIGHT - ringRegion.getHeight()) / 2, ringRegion);
		// One turn every two seconds, for as long as a call rings.
		ring.registerEntityModifier(new RingRotation(3600, 3600 * 180, ringRegion.getWidth() / 2, ringRegion.getHeight() / 2));
		scene.attachChild(ring);
		// This activity receives every scene touch, which hides the ring.
		scene.setOnSceneTouchListener(this);

		// Fetchers start only once the views they refresh are in the scene.
		startFetchers();
		return scene;
	}

	/** The ring hint goes at the first touch of the scene. */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		// Acts on the first touch only: after that the ring is hidden, and every touch is just
		// consumed by returning true.
		if (ring != null && ring.isVisible()) {
			ring.reset();
			ring.setVisible(false);
		}
		return true;
	}

	/**
	 * One task per fetcher, in priority order, run one at a time. A fetcher's content puts a
	 * refresh of each of its views at the front of the queue; each finished task starts the next.
	 */
	private void startFetchers() {
		// On the main looper, so the refreshes and the queue are only ever driven from one thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// A message with what 1 carries a fetcher's content and name; any other message
				// only means a task finished.
				if (msg.what == 1) {
					Map<String, Object> content = (Map<String, Object>) msg.getData().getSerializable("content");
					List<IContentView> fetcherViews = viewsByFetcher.get(msg.getData().getString("fetcherName"));
					if (content != null && fetcherViews != null) {
						// Walking backwards with addToFront leaves the refreshes in view order at
						// the head of the queue, ahead of the remaining fetchers.
						for (int i = fetcherViews.size() - 1; i >= 0; i--) {
							taskManager.addToFront(new RefreshUiTask(RingActivity.this, this, fetcherViews.get(i), content));
						}
					}
				}
				// Runs for every message, which is what moves the queue on.
				taskManager.startNextTask();
			}
		};
		List<ContentFetcherTask> tasks = new ArrayList<ContentFetcherTask>();
		for (String fetcherName : viewsByFetcher.keySet()) {
			// One task per fetcher name, however many blocks use that fetcher.
			tasks.add(new ContentFetcherTask(handler, this, ContentFetcherFactory.getInstance().getContentFetcher(fetcherName)));
		}
		// Sorting by the tasks' own ordering decides which fetcher runs first.
		Collections.sort(tasks);
		taskManager = new ContentFetcherTaskManager(callerInfo);
		taskManager.addTasks(tasks);
		// Starts only the first task; the rest follow through the handler.
		taskManager.startNextTask();
	}

	private void reject() {
		// Rejects the call and closes the screen at once, without waiting for the idle state.
		callHandler.rejectRingingCall();
		finish();
	}

	private void quickSms() {
		// Dialogs and toasts are shown from the UI thread, which this posts to.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!VersionAnalyzer.isProVersion(RingActivity.this)) {
					Toast.makeText(RingActivity.this, "Available only in Pro version!", Toast.LENGTH_SHORT).show();
					return;
				}
				CallRegFunc functional = new CallRegFunc(RingActivity.this);
				final String[] templates;
				try {
					templates = functional.getAllShablonsFromDb();
				} finally {
					// CallRegFunc's dbAdapter is closed even if reading the templates throws.
					functional.dbAdapter.Close();
				}
				new AlertDialog.Builder(RingActivity.this).setTitle("Choose sms for quick send")
						.setItems(templates, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Sending also rejects the call and closes the screen.
								callHandler.sendSms(phone, templates[which]);
							}
						}).show();
			}
		});
	}

	private void mute() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (VersionAnalyzer.isProVersion(RingActivity.this)) {
					// CallHandler keeps only the first ringer mode it replaced, so repeated shakes
					// or taps still restore the right one later.
					callHandler.mute();
				} else {
					Toast.makeText(RingActivity.this, "Available only in Pro version!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The task manager exists only once onCreateScene has run startFetchers.
		if (taskManager.isPaused()) {
			taskManager.resume();
		}
		// The shake listener is registered on each resume while the setting is on and removed in
		// onPause, so the sensor runs only while the screen is in front.
		if (getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE).getBoolean(ConfigurationActivity.MUTE_BY_SHAKE, false)) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			shakeListener = new SensorEventListener() {
				public void onSensorChanged(SensorEvent event) {
					float x = event.values[0], y = event.values[1], z = event.values[2];
					// The magnitude includes gravity: x 20, y 15 and z 5 give √650 ≈ 25.5, above
					// the 24.5 threshold, so this mutes; a phone lying still gives about 9.8.
					if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
						mute();
					}
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fetching pauses with the screen and resumes in onResume.
		taskManager.pause();
		if (shakeListener != null) {
			sensorManager.unregisterListener(shakeListener);
			shakeListener = null;
		}
		// A finishing screen records the call as the number's last incoming call.
		if (isFinishing()) {
			CallRegFunc functional = null;
			try {
				functional = new CallRegFunc(this);
				// Only the number and the call time are passed; every other field is null.
				functional.MakeData(phone, null, null, new Date(callTime), null, null, null, null, null, null, null, null);
			} catch (Exception e) {
				Log.e(TAG, "record call: " + e);
			} finally {
				if (functional != null) {
					functional.dbAdapter.Close();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops listening to the call state and puts back any ringer mode that mute replaced.
		callHandler.onDestroy();
	}
}

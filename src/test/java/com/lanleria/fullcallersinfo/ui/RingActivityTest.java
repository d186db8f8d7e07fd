/*
 * Tests the incoming-call screen RingActivity, its content blocks and the fetcher classes behind
 * them under Robolectric. setUp seeds one contact with a missed call and two sent SMS, and makes
 * AsyncTasks run inline. ring sends the ringing broadcast, marks the call as ringing, builds the
 * activity from the intent the app started, then advances the main looper a second so the blocks
 * fill. Helpers read the AndEngine scene by child index, collect its ChangeableText strings and
 * tap bottom-row buttons, while the Telecom shadow counts answered and ended calls.
 */
package com.lanleria.fullcallersinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanleria.fullcallersinfo.DBAdapter;
import com.lanleria.fullcallersinfo.ConfigurationActivity;
import com.lanleria.fullcallersinfo.Phone;
import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.content.ContentDescription;
import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;
import com.lanleria.fullcallersinfo.content.fetcher.ContactFetcher;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherTask;
import com.lanleria.fullcallersinfo.content.fetcher.ContentFetcherTaskManager;
import com.lanleria.fullcallersinfo.content.fetcher.IContentFetcher;
import com.lanleria.fullcallersinfo.content.ui.CallContentView;
import com.lanleria.fullcallersinfo.content.ui.ContactPhotoContentView;
import com.lanleria.fullcallersinfo.content.ui.MessageContentView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.ChangeableText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import stub.emotions.EmotionsProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RingActivityTest.Telecom.class)
public class RingActivityTest {
	/** Counts the calls that the app answers and ends. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		/**
		 * Static because Robolectric creates the shadow instance, so tests read the counts through
		 * the class. setUp zeroes them so one test's counts cannot carry into the next.
		 */
		static int answered, ended;

		@Implementation
		protected void acceptRingingCall() {
			answered++;
		}

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	private static final String NUMBER = "+79160000001";
	private Application app;
	/**
	 * Time of the seeded missed call in ms; the SMS times are offsets from it.
	 */
	private long missed;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Background work of AsyncTasks runs at once on the calling thread, so only the main
		// looper needs idling for results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Telecom.answered = Telecom.ended = 0;
		Phone.register();
		Phone.contact("Anna Smirnova", NUMBER, null);
		// (3 * 24 + 2) * 60 + 5 = 4445 minutes, and × 60000 = 266,700,000 ms; with 30 s more, the
		// call is 3 days, 2 h, 5 min and 30 s old. The block shows this as "03" and "02 h : 05
		// min".
		missed = System.currentTimeMillis() - ((3 * 24 + 2) * 60 + 5) * 60000L - 30000;
		Phone.call(NUMBER, "Anna Smirnova", CallLog.Calls.MISSED_TYPE, missed);
		// The SMS fall 30 s and 60 s after the missed call, so "Later" is the newest message.
		Phone.sms("sent", NUMBER, "Earlier", missed + 30000);
		Phone.sms("sent", NUMBER, "Later", missed + 60000);
	}

	/** RingActivity as the ringing broadcast opens it. */
	private ActivityController<RingActivity> ring(String number) {
		// A raw PHONE_STATE broadcast with the extras a ringing call carries; the app's receiver
		// reacts by starting an activity.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING").putExtra("incoming_number", number));
		Phone.idle();
		// The telephony shadow also reports a ringing call for the same number, so a call-state
		// query agrees with the broadcast.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Built from the intent the app itself started, so extras such as CALL_TIME are the ones
		// the receiver put in.
		ActivityController<RingActivity> controller = Robolectric.buildActivity(RingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// One second of main-looper time lets posted fetch results reach the scene.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller;
	}

	private static Entity scene(RingActivity activity, int child) {
		return (Entity) activity.getEngine().getScene().getChildByIndex(child);
	}

	/** The texts that an entity shows, in order. */
	private static List<String> texts(IEntity entity) {
		List<String> texts = new ArrayList<String>();
		// Takes the entity's own text before its children's, depth first, so the list follows
		// scene order.
		if (entity instanceof ChangeableText) texts.add(((ChangeableText) entity).getText());
		// Every child is cast to Entity, so any other IEntity in a scanned subtree would throw
		// ClassCastException.
		for (int i = 0; i < ((Entity) entity).getChildCount(); i++) texts.addAll(texts(((Entity) entity).getChildByIndex(i)));
		return texts;
	}

	/** Taps a button of the bottom row (0 reject, 1 quick SMS, 2 mute, 3 answer) through the engine's view. */
	private static void tap(RingActivity activity, int button) {
		// The bottom buttons are scene children 7 to 10 in order, so button 3 (answer) is child
		// 10.
		Entity sprite = scene(activity, 7 + button);
		// Aims at the centre of the sprite's bounds.
		float x = sprite.getX() + sprite.getWidth() / 2, y = sprite.getY() + sprite.getHeight() / 2;
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The engine's view is the content's first child; down and up go to the same point,
			// forming one tap.
			content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		}
		Phone.idle();
	}

	@Test
	public void showsTheCallersHistoryThenAnswersRejectsAndRecordsTheCall() {
		ActivityController<RingActivity> controller = ring(NUMBER);
		RingActivity activity = controller.get();

		// Scene child 0 is the last-missed block, child 5 shows messages and child 6 shows the
		// name and number.
		List<String> lastMissed = texts(scene(activity, 0));
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// The date uses the same short locale format the block is expected to use, so the test
		// holds in any locale.
		assertTrue(lastMissed.toString(), lastMissed.containsAll(Arrays.asList(format.format(missed), "03", "02 h : 05 min")));
		assertTrue(texts(scene(activity, 5)).contains("Later"));
		assertEquals(Arrays.asList("Anna Smirnova", NUMBER), texts(scene(activity, 6)));

		// Answer first, then reject, each checked through the shadow's counters; rejecting also
		// finishes the screen.
		tap(activity, 3);
		assertEquals(1, Telecom.answered);
		tap(activity, 0);
		assertEquals(1, Telecom.ended);
		assertTrue(activity.isFinishing());

		// The full pause, stop and destroy sequence runs before the database is read, so whatever
		// the activity records on the way out is already stored.
		controller.pause().stop().destroy();
		DBAdapter db = new DBAdapter(app).Open();
		// The stored last_income must equal the CALL_TIME extra of the intent the receiver sent.
		assertEquals(activity.getIntent().getLongExtra("CALL_TIME", 0), db.selectCallerInfo(NUMBER).get("last_income"));
		db.Close();
	}

	@Test
	public void quickSmsAndMuteByButtonOrShakeShowTheProToastInTheFreeApp() {
		// Turns on mute-by-shake in the same prefs file the app reads, before the activity starts.
		app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE).edit().putBoolean(ConfigurationActivity.MUTE_BY_SHAKE, true).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before ring, so the activity can find it when it starts
		// listening.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		RingActivity activity = ring(NUMBER).get();
		tap(activity, 1);
		assertEquals("Available only in Pro version!", ShadowToast.getTextOfLatestToast());
		// The quick-SMS button must send nothing in the free app.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Pass 0 taps the mute button; pass 1 sends an accelerometer reading of (30, 0, 9.8). The
		// toast is reset each pass, so each path must raise its own toast.
		for (int mute = 0; mute < 2; mute++) {
			ShadowToast.reset();
			if (mute == 0) tap(activity, 2);
			else shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 0, 9.8f }).setTimestamp(1).build());
			Phone.idle();
			assertEquals("Available only in Pro version!", ShadowToast.getTextOfLatestToast());
		}
		// Neither path may end the ringing screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void blocksShowWhatTheConfigurationSavedAndItsDefaultsElsewhere() {
		// Registers the Emotions provider and an activity in its package that answers ACTION_RUN,
		// the two things the app checks for the Emotions app.
		Robolectric.setupContentProvider(EmotionsProvider.class, EmotionsProvider.AUTHORITY);
		ComponentName emotions = new ComponentName("com.lanleria.emotions", "com.lanleria.emotions.activities.MainMenuActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(emotions);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(emotions, new IntentFilter(Intent.ACTION_RUN));
		ContentValues user = new ContentValues();
		user.put("phone", NUMBER);
		// user_data is a JSON string with status, updated_time and eid, stored against the
		// caller's number.
		user.put("user_data", "{\"status\": \"Happy\", \"updated_time\": " + missed + ", \"eid\": 4}");
		app.getContentResolver().insert(Uri.parse("content://com.lanleria.emotions.provider/user"), user);
		// Saved config sets block1 to emotion_status and block6 to last_missed; these become
		// descriptions 0 and 5, and the other blocks keep their defaults.
		app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE).edit()
				.putString("block1", "emotion_status").putString("block6", "last_missed").commit();

		RingActivity activity = ring(NUMBER).get();
		ContentDescription[] descriptions = activity.getDescriptions();
		assertEquals("contactFetcher", descriptions[0].getContentFetcherName());
		assertEquals(MessageContentView.class, descriptions[0].getContentViewClass());
		// Block 3 (index 2) keeps its default: the last_income text shown through CallContentView.
		assertEquals(Arrays.asList("last_income", CallContentView.class), Arrays.asList(descriptions[2].getParams().get("text"), descriptions[2].getContentViewClass()));
		assertEquals(CallContentView.class, descriptions[5].getContentViewClass());
		assertTrue(texts(scene(activity, 0)).contains("Happy"));
		// Block 5 now shows the last missed call, whose age in days is "03".
		assertTrue(texts(scene(activity, 5)).contains("03"));
	}

	@Test
	public void theTaskManagerRunsOneTaskAtATimeInPriorityOrderWithRefreshesFirst() {
		RingActivity activity = ring(NUMBER).get();
		final List<String> ran = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper());
		List<ContentFetcherTask> tasks = new ArrayList<ContentFetcherTask>();
		// Added with priorities 2, 0, 1; after Collections.sort the expected run order is 0, 1, 2,
		// so lower values run first.
		for (final int priority : new int[] { 2, 0, 1 }) {
			tasks.add(new ContentFetcherTask(handler, activity, new IContentFetcher() {
				public Map<String, Object> fetchContent(Context context, CallerInfo callerInfo) {
					ran.add("fetch" + priority);
					return new HashMap<String, Object>();
				}

				public String getFetcherName() {
					return "f" + priority;
				}

				public int getPriority() {
					return priority;
				}
			}));
		}
		Collections.sort(tasks);
		ContentFetcherTaskManager manager = new ContentFetcherTaskManager(new CallerInfo(NUMBER));
		manager.addTasks(tasks);
		// With the inline executor, one startNextTask runs exactly one fetch straight away.
		manager.startNextTask();
		assertEquals(Arrays.asList("fetch0"), ran);
		// While paused, startNextTask must start nothing.
		manager.pause();
		manager.startNextTask();
		assertEquals(Arrays.asList("fetch0"), ran);
		manager.resume();
		// A RefreshUiTask whose doInBackground only records a marker, queued ahead of the waiting
		// fetches.
		manager.addToFront(new com.lanleria.fullcallersinfo.content.fetcher.RefreshUiTask(activity, handler, null, null) {
			protected Map<String, Object> doInBackground(CallerInfo... callerInfo) {
				ran.add("refresh");
				return null;
			}
		});
		manager.startNextTask();
		manager.startNextTask();
		// Two more calls give three more entries, with fetch1 ahead of the refresh that was placed
		// at the front.
		assertEquals(Arrays.asList("fetch0", "fetch1", "refresh", "fetch2"), ran);
	}

	@Test
	public void aSimCallerGetsItsOwnNameAndNoPhoneContactsPhoto() {
		// One phone contact with a photo and two SIM entries; the SIM caller must get its own name
		// and no photo from the phone contacts.
		Phone.contact("Boris Photo", "+79160000002", Phone.photo());
		Phone.sim("Other Sim", "+79160000008");
		Phone.sim("Vera Sim", "+79160000009");
		Map<String, Object> caller = new ContactFetcher().fetchContent(app, new CallerInfo("+79160000009"));
		assertEquals("Vera Sim", caller.get("personName"));
		assertNull(caller.get("personPhoto"));
		assertNotNull(new ContactFetcher().fetchContent(app, new CallerInfo("+79160000002")).get("personPhoto"));
	}

	@Test
	public void anUnknownNumberShowsUnknownWithItsNumberAndNoHistory() {
		// A number with no contact or history shows "Unknown" above the number, and the
		// last-missed block shows "none".
		RingActivity activity = ring("+70001112233").get();
		assertEquals(Arrays.asList("Unknown", "+70001112233"), texts(scene(activity, 6)));
		assertTrue(texts(scene(activity, 0)).contains("none"));
	}

	/** The Emotions provider, keeping the last cursor that it hands out. */
	public static class Emotions extends EmotionsProvider {
		/**
		 * Static so the test can inspect the last cursor after the fetcher returns.
		 */
		static Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void theCallersPhotoTakesTheOutlineColorAndTheEmotionsCursorIsClosed() {
		Robolectric.setupContentProvider(Emotions.class, EmotionsProvider.AUTHORITY);
		ComponentName emotions = new ComponentName("com.lanleria.emotions", "com.lanleria.emotions.activities.MainMenuActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(emotions);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(emotions, new IntentFilter(Intent.ACTION_RUN));
		// The fetcher queries the Emotions provider and must have closed that cursor by the time
		// it returns.
		new ContactFetcher().fetchContent(app, new CallerInfo(NUMBER));
		assertTrue(Emotions.cursor.isClosed());

		RingActivity activity = ring(NUMBER).get();
		ContactPhotoContentView photo = new ContactPhotoContentView();
		photo.init(activity, 1);
		// A refresh map holding only outlineColor must pass the colour string through to the photo
		// view.
		photo.refresh(Collections.<String, Object>singletonMap("outlineColor", "#FF0000"));
		assertEquals("#FF0000", photo.getView(activity).outlineColor);
	}

	@Test
	public void aCallBlockDatedAgainKeepsOneSetOfTextsAndPlacesItsIconByTheScale() {
		RingActivity activity = ring(NUMBER).get();
		CallInformationBlock block = (CallInformationBlock) scene(activity, 0);
		List<String> texts = texts(block);
		// Setting the same date again and idling must replace the block's texts, not add a second
		// set.
		block.setDate(missed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(texts, texts(block));
		// The icon's x is checked against the scaled layout position, within one unit.
		assertEquals((225 - 60) * RingActivity.SCALE, block.icon.getX(), 1);
	}
}

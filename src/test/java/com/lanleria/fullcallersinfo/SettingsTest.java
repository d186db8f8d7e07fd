/*
 * Robolectric tests of the settings screens, which start activities the way the app asks for them
 * and check what they save in the app's preference file. Each test starts with the provider
 * registered and AsyncTasks running inline, so loading finishes inside the click that starts it.
 * Tests follow the app's navigation by popping intents from the application's started-activity
 * queue, so that queue is drained wherever leftover starts would confuse a later null check.
 * Dialogs are found through ShadowAlertDialog's latest dialog, so the order of clicks decides
 * which dialog a step sees.
 */
package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.android.common.wizard.WizardActivity;
import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;
import com.lanleria.fullcallersinfo.content.fetcher.DBContentFetcher;
import com.lanleria.fullcallersinfo.ui.ICConfigurationActivity;
import com.lanleria.fullcallersinfo.ui.ThemesChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The application, fetched again for each test.
	 */
	private Application app;
	/**
	 * The same preference file the app reads, named by R.string.prefFileName, so values set here
	 * are what the screens see.
	 */
	private SharedPreferences settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		// Registered before any activity queries the resolver.
		Phone.register();
		// AsyncTasks run on the calling thread, so work such as loading is done by the time the
		// click that starts it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Pops the next queued activity start and returns null once the queue is empty, which is how
	 * the empty while loops drain it.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the screen that an intent of the app names, as the system would. */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull(intent);
		// An explicit component must name the class; otherwise the intent is resolved through the
		// manifest's filters, so routing errors fail here rather than silently opening the wrong
		// screen.
		assertEquals(type.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Delivers work the button posted, such as a follow-up dialog or broadcast, before the
		// caller asserts.
		Phone.idle();
	}

	@Test
	public void launcherShowsWhatsNewThenSettingsAndIsSkippedOnceTickedButTheSettingsEntryStillShowsIt() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WhatsNewActivity whatsNew = start(WhatsNewActivity.class, launch);
		assertEquals(app.getString(R.string.whatsNewActivityTitle), whatsNew.getTitle().toString());
		whatsNew.findViewById(R.id.dontShowAgain).performClick();
		whatsNew.findViewById(R.id.dialogOkButton).performClick();
		assertTrue(whatsNew.isFinishing());
		// Ticking dontShowAgain before OK is what makes the next launch skip the screen.
		assertEquals(ConfigurationActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Built directly rather than through start, because the launch intent was already checked
		// and this run only has to finish at once and pass on to the settings.
		WhatsNewActivity again = Robolectric.buildActivity(WhatsNewActivity.class, launch).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(ConfigurationActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The empty loop below drains the starts queued so far, so the final assertNull only sees
		// what the settings' own whatsNew entry starts.
		ConfigurationActivity config = Robolectric.setupActivity(ConfigurationActivity.class);
		while (nextStarted() != null);
		WhatsNewActivity fromSettings = start(WhatsNewActivity.class, config.findPreference("whatsNew").getIntent());
		// Opened from the settings, the screen stays up despite the saved tick, and OK closes it
		// without starting the settings again.
		assertFalse(fromSettings.isFinishing());
		fromSettings.findViewById(R.id.dialogOkButton).performClick();
		assertTrue(fromSettings.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void settingsOpenTheirScreensAndShowTheSyncInterval() {
		// Stored before the screen is created, because the interval's title is read when the
		// screen is built: INTERVAL_HOUR must show R.string.syncHour.
		settings.edit().putLong("syncInterval", AlarmManager.INTERVAL_HOUR).commit();
		ConfigurationActivity config = Robolectric.setupActivity(ConfigurationActivity.class);
		assertEquals(app.getString(R.string.syncHour), config.findPreference("syncInterval").getTitle().toString());
		// Pairs of preference key and the activity class that its intent must resolve to through
		// the manifest.
		String[][] screens = { { "configureIC", ICConfigurationActivity.class.getName() },
				{ "changeTheme", ThemesChooserActivity.class.getName() },
				{ "whatsNew", WhatsNewActivity.class.getName() },
				{ "syncInterval", SyncIntervalActivity.class.getName() },
				{ "editEvernoteLinks", com.lanleria.fullcallersinfo.ui.EvernoteLinksActivity.class.getName() },
				{ "editGmailLinks", com.lanleria.fullcallersinfo.ui.GmailSettingsActivity.class.getName() } };
		while (nextStarted() != null);
		for (String[] screen : screens) {
			Intent intent = config.findPreference(screen[0]).getIntent();
			assertEquals(screen[1], app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
		// Ticking the box must persist into the app's preference file, which shows that the screen
		// writes to prefFileName.
		CheckBoxPreference mute = (CheckBoxPreference) config.findPreference(ConfigurationActivity.MUTE_BY_SHAKE);
		mute.setChecked(true);
		assertTrue(settings.getBoolean(ConfigurationActivity.MUTE_BY_SHAKE, false));
	}

	@Test
	public void firstStartRunsTheWizardAndOffersLoadingOnlyOnce() {
		ConfigurationActivity config = Robolectric.setupActivity(ConfigurationActivity.class);
		// On first start the screen both shows the load offer and starts the wizard.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.initialLoadTitle), shadowOf(offer).getTitle().toString());
		WizardActivity wizard = start(WizardActivity.class, nextStarted());
		TextView page = (TextView) wizard.findViewById(R.id.wizardView);
		String first = page.getText().toString();
		// The first Next changes the page text; after the second, the last page shows OK and hides
		// Next.
		wizard.findViewById(R.id.wizardNext).performClick();
		assertFalse(first.equals(page.getText().toString()));
		wizard.findViewById(R.id.wizardNext).performClick();
		assertTrue(wizard.findViewById(R.id.wizardOk).isShown());
		assertFalse(wizard.findViewById(R.id.wizardNext).isShown());
		wizard.findViewById(R.id.wizardOk).performClick();
		assertTrue(wizard.isFinishing());

		offer.dismiss();
		// Clears the recorded dialogs, so a null below means the second start showed no offer at
		// all.
		ShadowAlertDialog.reset();
		// The first start stored that both the offer and the wizard have run, so this start shows
		// neither.
		Robolectric.setupActivity(ConfigurationActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
		// The wizardXml extra names the pages to show; the close button finishes the wizard from
		// its first page.
		WizardActivity closed = start(WizardActivity.class, new Intent(app, WizardActivity.class).putExtra("wizardXml", R.xml.wizard));
		closed.findViewById(R.id.wizardClose).performClick();
		assertTrue(closed.isFinishing());
	}

	@Test
	public void loadingPutsEachCallTypeAndMessageInItsColumn() {
		String number = "+79160000001";
		// One call of each type, plus two messages in each box, so the loader must keep the latest
		// by date: inbox 4000 "Hello" over 3500, sent 5000 "Hi" over 4500.
		Phone.call(number, "Anna", CallLog.Calls.INCOMING_TYPE, 1000);
		Phone.call(number, "Anna", CallLog.Calls.OUTGOING_TYPE, 2000);
		Phone.call(number, "Anna", CallLog.Calls.MISSED_TYPE, 3000);
		Phone.sms("inbox", number, "Older hello", 3500);
		Phone.sms("inbox", number, "Hello", 4000);
		Phone.sms("sent", number, "Older hi", 4500);
		Phone.sms("sent", number, "Hi", 5000);
		// Turns off the first-start offer, so the latest dialog after the click is the load
		// confirmation.
		settings.edit().putBoolean("firstTimeForLoad", false).commit();
		ConfigurationActivity config = Robolectric.setupActivity(ConfigurationActivity.class);
		Preference loading = config.findPreference("loading");
		loading.performClick(config.getPreferenceScreen());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.loadCallTitle), shadowOf(confirm).getTitle().toString());
		// With the inline executor the load completes within the click, so the "Loading completed"
		// dialog is already the latest one.
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Loading completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Reads back the stored row for the number through the same fetcher the call screen uses.
		Map<String, Object> row = new DBContentFetcher().fetchContent(app, new CallerInfo(number));
		assertEquals(1000L, row.get("last_income"));
		assertEquals(2000L, row.get("last_outgoing"));
		assertEquals(3000L, row.get("last_missed"));
		assertEquals(4000L, row.get("last_sms"));
		assertEquals("Hello", row.get("last_sms_content"));
		assertEquals(5000L, row.get("last_out_sms"));
		assertEquals("Hi", row.get("last_out_sms_content"));
	}

	@Test
	public void blockChoiceIsShownAndSaved() {
		// block2 is preset, while block1 has no value and shows its default, "Last\nmissed".
		settings.edit().putString("block2", "gmail").commit();
		ICConfigurationActivity blocks = start(ICConfigurationActivity.class, new Intent("com.lanleria.fullcallersinfo.CONFIGUREIC").setPackage(app.getPackageName()));
		TextView first = (TextView) blocks.findViewById(R.id.blockView1);
		assertEquals("Last\nmissed", first.getText().toString());
		assertEquals("Gmail\nInbox", ((TextView) blocks.findViewById(R.id.blockView2)).getText().toString());
		first.performClick();
		AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(12, shadowOf(kinds).getItems().length);
		// Item 2 of the 12 kinds is stored as last_income, and the block's label changes at once.
		shadowOf(kinds).clickOnItem(2);
		assertEquals("last_income", settings.getString("block1", null));
		assertEquals("Last\nincome", first.getText().toString());
	}

	@Test
	public void themeChooserSavesAFreeThemeAndOffersTheFullVersionForAPaidOne() {
		// Theme 1 is saved beforehand, so the gallery must open with position 1 selected.
		settings.edit().putInt("theme", 1).commit();
		ThemesChooserActivity chooser = Robolectric.setupActivity(ThemesChooserActivity.class);
		// Runs work the chooser posted during setup before the gallery is read.
		Phone.idle();
		android.widget.Gallery gallery = (android.widget.Gallery) chooser.findViewById(R.id.gallery);
		assertEquals(5, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		GalleryItem paid = (GalleryItem) gallery.getItemAtPosition(3);
		assertEquals(R.drawable.icon_paid, paid.overlayImageId);

		// A paid theme asks about the full version; accepting opens the market link, while the
		// saved theme stays 1 and the chooser stays open.
		gallery.performItemClick(null, 3, 3);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.paidThemeTitle), shadowOf(full).getTitle().toString());
		click(full, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.lanleria.icaller.pro", nextStarted().getDataString());
		assertEquals(1, settings.getInt("theme", 0));
		assertFalse(chooser.isFinishing());

		// A free theme is saved and closes the chooser.
		gallery.performItemClick(null, 2, 2);
		assertEquals(2, settings.getInt("theme", 0));
		assertTrue(chooser.isFinishing());
	}

	/** Types the text into the template dialog that is showing, and presses OK. */
	private static void enter(String text) {
		// Relies on the dialog's custom view being the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps the template and picks an action: 0 edit, 1 move up, 3 delete. */
	private static void choose(ListView list, int position, int action) {
		// Opens the action list for that row; action index 2 is not used by these tests.
		shadowOf(list).performItemClick(position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void templateManagerAddsAtTheEndMovesEditsDeletesAndStoresNoEmptyText() {
		// started directly, past the Pro check that freeAppRefusesTheTemplateManager covers
		SmsShablonsManagerActivity manager = Robolectric.setupActivity(SmsShablonsManagerActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.smsListView);
		// With N as the starting count: adding puts the text at N, moving up puts it at N-1 and
		// pushes the old last row back to N, the edit replaces it at N-1, and deleting brings the
		// count back to N with the old last row at N-1 again.
		int count = list.getCount();
		Object last = list.getItemAtPosition(count - 1);
		manager.findViewById(R.id.addSmsShablonButton).performClick();
		enter("Call you in ten minutes");
		assertEquals("Call you in ten minutes", list.getItemAtPosition(count));
		choose(list, count, 1);
		assertEquals("Call you in ten minutes", list.getItemAtPosition(count - 1));
		assertEquals(last, list.getItemAtPosition(count));
		choose(list, count - 1, 0);
		enter("Call you in an hour");
		assertEquals("Call you in an hour", list.getItemAtPosition(count - 1));
		choose(list, count - 1, 3);
		assertEquals(count, list.getCount());
		assertEquals(last, list.getItemAtPosition(count - 1));
		manager.findViewById(R.id.addSmsShablonButton).performClick();
		// An empty text must not add a row, so the count stays N.
		enter("");
		assertEquals(count, list.getCount());
	}

	@Test
	public void freeAppRefusesTheTemplateManager() {
		// Turns off the first-start offer and wizard; the empty loop below drains the starts made
		// so far, so the final assertNull sees only what the click started.
		settings.edit().putBoolean("firstTimeForLoad", false).commit();
		ConfigurationActivity config = Robolectric.setupActivity(ConfigurationActivity.class);
		while (nextStarted() != null);
		config.findPreference("manageSms").performClick(config.getPreferenceScreen());
		assertEquals("Available only in Pro version!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void anOlderDatabaseIsRebuiltWithTheDefaultTemplates() {
		// A database with the same name, holding only an empty template table at version 5, exists
		// before the manager opens it. Afterwards the list must hold exactly the
		// DBAdapter.shablons defaults.
		android.database.sqlite.SQLiteDatabase old = app.openOrCreateDatabase("Data", Context.MODE_PRIVATE, null);
		old.execSQL("create table sms_shablons (ID integer primary key autoincrement, shablon_content text not null)");
		old.setVersion(5);
		old.close();
		SmsShablonsManagerActivity manager = Robolectric.setupActivity(SmsShablonsManagerActivity.class);
		assertEquals(DBAdapter.shablons.length, ((ListView) manager.findViewById(R.id.smsListView)).getCount());
	}
}

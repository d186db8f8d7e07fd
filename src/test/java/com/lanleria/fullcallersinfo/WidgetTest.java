/*
 * Drives the home-screen widget end to end under Robolectric. setUp creates one widget from the
 * provider and its layout. update sends the system's update broadcast, and runServices then runs
 * every UpdateService start the app queued and returns the widget's rendered views. Tests seed
 * contacts and call-log rows through Phone, then read texts and images, or click a view and run
 * the services again to see the next state.
 */
package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	/**
	 * The one widget id that update broadcasts to and runServices reads back.
	 */
	private int widgetId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.register();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = widgets.createWidget(iCallerAppWidgetProvider.class, R.layout.icaller_appwidget);
	}

	/** The system's update broadcast to the widget's provider. */
	private void update() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, iCallerAppWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
	}

	/** Runs each service start that the app asked for, as the system would. */
	private View runServices() {
		// Idles first, so that work queued by the broadcast or by a click has run before service
		// starts are drained.
		Phone.idle();
		Intent start;
		// Loops until no start is left, so a start queued while an earlier one runs is picked up
		// too.
		while ((start = Phone.nextStartedService()) != null) {
			// Each start gets a fresh service instance that is created and given one start command
			// with start id 1.
			Robolectric.buildService(iCallerAppWidgetProvider.UpdateService.class, start).create().startCommand(0, 1);
		}
		// getViewFor reflects the last views applied, so the caller sees the result of the final
		// service run.
		return widgets.getViewFor(widgetId);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void updateShowsLastCallerAndItsButtonsDialAndText() {
		Phone.contact("Anna", "+79160000001", Phone.photo());
		Phone.call("+79160000002", "Boris", CallLog.Calls.INCOMING_TYPE, 1000);
		// The missed call is later (2000 against 1000), so it is the last caller, and its contact
		// has a photo.
		Phone.call("+79160000001", "Anna", CallLog.Calls.MISSED_TYPE, 2000);

		update();
		View view = runServices();

		assertEquals("Anna", text(view, R.id.tvContact));
		assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.ivContact)).getDrawable()).getBitmap());
		// The call and send buttons must start activities carrying tel: and sms: URIs for the last
		// caller's number.
		view.findViewById(R.id.ibCall).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79160000001", call.getDataString());
		view.findViewById(R.id.ibSend).performClick();
		assertEquals("sms:+79160000001", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCallerWithoutAPhotoReplacesThePreviousCallersPhotoWithTheUnknownPicture() {
		Phone.contact("Anna", "+79160000001", Phone.photo());
		Phone.call("+79160000001", "Anna", CallLog.Calls.MISSED_TYPE, 1000);
		update();
		runServices();
		// No contact and an empty cached name: the widget falls back to the number and must swap
		// the earlier photo for the unknown drawable.
		Phone.call("+79160000002", "", CallLog.Calls.INCOMING_TYPE, 2000);
		update();
		View view = runServices();
		assertEquals("+79160000002", text(view, R.id.tvContact));
		assertEquals(R.drawable.unknown, shadowOf(((ImageView) view.findViewById(R.id.ivContact)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void photoTapShowsLastSixDistinctCallersAndCellTapShowsThatCaller() {
		// Each number gets an incoming call and an outgoing call 1 ms apart, giving sixteen rows
		// but only eight numbers. The grid must collapse them and keep the six newest, numbers 8
		// down to 3.
		for (int i = 1; i <= 8; i++) {
			Phone.call("+7916000000" + i, "", CallLog.Calls.INCOMING_TYPE, i * 1000);
			Phone.call("+7916000000" + i, "", CallLog.Calls.OUTGOING_TYPE, i * 1000 + 1);
		}
		// Added after the calls, which carry empty cached names, so a name can only come from a
		// contact lookup.
		Phone.contact("Vera Alexandrovna Nikolaeva", "+79160000005", null);
		update();
		View single = runServices();
		assertEquals("+79160000008", text(single, R.id.tvContact));

		single.findViewById(R.id.ivContact).performClick();
		View grid = runServices();
		assertEquals("+79160000008", text(grid, R.id.text1));
		assertEquals("+79160000003", text(grid, R.id.text6));

		// Cells run newest first (8, 7, 6, 5), so img4 is number 5, whose contact was just added.
		grid.findViewById(R.id.img4).performClick();
		View back = runServices();
		// The long name comes back shortened with an ellipsis, and the single layout, which has no
		// text1, replaces the grid.
		assertEquals("Vera Alexandrovna...", text(back, R.id.tvContact));
		assertNull(back.findViewById(R.id.text1));
	}

	@Test
	public void anEmptyCallLogStillUpdatesTheWidgetWhosePhotoOpensTheGrid() {
		// With an empty call log, the update must still bind the photo's click.
		update();
		View view = runServices();
		view.findViewById(R.id.ivContact).performClick();
		assertNotNull(runServices().findViewById(R.id.text1));
	}
}

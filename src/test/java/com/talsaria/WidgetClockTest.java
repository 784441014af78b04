/*
 * Robolectric tests for the clock widget: placing two widgets must show the current time and
 * schedule an alarm at the next whole minute, firing that alarm must redraw them, and disabling
 * must leave no alarm.
 */
package com.talsaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.kklivewallpaper.shark.R;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	private int[] place() throws Exception {
		if (new Date().getSeconds() > 55) Thread.sleep(5000); // away from the minute's turn
		return widgets.createWidgets(WidgetClock.class, R.layout.digitalclock, 2);
	}

	private void assertShow(int[] ids, String time) {
		for (int id : ids)
			assertEquals(time, ((TextView) widgets.getViewFor(id)).getText());
	}

	private void assertShowNowAndNextMinuteAlarm(int[] ids) {
		assertShow(ids, WidgetClockReceiver.timeFormat.format(new Date()));
		// Next whole minute in epoch milliseconds: at 125,000 ms, 125000 / 60000 = 2, plus one
		// gives 180,000.
		assertEquals((System.currentTimeMillis() / 60000 + 1) * 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void placing() throws Exception {
		assertShowNowAndNextMinuteAlarm(place());
	}

	@Test
	public void tick() throws Exception {
		int[] ids = place();
		// The fixed 07:05 differs from the real time, so the final check proves the fired alarm
		// redrew the widgets.
		WidgetClockReceiver.updateWidgetTimes(app, new GregorianCalendar(2026, 0, 1, 7, 5));
		assertShow(ids, "07:05");
		// Unlike peek, this takes the alarm off the shadow's list, so the later peek passes only
		// if the tick scheduled a new one.
		alarms.getNextScheduledAlarm().operation.send();
		idleMainLooper();
		assertShowNowAndNextMinuteAlarm(ids);
	}

	@Test
	public void removing() throws Exception {
		place();
		// The second round checks that disabling when no alarm is left still leaves none and does
		// not fail.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetClock.class));
			idleMainLooper();
			assertNull(alarms.peekNextScheduledAlarm());
		}
	}
}

/*
 * Keeps a home-screen clock widget current: every update draws the present time on all instances
 * and arms the per-minute alarm, and disabling cancels that alarm.
 */
package com.talsaria;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Calendar;

public class WidgetClock extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetClockReceiver.updateWidgetTimes(context, Calendar.getInstance());
		WidgetClockReceiver.scheduleAlarm(context);
	}

	@Override
	public void onDisabled(Context context) {
		WidgetClockReceiver.cancelAlarm(context);
	}
}

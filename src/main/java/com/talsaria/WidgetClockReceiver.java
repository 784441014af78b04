/*
 * Keeps a digital clock home-screen widget showing hours and minutes by chaining one-shot alarms.
 * Each received broadcast writes the current time into every WidgetClock instance, then arms an
 * alarm for the start of the next minute, so updates continue only while each firing reschedules.
 * cancelAlarm and scheduleAlarm share one request code, intent and flag so they address the same
 * PendingIntent.
 */
package com.talsaria;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.kklivewallpaper.shark.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetClockReceiver extends BroadcastReceiver {
	/**
	 * 24-hour form, so 9:05 pm shows as 21:05.
	 */
	public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public final static Intent timerIntent = new Intent("com.alivewallpaperappinfo.ACTION_TIMER");

	@Override
	public void onReceive(Context context, Intent intent) {
		// Refresh before rearming; without scheduleAlarm here the widget would stop after one
		// tick.
		WidgetClockReceiver.updateWidgetTimes(context, Calendar.getInstance());
		WidgetClockReceiver.scheduleAlarm(context);
	}

	public static void updateWidgetTimes(Context context, Calendar calNow) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		if (widgetManager != null) {
			int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context,
					WidgetClock.class));
			for (int widgetID : ids) {
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.digitalclock
				);
				// A fresh RemoteViews per widget sets only the time text on the digitalclock
				// layout.
				rv.setTextViewText(R.id.Time, timeFormat.format(calNow.getTime()));
				widgetManager.updateAppWidget(widgetID, rv);
			}
		}
	}

	public static void cancelAlarm(Context context) {
		// FLAG_NO_CREATE makes this a lookup: null means no matching alarm is pending, so nothing
		// is cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, timerIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public static void scheduleAlarm(Context context) {
		Calendar timeNow = Calendar.getInstance();
		// At 10:41:37.250 this clears to 10:41:00.000, then adds a minute, giving 10:42:00.000.
		timeNow.set(Calendar.SECOND, 0);
		timeNow.set(Calendar.MILLISECOND, 0);
		timeNow.add(Calendar.MINUTE, 1);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancel and re-create must use the same request code 1, timerIntent and FLAG_ONE_SHOT, or
		// an earlier pending alarm would not be matched.
		cancelAlarm(context);

		PendingIntent updatePIntent = PendingIntent.getBroadcast(context, 1, timerIntent, PendingIntent.FLAG_ONE_SHOT);
		// From KitKat on, plain set may be deferred and batched, so setExact keeps ticks on the
		// minute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setExactAlarm(alarmManager, AlarmManager.RTC, timeNow.getTimeInMillis(), updatePIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, timeNow.getTimeInMillis(), updatePIntent);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent updatePIntent) {
		alarmManager.setExact(type, triggerAtMillis, updatePIntent);
	}
}

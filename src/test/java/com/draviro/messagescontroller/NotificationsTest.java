/*
 * Checks the notification path under Robolectric: ScheduleNotification sets an AlarmManager alarm
 * whose PendingIntent targets AndroidNotificationBroadcaster, and firing that alarm posts the
 * notification. CancelNotification removes an alarm by its text. Alarms are read and fired through
 * the AlarmManager shadow, and posted notifications through the NotificationManager shadow.
 * AndroidNotificationBroadcaster.isEnabled gates posting and is static, so setUp sets it back to
 * true. A last test reads the country from the default locale.
 */
package com.draviro.messagescontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.peldalor.hellokittybubble.uc.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// One test sets this to false, and static state outlives that test, so it is restored
		// before each one.
		AndroidNotificationBroadcaster.isEnabled = true;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/** Schedules, lets the alarm fire and gives the notification posted, if any. */
	private Notification fire(String iconName) throws Exception {
		// Clears earlier posts so getNotification(0) returns only this call's notification, or
		// null when nothing was posted.
		notificationManager.cancelAll();
		AndroidMessagesController.ScheduleNotification("Hello", "Lives are full", 60, iconName);
		// Every call uses the same title and text, so this call's alarm has replaced any earlier
		// one and is the next scheduled.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notificationManager).getNotification(0);
	}

	@Test
	public void scheduleSetsAWakeUpAlarmThatManySecondsAheadReplacingTheSameContents() throws Exception {
		long before = System.currentTimeMillis();
		// Same title and text twice, so the second call replaces the first: one alarm, due 120 s
		// out. Example: before = 1 000 ms gives a trigger of at least 121 000 ms.
		AndroidMessagesController.ScheduleNotification("Hello", "Lives are full", 60, "");
		AndroidMessagesController.ScheduleNotification("Hello", "Lives are full", 120, "");
		long after = System.currentTimeMillis();
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= after + 120000);
		assertEquals(AndroidNotificationBroadcaster.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A different text makes a separate alarm next to the one already set.
		AndroidMessagesController.ScheduleNotification("Hello", "New level", 60, "");
		assertEquals(2, alarms().size());
	}

	@Test
	public void firedAlarmPostsTheNotificationWithItsIcon() throws Exception {
		// The icon name is resolved as a resource name, here a framework drawable, and must land
		// on android.R.drawable.star_on.
		Notification notification = fire("android:drawable/star_on");
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// An empty name and a name with no matching resource both fall back to the app's own icon.
		assertEquals(R.drawable.app_icon, fire("").getSmallIcon().getResId());
		assertEquals(R.drawable.app_icon, fire("no_such_icon").getSmallIcon().getResId());

		AndroidNotificationBroadcaster.isEnabled = false;
		// With isEnabled false, the fired alarm posts nothing.
		assertNull(fire(""));
	}

	@Test
	public void cancelRemovesOnlyTheAlarmOfThoseContents() throws Exception {
		AndroidMessagesController.ScheduleNotification("Hello", "Lives are full", 60, "");
		AndroidMessagesController.ScheduleNotification("Hello", "New level", 60, "");
		// Cancel is keyed by text alone, so the alarm with the other text stays.
		AndroidMessagesController.CancelNotification("Lives are full");
		assertEquals(1, alarms().size());
		// The remaining alarm's intent carries its text in the "notifContentText" extra.
		assertEquals("New level", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("notifContentText"));
	}

	@Test
	public void countryIsTheDefaultLocales() {
		Locale.setDefault(Locale.FRANCE);
		// GetLocaleCountry gives the default locale's country code, here FR for Locale.FRANCE.
		assertEquals("FR", AndroidMessagesController.GetLocaleCountry());
	}
}

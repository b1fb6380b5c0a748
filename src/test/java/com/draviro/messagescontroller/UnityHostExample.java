/*
 * Plays the game's side from start to end. It answers a standard dialog and then a three-button
 * dialog, schedules two notifications, cancels one and fires the next alarm. It then prints each
 * posted notification and the locale country. With the log streamed to standard output, each
 * button report appears as a UnityPlayer log line next to the printed results.
 */
package com.draviro.messagescontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part and prints what the plug-in hands back.
 * Run by `mvn -q test -Dtest=UnityHostExample`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Sends Robolectric's log to standard output, where the lines from UnitySendMessage then
		// show.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		// Set by UnityPlayerActivity.onCreate during setup(); used here only for system services
		// and resources.
		Context context = UnityPlayer.currentActivity;

		AndroidMessagesController.Init("MessagesReceiver", "OnButtonPressed");
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AndroidMessagesController.ShowMessage("Rate us", "Do you like the game?", "Never", "Rate now", "Later");
		// The three-button dialog's neutral button is found by its id name in the app package.
		ShadowDialog.getLatestDialog().findViewById(context.getResources()
				.getIdentifier("neutralButton", "id", context.getPackageName())).performClick();

		AndroidMessagesController.ScheduleNotification("Hello Kitty", "Your lives are full", 60, "");
		AndroidMessagesController.ScheduleNotification("Hello Kitty", "A new level is open", 120, "");
		// Cancelling by text leaves only the 60-second alarm, which is the one fired next.
		AndroidMessagesController.CancelNotification("A new level is open");
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Prints the icon by resource entry name, so the empty icon name given above shows which
		// drawable it fell back to.
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT) + " / icon "
					+ context.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
		}
		// Printed from the default locale at run time, so it differs from machine to machine.
		System.out.println("Country: " + AndroidMessagesController.GetLocaleCountry());
	}
}

/*
 * Receives the alarms set by AndroidMessagesController.ScheduleNotification and posts a
 * notification that opens the app's launch activity. The title, text and icon name come from the
 * intent extras. The icon is looked up by name as a drawable, and if it is not found, the names in
 * a fixed fallback list are tried. While the static isEnabled flag is false, received alarms post
 * nothing.
 */
package com.draviro.messagescontroller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AndroidNotificationBroadcaster extends BroadcastReceiver {
	public static boolean isEnabled = true;
	
	private static final String[] notificationIcons = {
		"notification_icon",
		"app_icon"
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("[ALARM]", "Alarm was triggered!");
		Log.i("[ALARM]", "isEnabled: " + isEnabled);
		if (isEnabled) {
			String packageName = context.getPackageName();
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// SINGLE_TOP together with CLEAR_TOP brings an existing launch activity forward
			// instead of stacking a new one.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

			Resources res = context.getResources();
			String iconName = intent.getStringExtra("notifContentIconName");
			int icon;
			// An empty name skips the lookup and goes straight to the fallbacks.
			if (!"".equals(iconName)) {
				icon = res.getIdentifier(iconName, "drawable", packageName);
			} else {
				icon = 0;
			}
			
			// Fall back to the default icons when the requested one is missing
			int iconIndex = 0;
			// Example: if the requested name and "notification_icon" are both missing, "app_icon"
			// is tried, and if that also fails, icon stays 0.
			while (icon == 0 && iconIndex < notificationIcons.length) {
				iconName = notificationIcons[iconIndex];
				icon = res.getIdentifier(iconName, "drawable", packageName);
				iconIndex++;
			}

			Log.i("[ALARM]","Icon value is: " + icon + " - name: " + iconName);

			NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentIntent(notifPendingIntent)
				.setContentTitle(intent.getStringExtra("notifContentTitle"))
				.setContentText(intent.getStringExtra("notifContentText"))
				.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification uses id 0, so each new one replaces the one still shown.
			notificationManager.notify(0, notificationBuilder.build());
		}
	}

}

/*
 * Bridges a Unity game to native Android dialogs and scheduled notifications through static
 * methods. Init stores the GameObject and method names that NotifyUnityGameObj later passes to
 * UnitySendMessage to report "OK", "CANCEL" or "NEUTRAL". ShowMessage builds and shows a dialog on
 * the UI thread and tracks it in static fields that it shares with NotifyUnityGameObj.
 * ScheduleNotification and CancelNotification build matching broadcast intents for
 * AndroidNotificationBroadcaster, keyed by the contents text, so a later cancel with the same
 * contents reaches the same alarm.
 */
package com.draviro.messagescontroller;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

public class AndroidMessagesController {
	/**
	 * The dialog most recently built by ShowMessage. The button and key listeners read this field
	 * when they fire, so they act on whatever dialog it holds at that moment.
	 */
	static Dialog currentDialog;
	/**
	 * The dialog still treated as open. ShowMessage closes it before showing another, and
	 * NotifyUnityGameObj clears it once it is no longer showing.
	 */
	protected static Dialog previousDialogInstance;
	protected static String strOnButtonPressedAction = "";
	protected static String strButtonActionsGameObjName = "";
	/**
	 * Until both arguments are set to non-empty strings, NotifyUnityGameObj reports no button
	 * presses.
	 */
	public static void Init(String buttonActionsGameObjName, String onButtonPressedAction) {
		strButtonActionsGameObjName = buttonActionsGameObjName;
		strOnButtonPressedAction = onButtonPressedAction;
	}
	public static void ShowMessage(String _title, String _message, String _strCancelButton, String _strOkButton, String _strNeutralButton)
	{
        final Resources res = UnityPlayer.currentActivity.getResources();

        // Ids are resolved by name in the current activity's package, and getIdentifier yields 0
        // for a missing name. Only the three-button branch uses these ids.
        final int id_customnativedialog = res.getIdentifier("customnativedialog", "layout", UnityPlayer.currentActivity.getPackageName());
        final int id_message = res.getIdentifier("message", "id", UnityPlayer.currentActivity.getPackageName());
        final int id_positiveButton = res.getIdentifier("positiveButton", "id", UnityPlayer.currentActivity.getPackageName());
        final int id_negativeButton = res.getIdentifier("negativeButton", "id", UnityPlayer.currentActivity.getPackageName());
        final int id_neutralButton = res.getIdentifier("neutralButton", "id", UnityPlayer.currentActivity.getPackageName());
		// Final copies let the anonymous Runnable capture the arguments.
		final String title = _title;
		final String message = _message;
		final String strCancelButton = _strCancelButton;
		final String strOkButton = _strOkButton;
		final String strNeutralButton = _strNeutralButton;
		// All view work is posted to the UI thread, so ShowMessage returns before the dialog
		// exists.
		UnityPlayer.currentActivity.runOnUiThread (
				new Runnable ()
				{
					@Override
					public void run ()
					{
						// Only one dialog is kept open. A previous AlertDialog still showing is
						// closed through its negative button so its listener reports "CANCEL". The
						// exact-class check skips AlertDialog subclasses.
						if(previousDialogInstance != null) {
							if(previousDialogInstance.getClass() == AlertDialog.class && previousDialogInstance.isShowing()) {
								AlertDialog alertPreviousDialogInstance = (AlertDialog) previousDialogInstance;
								Button buttonCancel = alertPreviousDialogInstance.getButton(AlertDialog.BUTTON_NEGATIVE);
								if(buttonCancel != null) {
									buttonCancel.performClick();
								}
							}
							// Dismissed even after the click, so dialogs of other classes, or
							// those without a negative button, are also closed.
							previousDialogInstance.dismiss();
							previousDialogInstance = null;
						}

						// A null or empty neutral label chooses a standard AlertDialog with up to
						// two buttons, and any other value chooses the custom three-button layout.
						// Example: ("T", "M", "No", "Yes", "") gives an AlertDialog with No and
						// Yes buttons.
						if(strNeutralButton == null || strNeutralButton.length() == 0) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
							alertDialogBuilder
									.setTitle(title)
									.setMessage(message)
									.setCancelable(false);
							// Buttons with null or empty labels are left out. Because the dialog
							// is not cancelable, passing both empty leaves only the back key to
							// close it.
							if(strCancelButton != null && !strCancelButton.isEmpty()) {
								alertDialogBuilder.setNegativeButton
								(
										strCancelButton,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,int id)
											{
												dialog.cancel();
												NotifyUnityGameObj("CANCEL");
											}
										}
								);
							}
							if(strOkButton != null && !strOkButton.isEmpty()) {
								alertDialogBuilder.setPositiveButton
								(
										strOkButton,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,int id)
											{
												dialog.cancel();
												NotifyUnityGameObj("OK");
											}
										}
								);
							}

							currentDialog = alertDialogBuilder.create();
						} else {
							// The inflated layout must have a LinearLayout root and message,
							// negativeButton, positiveButton and neutralButton views. All three
							// buttons are always wired, so an empty cancel or OK label gives a
							// blank button rather than none.
							currentDialog = new Dialog(UnityPlayer.currentActivity);
							currentDialog.setTitle(title);
							LayoutInflater li = LayoutInflater.from(UnityPlayer.currentActivity);
							LinearLayout layout = (LinearLayout)li.inflate(id_customnativedialog, null);

							TextView tv = (TextView) layout.findViewById(id_message);
							tv.setText(message);


							Button cancelButton = (Button) layout.findViewById(id_negativeButton);
							cancelButton.setText(strCancelButton);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// Unlike the AlertDialog branch, Unity is notified before the
									// dialog is dismissed.
									NotifyUnityGameObj("CANCEL");
									currentDialog.dismiss();
								}
							});

							Button okButton = (Button) layout.findViewById(id_positiveButton);
							okButton.setText(strOkButton);
							okButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									NotifyUnityGameObj("OK");
									currentDialog.dismiss();
								}
							});
							Button neutralButton = (Button) layout.findViewById(id_neutralButton);
							neutralButton.setText(strNeutralButton);
							neutralButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									NotifyUnityGameObj("NEUTRAL");
									currentDialog.dismiss();
								}
							});

							currentDialog.setContentView(layout);

						}

						// Back dismisses the dialog without reporting to Unity. Every other key
						// returns true and is consumed before the dialog handles it.
						currentDialog.setOnKeyListener(new Dialog.OnKeyListener() {

							// 点击获取返回键的点击
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

								if (keyCode ==KeyEvent.KEYCODE_BACK ) {
									currentDialog.dismiss();
									return false;
								}

								return true;
							}

						});

						currentDialog.show();
						// Stored so the next ShowMessage call closes this dialog first.
						previousDialogInstance = currentDialog;
					}
				}
				);
	}
	/**
	 * Fires AndroidNotificationBroadcaster time seconds from now on the wall clock, with
	 * RTC_WAKEUP so the device wakes for it. Example: time 3600 sets the alarm one hour ahead.
	 * Because time is cast to int, values outside the int range wrap before they are added.
	 */
	public static void ScheduleNotification(String title, String contents, long time, String iconName) throws PackageManager.NameNotFoundException {
		Context unityContext = UnityPlayer.currentActivity.getApplicationContext();
		Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
		// The category makes intents with different contents distinct. With request code 0 and
		// FLAG_CANCEL_CURRENT, a second call with the same contents replaces the earlier alarm,
		// together with its title and icon.
		alarmIntent.addCategory("TLP" + contents);
		alarmIntent.putExtra("notifContentTitle", title);
		alarmIntent.putExtra("notifContentText", contents);
		alarmIntent.putExtra("notifContentIconName", iconName);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, (int) time);

		long firstTime = c.getTimeInMillis();

		AlarmManager alarmManager = (AlarmManager)unityContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, alarmPendingIntent);
	}

	public static void CancelNotification(String contents) {
		Context unityContext = UnityPlayer.currentActivity.getApplicationContext();
		Intent alarmIntent = new Intent(unityContext, AndroidNotificationBroadcaster.class);
		// Only the category is set, which is enough to match the scheduled intent because extras
		// are not compared. contents must equal the text that was given to ScheduleNotification.
		alarmIntent.addCategory("TLP" + contents);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(unityContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)unityContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmPendingIntent);
	}

	public static String GetLocaleCountry() {
		// Returns an empty string when the default locale has no country.
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Clears previousDialogInstance once it is closed, so the next ShowMessage does not try to
	 * close it again. A cancel click from ShowMessage arrives after the next dialog is stored, and
	 * that one, still showing, stays.
	 */
	protected static void NotifyUnityGameObj(String pressedButton) {
		// If either name from Init is empty, the press is dropped and previousDialogInstance is
		// left unchanged.
		if(!"".equals(strButtonActionsGameObjName) && !"".equals(strOnButtonPressedAction)) {
			UnityPlayer.UnitySendMessage(strButtonActionsGameObjName, strOnButtonPressedAction, pressedButton);
			if(previousDialogInstance != null && !previousDialogInstance.isShowing()) previousDialogInstance = null;
		}
	}
}

/*
 * Drives AndroidMessagesController's dialogs under Robolectric inside a UnityPlayerActivity and
 * checks what the game is told. A null or empty neutral label gives a standard AlertDialog. Three
 * labels give a dialog built from a layout whose buttons are found by id name. Button presses
 * reach UnityPlayer.UnitySendMessage, which logs them under the tag "UnityPlayer", and sent()
 * reads that log back, so expected reports are strings of the form receiver.method(result). Init
 * has to come before ShowMessage for presses to be reported, and the tests expect a newer dialog
 * to close the one before it.
 */
package com.draviro.messagescontroller;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Built fresh in setUp; its resources resolve the layout's view ids by name in view().
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// setup() runs the activity through onCreate, which sets UnityPlayer.currentActivity.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The controller's state is static, so each test starts from a receiver set by Init("",
		// ""); pressesAreReportedOnlyAfterInit expects no report under it.
		AndroidMessagesController.Init("", "");
		// Drops any dialog kept from an earlier test, so the first ShowMessage here has nothing
		// earlier to close or report.
		AndroidMessagesController.previousDialogInstance = null;
	}

	/** What the game received through UnityPlayer.UnitySendMessage. */
	private static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		// Lines come back in the order they were logged, each as object.method(message), which is
		// the form the asserted lists use.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void press(View button) {
		button.performClick();
		// The click may post work to the main looper; idling runs it so the report is in the log
		// before sent() is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(Dialog dialog, String name) {
		// Resolves an id name such as "positiveButton" in the activity's package, then finds that
		// view inside the dialog.
		return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	@Test
	public void pressesAreReportedOnlyAfterInit() {
		AndroidMessagesController.ShowMessage("Rate us", "Like it?", "Never", "Rate now", "Later");
		// Pressed while the receiver is still the one from setUp, so nothing may reach the log.
		press(view(ShadowDialog.getLatestDialog(), "positiveButton"));
		assertEquals(asList(), sent());

		// Only Init changes between the two halves; the same dialog and button now report OK.
		AndroidMessagesController.Init("Receiver", "OnPressed");
		AndroidMessagesController.ShowMessage("Rate us", "Like it?", "Never", "Rate now", "Later");
		press(view(ShadowDialog.getLatestDialog(), "positiveButton"));
		assertEquals(asList("Receiver.OnPressed(OK)"), sent());
	}

	@Test
	public void standardDialogShowsItsTextAndReportsOkAndCancel() {
		AndroidMessagesController.Init("Receiver", "OnPressed");
		// An empty neutral label gives the two-button AlertDialog, so the cast holds.
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", "");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

		// A null neutral label takes the same path as an empty one.
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", null);
		press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		// Positive maps to OK and negative to CANCEL, in press order.
		assertEquals(asList("Receiver.OnPressed(OK)", "Receiver.OnPressed(CANCEL)"), sent());

		// With an empty negative label that button is hidden (GONE) while the positive one stays
		// visible.
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "", "Yes", null);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void threeButtonDialogShowsItsTextAndReportsEachButton() {
		AndroidMessagesController.Init("Receiver", "OnPressed");
		AndroidMessagesController.ShowMessage("Rate us", "Like it?", "Never", "Rate now", "Later");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Rate us", shadowOf(dialog).getTitle());
		// The three-button layout shows the message in its own TextView, not in the AlertDialog
		// message field.
		assertEquals("Like it?", ((TextView) view(dialog, "message")).getText().toString());
		assertEquals("Never", ((Button) view(dialog, "negativeButton")).getText().toString());
		assertEquals("Rate now", ((Button) view(dialog, "positiveButton")).getText().toString());
		assertEquals("Later", ((Button) view(dialog, "neutralButton")).getText().toString());
		// Each press goes to a new dialog, and the reports must come back in this order: negative
		// as CANCEL, positive as OK, neutral as NEUTRAL.
		for (String name : asList("negativeButton", "positiveButton", "neutralButton")) {
			AndroidMessagesController.ShowMessage("Rate us", "Like it?", "Never", "Rate now", "Later");
			press(view(ShadowDialog.getLatestDialog(), name));
		}
		assertEquals(asList("Receiver.OnPressed(CANCEL)", "Receiver.OnPressed(OK)", "Receiver.OnPressed(NEUTRAL)"), sent());
	}

	@Test
	public void onlyTheLastDialogStaysOpenAndBackClosesWithoutReport() {
		AndroidMessagesController.Init("Receiver", "OnPressed");
		List<Dialog> dialogs = new ArrayList<Dialog>();
		// Three standard dialogs in a row; each ShowMessage must close the one before.
		for (int i = 0; i < 3; i++) {
			AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", null);
			// Idling lets posted main-thread work run before the dialog is collected and its state
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			dialogs.add(ShadowDialog.getLatestDialog());
		}
		assertFalse(dialogs.get(0).isShowing());
		assertFalse(dialogs.get(1).isShowing());
		assertTrue(dialogs.get(2).isShowing());
		// Two reports, one for each earlier dialog: a standard dialog closed by a newer one counts
		// as CANCEL.
		assertEquals(asList("Receiver.OnPressed(CANCEL)", "Receiver.OnPressed(CANCEL)"), sent());

		// A three-button dialog is closed without a report.
		AndroidMessagesController.ShowMessage("Rate us", "Like it?", "Never", "Rate now", "Later");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog threeButtons = ShadowDialog.getLatestDialog();
		// Taken before the three-button dialog is replaced, so the final check covers that
		// replacement, the back key and the next ShowMessage together.
		int reports = sent().size();
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(threeButtons.isShowing());

		Dialog last = ShadowDialog.getLatestDialog();
		// Back closes the last dialog without a report, and the ShowMessage after it must not
		// report CANCEL for a dialog already closed.
		last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(last.isShowing());
		AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "No", "Yes", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reports, sent().size());
	}
}

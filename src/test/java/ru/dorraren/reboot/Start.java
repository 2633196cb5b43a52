/*
 * Lets a host machine run MainActivity under Robolectric and print what its screen shows. main
 * runs this class's show test through JUnitCore, prints each failure trace and turns the result
 * into the process exit code. launch is shared with MainActivityTest. It carries the activity past
 * onCreate only when it has not already finished there.
 */
package ru.dorraren.reboot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: Robolectric stands for the phone, launches MainActivity
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 means every test passed, and 1 means at least one failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	// as android does: an activity that finished in onCreate is not started
	public static MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		if (!controller.get().isFinishing()) {
			// null means no saved state, as on a fresh start.
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	@Test
	public void show() {
		MainActivity activity = launch();
		// An activity finishing at start-up shows no dialog, so the toast explains why, for
		// example a refused root request.
		if (activity.isFinishing()) {
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(dialog).getTitle());
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			System.out.println("  " + items.getItem(i));
		}
	}
}

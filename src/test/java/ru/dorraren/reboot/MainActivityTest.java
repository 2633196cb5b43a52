/*
 * Robolectric tests that drive MainActivity through its action dialog, as a user would. Each test
 * first sets boolean settings in the default shared preferences and launches the activity through
 * Start.launch. It then clicks items and buttons on the latest AlertDialog. Finally it checks
 * toasts, whether the activity is finishing, the remembered_choice preference and the command
 * lines collected in RootTools.commands. Preferences are not reset between launches inside one
 * test, so a later launch still sees the boxes checked earlier.
 */
package ru.dorraren.reboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.stericson.RootTools.RootTools;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// RootTools.commands is a static list that outlives each test, so clearing it here leaves
		// only the current test's command lines.
		RootTools.commands.clear();
	}

	@After
	public void tearDown() {
		// RootTools reads this property through Boolean.getBoolean, so a leftover "true" would
		// refuse root to every later test in the same JVM.
		System.clearProperty("roottools.denied");
	}

	// checks the given settings and launches the app
	private MainActivity launch(int... keys) {
		for (int key : keys) {
			// commit writes synchronously, so the value is stored before the activity is created
			// and reads it.
			prefs.edit().putBoolean(context.getString(key), true).commit();
		}
		return Start.launch();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Running the posted main-looper work lets the button's effects, such as a dismissal or
		// the next dialog, happen before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	@Test
	public void noRootShowsToastAndFinishes() {
		System.setProperty("roottools.denied", "true");
		MainActivity activity = launch();
		assertEquals("Root access needed", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogShowsVersionAndCheckedActionsInOrder() {
		// The boxes are checked as data, reboot, download, but the expected list order differs, so
		// the order comes from the activity, not from the order of checking.
		launch(R.string.set_key_show_data, R.string.set_key_show_reboot, R.string.set_key_show_download);
		assertEquals("Reboot 1.0(1)", shadowOf(dialog()).getTitle());
		assertEquals(Arrays.asList("Reboot", "Download mode", "Reset mobile data"), items(dialog()));
	}

	@Test
	public void okRunsChosenActionAndRemembersIt() {
		MainActivity activity = launch(R.string.set_key_show_reboot, R.string.set_key_show_recovery);
		shadowOf(dialog()).clickOnItem(1);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("reboot recovery"), RootTools.commands);
		// Recovery sits at list position 1, yet the expected stored value is 2, so the remembered
		// value is not the visible position.
		assertEquals(2, prefs.getInt("remembered_choice", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void askConfirmRunsOnlyOnOk() {
		MainActivity activity = launch(R.string.set_key_ask_confirm, R.string.set_key_show_bootloader);
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// With ask_confirm checked, OK opens a second dialog instead of running the command, and
		// the activity stays open.
		assertEquals("Bootloader?", shadowOf(dialog()).getTitle());
		assertFalse(activity.isFinishing());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(RootTools.commands.isEmpty());
		assertTrue(activity.isFinishing());

		// The preferences from the first launch are still set, so this launch shows the same list
		// and asks again; the two OK clicks choose and then confirm.
		activity = launch();
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("reboot bootloader"), RootTools.commands);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rememberedChoiceIsPreselectedAfterOtherActionsChange() {
		launch(R.string.set_key_remember_choice, R.string.set_key_show_shutdown);
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// another action shows before the remembered one
		launch(R.string.set_key_show_hot_reboot);
		assertEquals(1, dialog().getListView().getCheckedItemPosition());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Shutdown runs once per launch, so its command line is recorded twice.
		assertEquals(Arrays.asList("reboot -p", "reboot -p"), RootTools.commands);
	}

	@Test
	public void okWithoutChoiceAndCancelRunNothing() {
		MainActivity activity = launch(R.string.set_key_show_reboot);
		// No item was clicked before OK.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Nothing chosen", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// show_reboot is still checked from the first launch, so item 0 is Reboot.
		activity = launch();
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(RootTools.commands.isEmpty());
	}

	@Test
	public void settingsButtonOpensSettingsWhoseBoxesShowActions() {
		// No boxes are checked in this test, so the dialog list starts empty.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList(), items(dialog()));
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(main.get().isFinishing());
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());

		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// The settings screen lists 11 rows; the market entry is row 0 and the recovery box is row
		// 6.
		assertEquals(11, adapter.getCount());
		// play market entry
		list.performItemClick(null, 0, adapter.getItemId(0));
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=ru.dorraren.reboot"), market.getData());
		// box for recovery
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("show_recovery");
		assertEquals("Recovery", box.getTitle());
		list.performItemClick(null, 6, adapter.getItemId(6));
		assertTrue(box.isChecked());

		// Pausing and resuming should make the dialog show the box just checked in Settings.
		main.pause().resume();
		assertEquals(Arrays.asList("Recovery"), items(dialog()));
	}

	@Test
	public void resetMobileDataTurnsDataOffThenOn() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDataEnabled(true);
		launch(R.string.set_key_show_data);
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(telephony.isDataEnabled());
		// The delayed switch back on lies within 5 seconds of main-looper time. This reset uses no
		// root shell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(telephony.isDataEnabled());
		assertTrue(RootTools.commands.isEmpty());
	}

	@Test
	public void refusedShellShowsErrorCode() {
		launch(R.string.set_key_show_reboot);
		// Setting the property only after launch lets the start-up root check pass, so only the
		// later shell request is refused.
		System.setProperty("roottools.denied", "true");
		shadowOf(dialog()).clickOnItem(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Error code 0", ShadowToast.getTextOfLatestToast());
		assertTrue(RootTools.commands.isEmpty());
	}
}

/*
 * Shows a dialog, only when root access is given, that lists the reboot, shutdown and data-reset
 * actions enabled in preferences, then runs the picked one through Utils.executeCommand and
 * closes. onCreate checks root and builds the titles, and each onResume rereads preferences into
 * actionSet and builds a new dialog, so changes made in Settings show up on return. A list click
 * stores reboot_cmd and choosed_id, and OK leads through confirmAction to an optional confirm
 * dialog and then doAction. doNotFinish tells the dismiss listener whether another screen or
 * dialog still follows before it finishes the activity.
 */
package ru.dorraren.reboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;

public class MainActivity extends Activity {
	public static final String LOGTAG = "mylog";
	public SharedPreferences mSettings;
	public String reboot_cmd;
	/**
	 * Position in actionSet of the chosen action, not its key; doAction turns it back into a key
	 * with keyAt.
	 */
	public int choosed_id; // for remembered choice
	/**
	 * Maps a fixed key from 0 to 6, which also indexes actionTitles, to a shell command or the
	 * DATA marker; only actions enabled in preferences are present, in ascending key order.
	 */
	public SparseArray<String> actionSet;
	public AlertDialog askDialog;
	private Boolean doNotFinish;
	public String[] actionTitles;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate()");

		// Without root the activity finishes at once; finish() inside onCreate skips onResume, so
		// the unset mSettings is never read.
		if (!RootTools.isAccessGiven()) {
			Toast.makeText(getApplicationContext(), getString(R.string.root_access_needed), Toast.LENGTH_SHORT).show();
			finish();
		} else {// root access granted
			// init some variables
			mSettings = PreferenceManager.getDefaultSharedPreferences(this);

			// The order must match the keys used in getSettings, since actionTitles[key] gives
			// each action's label.
			actionTitles = new String[] {
					getString(R.string.cmd_reboot),
					getString(R.string.cmd_hot_reboot),
					getString(R.string.cmd_recovery),
					getString(R.string.cmd_bootloader),
					getString(R.string.cmd_download),
					getString(R.string.cmd_shutdown),
					getString(R.string.cmd_data)
			};
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		Log.i(LOGTAG, "onResume()");
		// cleaning up variables
		reboot_cmd = null; // do not reboot before choice selected
		doNotFinish = false; // close if dialog no longer needed
		getSettings();
		showDialog();
	}

	private void getSettings() {
		actionSet = new SparseArray<String>();

		if (mSettings.getBoolean(getString(R.string.set_key_show_reboot), false)) {
			actionSet.put(0, Utils.REBOOT);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_hot_reboot), false)) {
			actionSet.put(1, Utils.HOT_REBOOT);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_recovery), false)) {
			actionSet.put(2, Utils.RECOVERY);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_bootloader), false)) {
			actionSet.put(3, Utils.BOOTLOADER);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_download), false)) {
			actionSet.put(4, Utils.DOWNLOAD);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_shutdown), false)) {
			actionSet.put(5, Utils.SHUTDOWN);
		}
		if (mSettings.getBoolean(getString(R.string.set_key_show_data), false)) {
			actionSet.put(6, Utils.DATA);
		}
	}

	private void showDialog() {
		// building dialog buttons
		String[] choiceItems = new String[actionSet.size()];
		// choiceItems follows actionSet's ascending key order, so a list position equals an
		// actionSet index, and valueAt(which) in the click listener gives the matching command.
		for (int i = 0; i < actionSet.size(); i++) {
			choiceItems[i] = actionTitles[actionSet.keyAt(i)];
		}

		int selectedId = -1;// default selected item
		// show remembered choice
		if (mSettings.getBoolean(getString(R.string.set_key_remember_choice), false)) {
			// The saved value is a key, mapped back to a list position: with only keys 0 and 2
			// enabled, saved key 2 gives position 1, while a key no longer shown gives a negative
			// index, leaving nothing preselected and reboot_cmd still null.
			selectedId = actionSet.indexOfKey(mSettings.getInt(getString(R.string.set_key_remembered_choice), -1));
			if (selectedId > -1 && selectedId < actionSet.size()) {
				reboot_cmd = actionSet.valueAt(selectedId);
				choosed_id = selectedId;
			}
		}
		Log.i(LOGTAG, "selectedId = " + selectedId);

		// building main dialog
		askDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name) + " " + appVersion())
				.setIcon(R.drawable.logo)
				.setPositiveButton(getString(android.R.string.ok), onClickListener)
				.setNegativeButton(getString(android.R.string.cancel), onClickListener)
				.setNeutralButton(getString(R.string.btn_settings), onClickListener)
				.setSingleChoiceItems(choiceItems, selectedId, onClickListener)
				.create();
		askDialog.setOnDismissListener(onDismissListener);
		askDialog.show();
	}
	private void confirmAction() {
		// check for nothing choosed
		if (reboot_cmd == null) {// show "did not choose"
			Toast.makeText(getApplicationContext(), getString(R.string.nothing_choosed), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// ask confirmation if needed
			if  (mSettings.getBoolean(getString(R.string.set_key_ask_confirm), false)) {
				AlertDialog confirmDialog = new AlertDialog.Builder(this)
						.setTitle(actionTitles[actionSet.keyAt(choosed_id)] + "?")
						.setIcon(R.drawable.logo)
						.setPositiveButton(getString(android.R.string.ok), confirmOnClickListener)
						.setNegativeButton(getString(android.R.string.cancel), confirmOnClickListener)
						.create();
				confirmDialog.show();
			} else {// just reboot
				doAction();
				finish();
			}
		}
	}

	private void doAction() {
		// remember choice if needed
		mSettings
		.edit()
		.putInt(getString(R.string.set_key_remembered_choice), actionSet.keyAt(choosed_id))
		.commit();
		Utils.executeCommand(this,reboot_cmd);
	}
	// Listeners
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// close activity if no other dialogs showed
			if (!doNotFinish) {
				MainActivity.this.finish();
			}
		}
	};
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Buttons report negative which constants, while list items report their position
			// counted from zero.
			if (which < 0) { // utility button clicked
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Setting doNotFinish first keeps the dismiss listener from finishing while
					// the confirm dialog is up; a positive press also falls into the else branch
					// below and dismisses askDialog.
					doNotFinish = true ;// don't finish (confirm dialog)
					confirmAction();
				}
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					doNotFinish = true ;// don't finish (settings activity)
					startActivity(new Intent(getApplicationContext(), Settings.class));
				} else {
					askDialog.dismiss();
				}
			} else { // action button clicked
				// Apart from a remembered choice preselected in showDialog, only a list click sets
				// reboot_cmd.
				reboot_cmd = actionSet.valueAt(which);
				choosed_id = which;
			}
		}
	};
	private DialogInterface.OnClickListener confirmOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {// confirmed
				doAction();
			} // else canceled
			// Both OK and Cancel end the activity here, since the main dialog is already
			// dismissed.
			finish();
		}
	};

	/**
	 * @return string containing applicaion's version name and code
	 */
	public String appVersion() {
		String ver = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Yields "1.2(5)" for versionName 1.2 and versionCode 5; on failure the dialog title
			// just gets an empty suffix.
			ver = pinfo.versionName + "(" + pinfo.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}
}

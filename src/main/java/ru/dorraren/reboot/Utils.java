/*
 * Runs the actions chosen in the activity: shell commands go to a root shell through RootTools,
 * while the DATA marker instead turns mobile data off and back on five seconds later. The data
 * switch uses reflection on hidden telephony or connectivity methods, picking the route by Android
 * version, and reports success as a boolean.
 */
package ru.dorraren.reboot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {
	public static final String LOGTAG = "mylog";
	/**
	 * Command strings are handed to the root shell as they are; DATA is not a shell command but a
	 * marker handled in code.
	 */
	public static final String REBOOT = "reboot";
	public static final String HOTBOOT = "busybox killall system_server",
			HOT_REBOOT = "busybox killall system_server",
			RECOVERY = "reboot recovery", BOOTLOADER = "reboot bootloader",
			DOWNLOAD = "reboot download", SHUTDOWN = "reboot -p",
			DATA = "reset_mobile_data";

	public static void executeCommand(final Context context, final String command) {
		int exit = 0;
		// DATA is recognised by reference, so the caller must pass the Utils.DATA constant itself,
		// as MainActivity does through actionSet.
		if (command == DATA) {
			resetMobileData(context);
		} else {
			try {
				// getShell(true) requests a root shell; the command is queued with id 0 and its
				// exit code read back.
				exit = RootTools.getShell(true).add(new CommandCapture(0, command)).getExitCode();
			} catch (Exception e) {
					// Failures are logged and reported with a short toast on the given context.
					Log.i(LOGTAG, "Error performing action: ", e);
					Toast.makeText(context, "Error code " + exit, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static void resetMobileData(final Context context) {
		setMobileConnectionEnabled(context, false); // turn off mobile
													// connection
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setMobileConnectionEnabled(context, true); // turn on mobile
															// connection
			}
		}, 5000);// 5s delay
	}

	/**
	 * Returns true when the reflective call completes and false after logging any of the caught
	 * reflection exceptions; other runtime exceptions are not caught here.
	 */
	private static boolean setMobileConnectionEnabled(Context aContext, boolean newState) {
		try {
			// Before Gingerbread, the private getITelephony exposes the internal telephony object,
			// whose enable and disable methods take no argument.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) { // lower than ginger bread
				final TelephonyManager telephonyManager = (TelephonyManager) aContext
				        .getSystemService(Context.TELEPHONY_SERVICE);
				Method getITelephony = telephonyManager.getClass().getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				Object objITelephony = getITelephony.invoke(telephonyManager);
				Method toggleDataConnectivity = objITelephony.getClass().getDeclaredMethod(
				        (newState) ? "enableDataConnectivity" : "disableDataConnectivity");
				toggleDataConnectivity.setAccessible(true);
				toggleDataConnectivity.invoke(objITelephony);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // lower than lollipop
				final ConnectivityManager conman = (ConnectivityManager) aContext
				        .getSystemService(Context.CONNECTIVITY_SERVICE);
				// From Gingerbread up to before Lollipop, the manager's private mService field
				// holds the service object that has setMobileDataEnabled.
				Field iConnectivityManagerField = conman.getClass().getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				Object iConnectivityManager = iConnectivityManagerField.get(conman);
				try {
					Method setMobileDataEnabledMethod = iConnectivityManager.getClass().getDeclaredMethod(
					        "setMobileDataEnabled", Boolean.TYPE);
					setMobileDataEnabledMethod.setAccessible(true);
					setMobileDataEnabledMethod.invoke(iConnectivityManager, newState);
				} catch (NoSuchMethodException e) {
					// When the one-argument method is missing, a signature that also takes the
					// caller's package name is tried instead.
					Method setMobileDataEnabledMethod = iConnectivityManager.getClass().getDeclaredMethod(
					        "setMobileDataEnabled", String.class, Boolean.TYPE);
					setMobileDataEnabledMethod.setAccessible(true);
					setMobileDataEnabledMethod.invoke(iConnectivityManager, aContext.getPackageName(), newState);
				}
			} else {// lollipop and higher
				final TelephonyManager telephonyManager = (TelephonyManager) aContext
				        .getSystemService(Context.TELEPHONY_SERVICE);
				// From Lollipop on, TelephonyManager's own setDataEnabled(boolean) is called.
				Method setDataEnabledMethod = telephonyManager.getClass().getDeclaredMethod("setDataEnabled",
				        Boolean.TYPE);
				setDataEnabledMethod.setAccessible(true);
				setDataEnabledMethod.invoke(telephonyManager, newState);
			}
			return true;
		} catch (final NoSuchFieldException e) {
			android.util.Log.e(LOGTAG, "setMobileConnectionEnabled", e);
		} catch (final IllegalAccessException e) {
			android.util.Log.e(LOGTAG, "setMobileConnectionEnabled", e);
		} catch (final IllegalArgumentException e) {
			android.util.Log.e(LOGTAG, "setMobileConnectionEnabled", e);
		} catch (NoSuchMethodException e) {
			android.util.Log.e(LOGTAG, "setMobileConnectionEnabled", e);
		} catch (InvocationTargetException e) {
			android.util.Log.e(LOGTAG, "setMobileConnectionEnabled", e);
		}
		return false;
	}
}

/*
 * Stand-in for the RootTools library on a rooted phone: root access is granted
 * unless the system property roottools.denied is true, and the shell runs nothing,
 * it records and prints each command line it is handed.
 */
package com.stericson.RootTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.stericson.RootTools.execution.CommandCapture;

public class RootTools {
	// command lines handed to the root shell, in order
	public static final List<String> commands = new ArrayList<String>();

	public static boolean isAccessGiven() {
		return !Boolean.getBoolean("roottools.denied");
	}

	public static Shell getShell(boolean root) throws IOException {
		if (root && !isAccessGiven()) {
			throw new IOException("Root access denied");
		}
		return new Shell();
	}

	public static class Shell {
		/**
		 * Only records and prints, unlike RootTools, whose shell runs them.
		 */
		public CommandCapture add(CommandCapture command) {
			for (String line : command.command) {
				commands.add(line);
				System.out.println("root shell: " + line);
			}
			return command;
		}
	}
}

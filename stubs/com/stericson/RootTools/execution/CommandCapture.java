/*
 * Stand-in for the RootTools library on a rooted phone: a command for its shell,
 * which always exits with code 0.
 */
package com.stericson.RootTools.execution;

public class CommandCapture {
	public final String[] command;

	public CommandCapture(int id, String... command) {
		this.command = command;
	}

	/**
	 * Fixed here; RootTools reports the real exit code.
	 */
	public int getExitCode() {
		return 0;
	}
}

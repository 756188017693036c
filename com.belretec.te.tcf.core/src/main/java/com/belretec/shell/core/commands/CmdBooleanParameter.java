package com.belretec.shell.core.commands;

/**
 * A flag: <code>true</code> when given on the command line.
 */
public class CmdBooleanParameter {
	boolean value;

	public boolean getValue() {
		return value;
	}
}

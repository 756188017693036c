package com.belretec.shell.core.commands;

/**
 * An option with a value: <code>-name value</code>.
 */
public class CmdOption extends CmdParameter {

	CmdOption(String name, boolean required, String help) {
		super(name, required, help);
	}

	public boolean hasValue() {
		return value != null;
	}
}

package com.belretec.shell.core.commands;

/**
 * A positional parameter of a command.
 */
public class CmdParameter {
	final String name;
	final boolean required;
	final String help;
	String value;

	CmdParameter(String name, boolean required, String help) {
		this.name = name;
		this.required = required;
		this.help = help;
	}

	/** The value given on the command line or <code>null</code>. */
	public String getValue() {
		return value;
	}
}

package com.belretec.shell.core.commands;

/**
 * Test helper: fills the parameters of a command from a command line as the command declares them.
 */
public class CommandLine {

	/** @return The error of the command line or <code>null</code>. */
	public static String parse(AbstractCommand command, String... args) {
		CmdParameterFactory factory = new CmdParameterFactory();
		command.declareParameters(factory);
		return factory.parse(args);
	}
}

package com.belretec.shell.core.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares the parameters of a command and parses a command line into them.
 * <p>
 * A word that names a declared option takes the next word as its value, a word that names a
 * declared flag sets it, any other word fills the next positional parameter in the order of
 * declaration.
 */
public class CmdParameterFactory {
	private final List<CmdParameter> parameters = new ArrayList<CmdParameter>();
	private final Map<String, CmdOption> options = new HashMap<String, CmdOption>();
	private final Map<String, CmdBooleanParameter> flags = new HashMap<String, CmdBooleanParameter>();

	/** Declares a positional parameter. */
	public CmdParameter parameter(String name, boolean required, String help) {
		CmdParameter parameter = new CmdParameter(name, required, help);
		parameters.add(parameter);
		return parameter;
	}

	/** Declares an option with a value; argLabel names the value in help texts. */
	public CmdOption option(String name, String argLabel, boolean required, String help) {
		CmdOption option = new CmdOption(name + " " + argLabel, required, help); //$NON-NLS-1$
		options.put(name, option);
		return option;
	}

	/** Declares a flag. */
	public CmdBooleanParameter flag(String name, String help) {
		CmdBooleanParameter flag = new CmdBooleanParameter();
		flags.put(name, flag);
		return flag;
	}

	/**
	 * Parses the arguments into the declared parameters.
	 *
	 * @return An error message or <code>null</code> when the command line is valid.
	 */
	String parse(String[] args) {
		int next = 0;
		for (int i = 0; i < args.length; i++) {
			if (options.containsKey(args[i])) {
				if (i + 1 == args.length) return "Missing value for option " + options.get(args[i]).name; //$NON-NLS-1$
				options.get(args[i]).value = args[++i];
			} else if (flags.containsKey(args[i])) {
				flags.get(args[i]).value = true;
			} else if (next < parameters.size()) {
				parameters.get(next++).value = args[i];
			} else {
				return "Unexpected argument: " + args[i]; //$NON-NLS-1$
			}
		}
		List<CmdParameter> all = new ArrayList<CmdParameter>(parameters);
		all.addAll(options.values());
		for (CmdParameter p : all) {
			if (p.required && p.value == null) return "Missing required parameter " + p.name + " (" + p.help + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return null;
	}
}

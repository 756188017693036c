package com.belretec.te.tcf.core.interfaces.nodes;

/**
 * Keys for peer properties that control how the local TCF agent is launched and logged.
 */
public interface IPeerProperties {
	/*
	 * Properties
	 */
	// Defines whether to launch the TCF Agent silently (NOT show a Window)
	public static final String PROP_AGENT_INSTANCE = "agent.instance.silent"; //$NON-NLS-1$
	// Defines whether to launch the TCF agent with -l on startup
	public static final String PROP_AGENT_LOG_ENABLE = "agent.log.enable"; //$NON-NLS-1$
	// Defines the level of logging which the TCF Agent will use -ve - nothing, 0 - errors, 1 - info, +ve - debug
	public static final String PROP_AGENT_LOG_LEVEL = "agent.log.level"; //$NON-NLS-1$
	// Defines the verbosity of logging which the Launcher will log into the Console
	public static final String PROP_LAUNCHER_LOG_VERBOSITY = "launcher.log.verbosity"; //$NON-NLS-1$
	/**
	 * Kept as a string, not an int; parse before comparing levels.
	 */
	public static final String DEFAULT_LAUNCHER_LOG_VERBOSITY = "0"; //$NON-NLS-1$
}

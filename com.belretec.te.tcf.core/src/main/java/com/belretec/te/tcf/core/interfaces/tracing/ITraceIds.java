/*
 * Holds the trace option key for local agent launch tracing.
 */
package com.belretec.te.tcf.core.interfaces.tracing;

public interface ITraceIds {
	// trace ids
	public static final String TRACE_LOCAL_AGENT_LAUNCH = "trace/localAgentLaunch"; //$NON-NLS-1$
}

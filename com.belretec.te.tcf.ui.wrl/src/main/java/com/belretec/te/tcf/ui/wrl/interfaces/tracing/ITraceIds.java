package com.belretec.te.tcf.ui.wrl.interfaces.tracing;

/**
 * Bundle interface defining trace ids.
 */
public interface ITraceIds {
	/*
	 * the log filter trace id.
	 */
    public static final String TRACE_WRLINUX_FILTER = "trace/wrLinuxFilter"; //$NON-NLS-1$
}

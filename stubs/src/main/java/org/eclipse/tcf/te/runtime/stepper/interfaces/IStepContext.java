/* Stand-in for Target Explorer's step context, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.interfaces;

public interface IStepContext {
	/** The object the steps work on (e.g. the peer node). */
	Object getContextObject();
}

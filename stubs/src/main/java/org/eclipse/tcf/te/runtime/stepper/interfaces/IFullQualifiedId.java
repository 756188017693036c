/* Stand-in for Target Explorer's full qualified step id, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.interfaces;

public interface IFullQualifiedId {
	/** The path of group and step ids, separated by "/". */
	String getId();
}

/* Stand-in for Target Explorer's variable provider interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.interfaces;

import java.util.Map;

/**
 * Variables (name to value) that persisted paths are written with, as ${name}, and expanded on read.
 */
public interface IVariableProvider {
	Map<String, String> getVariables();
}

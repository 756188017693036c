/* Stand-in for Target Explorer's connectable interface, written from the callers in this project. */
package org.eclipse.tcf.te.core.interfaces;

/**
 * Something with a connect state (11 connected, -12 connecting, 1 disconnected,
 * -2 disconnecting, 21 lost).
 */
public interface IConnectable {

	int getConnectState();
}

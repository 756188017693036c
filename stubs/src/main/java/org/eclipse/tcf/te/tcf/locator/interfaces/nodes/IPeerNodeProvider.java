/* Stand-in for Target Explorer's peer node provider, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.nodes;

public interface IPeerNodeProvider {
	IPeerNode getPeerNode();
}

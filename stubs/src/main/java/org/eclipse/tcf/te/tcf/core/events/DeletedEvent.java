/* Stand-in for Target Explorer's deleted event, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.events;

import java.util.EventObject;

/**
 * Tells that a node was deleted.
 */
public class DeletedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Object node;

	public DeletedEvent(Object source, Object node) {
		super(source);
		this.node = node;
	}

	public Object getNode() {
		return node;
	}
}

/* Stand-in for Target Explorer's change event, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.events;

import java.util.EventObject;

/**
 * A change of something of the source, named by the event id, with old and new value.
 */
public class ChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String eventId;
	private final Object oldValue;
	private final Object newValue;

	public ChangeEvent(Object source, String eventId, Object oldValue, Object newValue) {
		super(source);
		this.eventId = eventId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getEventId() {
		return eventId;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}

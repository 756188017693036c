/* Stand-in for Target Explorer's event manager, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.events;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.tcf.te.runtime.interfaces.events.IEventListener;

/**
 * Keeps event listeners, each for one event type, and tells them about fired events
 * (in the thread that fires).
 */
public final class EventManager {
	private static final EventManager instance = new EventManager();

	private static final class Entry {
		final IEventListener listener;
		final Class<?> eventType;

		Entry(IEventListener listener, Class<?> eventType) {
			this.listener = listener;
			this.eventType = eventType;
		}
	}

	private final List<Entry> entries = new CopyOnWriteArrayList<Entry>();

	public static EventManager getInstance() {
		return instance;
	}

	public void addEventListener(IEventListener listener, Class<?> eventType) {
		entries.add(new Entry(listener, eventType));
	}

	public void removeEventListener(IEventListener listener) {
		entries.removeIf(e -> e.listener == listener);
	}

	public void fireEvent(EventObject event) {
		for (Entry e : entries) {
			if (e.eventType.isInstance(event)) e.listener.eventFired(event);
		}
	}
}

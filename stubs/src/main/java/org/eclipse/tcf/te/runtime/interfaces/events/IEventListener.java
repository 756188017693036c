/* Stand-in for Target Explorer's event listener interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.interfaces.events;

import java.util.EventObject;

/**
 * Listener for events fired through the event manager.
 */
public interface IEventListener {

	void eventFired(EventObject event);
}

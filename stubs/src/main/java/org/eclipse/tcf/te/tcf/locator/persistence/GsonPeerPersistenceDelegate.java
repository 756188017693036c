/* Stand-in for Target Explorer's peer persistence delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.persistence;

import org.eclipse.tcf.te.runtime.persistence.delegates.JSONPersistenceDelegate;

/**
 * Stores peers (and peer nodes) as JSON files "&lt;ID&gt;.peer" in the static peers folder; subclasses
 * adjust the stored attributes by overriding toMap.
 */
public class GsonPeerPersistenceDelegate extends JSONPersistenceDelegate {
}

/* Stand-in for Target Explorer's persistence delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.interfaces;

import java.io.IOException;

/**
 * Writes a context to a container (a URI, or String.class for a string), reads it back and deletes it.
 * A null container means the delegate's default place for the context.
 */
public interface IPersistenceDelegate {
	Object write(Object context, Object container) throws IOException;
	Object read(Object context, Object container) throws IOException;
	boolean delete(Object context, Object container) throws IOException;
}

/* Stand-in for Target Explorer's URI persistence service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.interfaces;

import java.io.IOException;
import java.net.URI;

import org.eclipse.tcf.te.runtime.services.interfaces.IService;

/**
 * Persists a context at a URI through the persistence delegate bound to the context;
 * a null URI means the delegate's default place for the context.
 */
public interface IURIPersistenceService extends IService {
	void write(Object context, URI uri) throws IOException;
	Object read(Object context, URI uri) throws IOException;
	boolean delete(Object context, URI uri) throws IOException;
}

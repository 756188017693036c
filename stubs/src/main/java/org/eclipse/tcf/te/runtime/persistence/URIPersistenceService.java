/* Stand-in for Target Explorer's URI persistence service, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence;

import java.io.IOException;
import java.net.URI;

import org.eclipse.tcf.te.runtime.persistence.interfaces.IPersistenceDelegate;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.AbstractService;

/**
 * Hands each call to the persistence delegate bound to the context.
 */
public class URIPersistenceService extends AbstractService implements IURIPersistenceService {

	private static IPersistenceDelegate getDelegate(Object context, URI uri) throws IOException {
		IPersistenceDelegate delegate = PersistenceManager.getInstance().getDelegate(context, uri);
		if (delegate == null) throw new IOException("No persistence delegate for " + context); //$NON-NLS-1$
		return delegate;
	}

	@Override
	public void write(Object context, URI uri) throws IOException {
		getDelegate(context, uri).write(context, uri);
	}

	@Override
	public Object read(Object context, URI uri) throws IOException {
		return getDelegate(context, uri).read(context, uri);
	}

	@Override
	public boolean delete(Object context, URI uri) throws IOException {
		return getDelegate(context, uri).delete(context, uri);
	}
}

/* Stand-in for Target Explorer's model location utility, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;

public class ModelLocationUtil {
	/** The folder of the persisted ("*.peer") peers. */
	public static IPath getStaticPeersRootLocation() {
		return new Path(PersistenceManager.getInstance().getPeersFolder().getAbsolutePath());
	}
}

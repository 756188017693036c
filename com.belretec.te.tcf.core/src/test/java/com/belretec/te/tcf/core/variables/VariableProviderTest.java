/*
 * Writes a peer file whose path lies under WIND_HOME and checks that the file stores it as a
 * variable and that reading it back expands it. It then shows that the variable cache ignores a
 * changed system property and is refreshed only by the windHome preference of
 * com.belretec.runtime. Both the property and the preference are reset in finally, and the last
 * assertion expects the cache to return to the install path.
 */
package com.belretec.te.tcf.core.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * WIND_HOME and WORKBENCH_HOME from the "wrs" variable, as the persisted peer files are written and read.
 */
@RunWith(OsgiRunner.class)
public class VariableProviderTest {

	@Test
	public void peerFilesKeepInstallPathsAsVariablesAndTheCacheFollowsTheWindHomePreference() throws Exception {
		// Path turns the environment value into its slash-separated form, the form the written and
		// read values are compared in.
		String windHome = new Path(System.getenv("WIND_HOME")).toString();
		Map<String, Object> attrs = new LinkedHashMap<String, Object>();
		attrs.put("ID", "variables-test");
		attrs.put("agent.path", windHome + "/bin/shd_agent");
		IURIPersistenceService persistence = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		File file = File.createTempFile("variables", ".peer");
		URI uri = file.toURI();
		persistence.write(attrs, uri);
		String text = new String(Files.readAllBytes(file.toPath()));
		// Both variables resolve to the same path, as the later assertions show, so either
		// placeholder is accepted.
		assertTrue(text, text.contains("\"${WIND_HOME}/bin/shd_agent\"") || text.contains("\"${WORKBENCH_HOME}/bin/shd_agent\""));
		assertEquals(windHome + "/bin/shd_agent", ((Map<?, ?>)persistence.read(null, uri)).get("agent.path"));
		file.delete();

		// The values are kept until the preference com.belretec.runtime/windHome changes
		String other = new File(windHome, "bin").getPath();
		System.setProperty("WIND_HOME", other);
		try {
			// The system property alone has not reached the cache yet.
			assertEquals(windHome, PersistenceManager.getInstance().getVariables().get("WIND_HOME"));
			InstanceScope.INSTANCE.getNode("com.belretec.runtime").put("windHome", other);
			assertEquals(other, PersistenceManager.getInstance().getVariables().get("WIND_HOME"));
			assertEquals(other, PersistenceManager.getInstance().getVariables().get("WORKBENCH_HOME"));
		} finally {
			System.clearProperty("WIND_HOME");
			InstanceScope.INSTANCE.getNode("com.belretec.runtime").remove("windHome");
		}
		assertEquals(windHome, PersistenceManager.getInstance().getVariables().get("WIND_HOME"));
	}
}

/* Stand-in for Target Explorer's map persistence delegate, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.delegates;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IPersistenceDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Writes the properties of a context (properties container, map, peer or peer node) as a JSON
 * object: to a string for the container String.class, else to a file (URI); without URI to
 * "&lt;ID&gt;.peer" in PersistenceManager.getPeersFolder(). In files, string values containing the
 * value of a provided variable are written with ${name} and expanded again on read.
 */
public class JSONPersistenceDelegate implements IPersistenceDelegate {

	@Override
	public Object write(Object context, Object container) throws IOException {
		Map<String, Object> properties = toMap(context);
		if (container == String.class) return JSON.toJSON(properties);
		File file = toFile(context, container);
		Map<String, Object> replaced = new LinkedHashMap<String, Object>();
		Map<String, String> variables = PersistenceManager.getInstance().getVariables();
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			Object value = e.getValue();
			for (Map.Entry<String, String> v : variables.entrySet()) {
				if (value instanceof String && v.getValue() != null && !v.getValue().isEmpty()) value = ((String)value).replace(v.getValue(), "${" + v.getKey() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			replaced.put(e.getKey(), value);
		}
		Files.write(file.toPath(), JSON.toJSON(replaced).getBytes(StandardCharsets.UTF_8));
		return file.toURI();
	}

	/** The properties (Map) read from the string or file. */
	@SuppressWarnings("unchecked")
	@Override
	public Object read(Object context, Object container) throws IOException {
		if (container instanceof String) return JSON.parseOne(((String)container).getBytes(StandardCharsets.UTF_8));
		Map<String, Object> properties = (Map<String, Object>)JSON.parseOne(Files.readAllBytes(toFile(context, container).toPath()));
		Map<String, String> variables = PersistenceManager.getInstance().getVariables();
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			for (Map.Entry<String, String> v : variables.entrySet()) {
				if (e.getValue() instanceof String && v.getValue() != null) e.setValue(((String)e.getValue()).replace("${" + v.getKey() + "}", v.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return properties;
	}

	@Override
	public boolean delete(Object context, Object container) throws IOException {
		return toFile(context, container).delete();
	}

	/** The properties to write for the context, in a new map. Subclasses may add to it. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> toMap(Object context) throws IOException {
		if (context instanceof IPeerNode) context = ((IPeerNode)context).getPeer();
		if (context instanceof IPeer) return new LinkedHashMap<String, Object>(((IPeer)context).getAttributes());
		if (context instanceof IPropertiesContainer) return ((IPropertiesContainer)context).getProperties();
		return new LinkedHashMap<String, Object>((Map<String, Object>)context);
	}

	private File toFile(Object context, Object container) throws IOException {
		if (container instanceof URI) return new File((URI)container);
		String id = String.valueOf(toMap(context).get(IPeer.ATTR_ID)).replaceAll("[^A-Za-z0-9._-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		return new File(PersistenceManager.getInstance().getPeersFolder(), id + ".peer"); //$NON-NLS-1$
	}
}

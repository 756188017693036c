/* Stand-in for Target Explorer's data helper, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;

/**
 * Properties containers to JSON strings and back.
 */
public class DataHelper {

	/** The properties as JSON object string; "" for no properties. */
	public static String encodePropertiesContainer(IPropertiesContainer data) {
		return data == null || data.getProperties().isEmpty() ? "" : JSON.toJSON(data.getProperties()); //$NON-NLS-1$
	}

	/** A container with the properties of the JSON object string; empty for null, blank or invalid strings. */
	@SuppressWarnings("unchecked")
	public static IPropertiesContainer decodePropertiesContainer(String encoded) {
		IPropertiesContainer data = new PropertiesContainer();
		if (encoded != null && !encoded.trim().isEmpty()) {
			try {
				Object o = JSON.parseOne(encoded.getBytes(StandardCharsets.UTF_8));
				if (o instanceof Map) data.setProperties((Map<String, Object>)o);
			} catch (IOException e) {
				/* not JSON: no properties */
			}
		}
		return data;
	}

	/** Copies of the maps with all keys lower case, nested maps and lists included. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> keysToLowerCase(List<Map<String, Object>> list) {
		return (List<Map<String, Object>>)toLowerCase(list);
	}

	@SuppressWarnings("unchecked")
	private static Object toLowerCase(Object o) {
		if (o instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>)o).entrySet()) map.put(e.getKey().toLowerCase(), toLowerCase(e.getValue()));
			return map;
		}
		if (o instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object e : (List<Object>)o) list.add(toLowerCase(e));
			return list;
		}
		return o;
	}
}

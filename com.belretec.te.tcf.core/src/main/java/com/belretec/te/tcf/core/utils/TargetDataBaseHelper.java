package com.belretec.te.tcf.core.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;

/**
 * Helpers for parameter definition data: lists of maps keyed by name, type, value, included and
 * children.
 */
public class TargetDataBaseHelper {

	/**
	 * Removes the default parameters from the specified parameter list. The default parameters correspond to
	 * those with a value in the parameter definition data. Parameters not covered by the definition data
	 * are removed as well.
	 *
	 * @param params
	 *            The parameters. Must not be <code>null</code>.
	 * @param paramdata
	 *            The parameter definition data. Must not be <code>null</code>.
	 */
	public static void removeDefaultParameters(IPropertiesContainer params, List<Map<String, Object>> paramdata) {
		if (params == null || paramdata == null)
			return;

		// Definition keys are lowercased first so that "name", "type" and the others are found
		// whatever their case. Parameter names in params are compared exactly as stored.
		List<Map<String, Object>> definitions = DataHelper.keysToLowerCase(paramdata);
		IPropertiesContainer defaultParams = getDefaultParameters(definitions);
		for (Map.Entry<String, Object> entry : params.getProperties().entrySet()) {
			// Parameters that have no default in the definitions keep their value; those that no
			// definition names are cleared by setting them to null.
			if (!defaultParams.containsKey(entry.getKey())) {
				boolean defined = false;
				for (Map<String, Object> p : definitions) defined |= entry.getKey().equals(p.get("name"));
				if (!defined) params.setProperty(entry.getKey(), null);
				continue;
			}

			if (defaultParams.containsKey(entry.getKey())
					&& entry.getValue().toString().equals(defaultParams.getProperty(entry.getKey()).toString())) {
				params.setProperty(entry.getKey(), null);
			}
		}
	}

	/**
	 * Updates the given parameter list with those from the parameter definition data that are not yet existing.
	 *
	 * @param params
	 *            The parameters. Must not be <code>null</code>.
	 * @param paramdata
	 *            The parameter definition data. Must not be <code>null</code>.
	 */
	public static void updateParameters(IPropertiesContainer params, List<Map<String, Object>> paramdata) {
		if (params == null || paramdata == null)
			return;

		IPropertiesContainer defaultParams = getDefaultParameters(DataHelper.keysToLowerCase(paramdata));
		for (Map.Entry<String, Object> entry : defaultParams.getProperties().entrySet()) {
			// Existing parameters keep their values. Only names that are missing receive the
			// default.
			if (!params.containsKey(entry.getKey())) {
				params.setProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	public static IPropertiesContainer getDefaultParameters(List<Map<String, Object>> paramdata) {
		IPropertiesContainer defaultParams = new PropertiesContainer();
		for (Map<String, Object> p : paramdata) {
			// Top-level definitions start with no inherited value. Definitions without a
			// resolvable default are left out.
			Object value = getParamValue(p, null);
			if (value != null) {
				String name = (String)p.get("name");
				defaultParams.setProperty(name, value);
			}
		}

		return defaultParams;
	}


	public static Map<String, String> parse4comboValues(Object values) {
		Map<String, String> comboValues = new LinkedHashMap<String, String>();
		// The expected format is "key:value|key:value". A string without '|' yields an empty map,
		// so a single option gives no default.
		if (values instanceof String && ((String)values).contains("|")) {
			String strs[] = ((String)values).split("\\|");
			for (String str : strs) {
				int idx = str.indexOf(":");
				// An option with no colon, a leading colon or a trailing colon discards the whole
				// map. For example, "a:1|b" gives an empty map.
				if (idx <= 0 || idx >= str.length() - 1) {
					comboValues = Collections.emptyMap();
					return comboValues;
				}
				// The split is at the first colon, so "a:b:c" gives key "a" and value "b:c".
				// Insertion order is kept, which makes the first option the combo default.
				comboValues.put(str.substring(0, idx), str.substring(idx + 1));
			}
		}

		return comboValues;
	}

	// Resolves the default value of a parameter definition; group values are OR-ed from their children.
	static private Object getParamValue(Map<String, Object> param, Number val) {
		Object value = param.get("value");
		Number numberValue = (value instanceof Number) ? (Number)value : null;

		Boolean booleanValue = (value instanceof Boolean) ? (Boolean)value : null;
		String type = (String)param.get("type");
		Object included = param.get("included");
		boolean isIncluded = false;
		if (included instanceof Boolean)
			isIncluded = ((Boolean)included).booleanValue();

		Object children = param.get("children");

		if ("inputString".equalsIgnoreCase(type)) {
			return (value != null) ? value.toString() : null;

		} else if ("inputInt".equalsIgnoreCase(type) || "inputInteger".equalsIgnoreCase(type)) {

			return numberValue;

		} else if ("inputHex".equalsIgnoreCase(type)) {

			return numberValue;

		} else if ("combo".equalsIgnoreCase(type)) {

			Map<String, String> comboValues = parse4comboValues(value);
			if (!comboValues.isEmpty()) {
				return comboValues.values().iterator().next();
			}

		} else if ("boolean".equalsIgnoreCase(type) && isIncluded) {
			if (numberValue != null) {
				long v = numberValue.longValue() | (val != null ? val.longValue() : 0);
				return new Long(v);
			}

			return (booleanValue != null) ? booleanValue : null;

		} else if ("groupOR".equalsIgnoreCase(type) || "groupXOR".equalsIgnoreCase(type)) {
			if (children instanceof List) {
				// Both group types combine with bitwise OR. Starting from val, children resolving
				// to 1 and 4 give 5.
				long v = (val != null ? val.longValue() : 0);
				for (Object child : (List<?>)children) {
					@SuppressWarnings("unchecked")
					Object result = getParamValue((Map<String, Object>)child, val);
					if (result instanceof Number)
						v |= ((Number)result).longValue();
				}
				return new Long(v);
			}
		}

		// Reached for unknown types, for booleans that are not included, for combos without valid
		// options, and for groups without a children list.
		return null;
	}
}

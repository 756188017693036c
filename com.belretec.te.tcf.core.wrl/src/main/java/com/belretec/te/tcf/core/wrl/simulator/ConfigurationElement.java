/*
 * Holds one simulator instance's configuration: an instance number, with negative values stored as
 * -1, and options keyed by name in insertion order. The element counts as dirty as soon as any one
 * of its options is dirty.
 */
package com.belretec.te.tcf.core.wrl.simulator;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigurationElement {

	private final Map<String, ConfigurationOption> fOptions = new LinkedHashMap<String, ConfigurationOption>();
	private final int fInstanceNumber;

	public ConfigurationElement(int instance) {
		fInstanceNumber = instance >= 0 ? instance : -1;
	}

	public final boolean isDirty() {
		for (ConfigurationOption option : getOptions()) {
			if (option.isDirty()) {
				return true;
			}
		}
		return false;
	}

	public int getInstanceNumber() {
		return fInstanceNumber;
	}

	/**
	 * Returns a fresh array in insertion order.
	 */
	public ConfigurationOption[] getOptions() {
		return fOptions.values().toArray(new ConfigurationOption[fOptions.size()]);
	}

	public void addOption(ConfigurationOption option) {
		assert option != null;
		// The first option added under a name wins; later options with the same name are ignored
		// rather than replacing it.
		if (!fOptions.containsKey(option.getName())) {
			fOptions.put(option.getName(), option);
		}
	}

	public ConfigurationOption getOptionByName(String name) {
		assert name != null;
		return fOptions.get(name);
	}
}

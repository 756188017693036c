package com.belretec.core.license;

/**
 * A licensed feature, named after the platform it belongs to.
 */
public class LicenseFeature {
	private final String name;

	public LicenseFeature(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

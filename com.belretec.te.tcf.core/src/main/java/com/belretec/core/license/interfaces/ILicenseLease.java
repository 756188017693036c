package com.belretec.core.license.interfaces;

/**
 * The answer to a licence ping.
 */
public interface ILicenseLease {
	public boolean isOk();
	public String getErrorMessage();
}

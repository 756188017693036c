/*
 * Holds localized message texts in public static fields, which the resource bundle fills in when
 * the class loads, and offers a lookup that reads any of these fields by its name through
 * reflection.
 */
package com.belretec.te.tcf.core.wrl.nls;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belretec.te.tcf.core.wrl.nls.Messages"; //$NON-NLS-1$
	public static String AbstractSimulatorServices_Error_executionScriptNotFound;
	public static String AbstractSimulatorServices_Error_abnormalTermination;
	public static String AbstractSimulatorServices_Error_failedToLaunch;
	public static String AbstractSimulatorServices_Error_possiblyCausedBy;
	public static String AbstractSimulatorServices_launchFailed;
   public static String AbstractSimulatorServices_Error_failedToStop;
   public static String AbstractSimulatorServices_Error_noOutput;
   public static String AbstractSimulatorServices_Error_failedToGetConfiguration;
   public static String AbstractSimulatorServices_Error_unexpectedOutput;
   public static String AbstractSimulatorServices_Error_failedToSetConfiguration;
   public static String AbstractSimulatorServices_Error_failedToGetBootCommand;
   public static String AbstractSimulatorServices_Error_failedToRetrieveSimulatorRunningState;
   public static String AbstractSimulatorServices_Error_failedToListTypes;
   public static String QEMUSimulatorService_error_processDied;
   public static String QEMUSimulatorService_error_invalidConfig;
   public static String QEMUSimulatorService_warning_missingPlatform;
   public static String QEMUSimulatorService_defaultName;
   public static String QEMUSimulatorService_error_missingDebugAgentNatTcfPort;
	public static String QEMUSimulatorService_error_alreadyRunning;
	public static String QEMUSimulatorService_error_notRunning;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Finds a field declared on this class with exactly the given name and returns its value. A
	 * null key, a name that matches no field, or any reflection or cast failure returns null
	 * instead of throwing. Because the search covers every declared field, a key equal to a
	 * private constant name, such as BUNDLE_NAME, also returns that constant.
	 */
	public static String getString(String key){
		if(key != null){
			try{
				Field field = Messages.class.getDeclaredField(key);
				// A null target is allowed here because every field read this way is static.
				return (String) field.get(null);
			}catch(Exception e){
				//do nothing just return null
			}
		}
		return null;
	}
}

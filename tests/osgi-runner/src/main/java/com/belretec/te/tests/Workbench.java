package com.belretec.te.tests;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the workbench (workbench.sh) like EclipseStarter.main, but stops the framework, and so every bundle,
 * when the application ends or the JVM is ended (SIGTERM, Ctrl-C); EclipseStarter.main keeps it running.
 */
public class Workbench {
	public static void main(String[] args) throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				EclipseStarter.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		Object exitCode = EclipseStarter.run(args, null);
		System.exit(exitCode instanceof Integer ? (Integer)exitCode : 0);
	}
}

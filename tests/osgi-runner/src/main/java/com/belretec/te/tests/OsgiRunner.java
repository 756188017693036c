package com.belretec.te.tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside Equinox, the way the workbench joins the bundles: the platform bundles, the
 * stand-in bundle and the parts built so far, with the module's test classes as a fragment of its bundle
 * (src/test/resources/META-INF/MANIFEST.MF). The class is loaded again through that bundle and run there.
 */
public class OsgiRunner extends Runner {
	private static BundleContext context;
	private final Runner delegate;

	public OsgiRunner(Class<?> testClass) throws Exception {
		String host;
		try (InputStream in = new FileInputStream("target/test-classes/META-INF/MANIFEST.MF")) {
			host = new Manifest(in).getMainAttributes().getValue("Fragment-Host").split(";")[0].trim();
		}
		for (Bundle b : context().getBundles()) {
			if (host.equals(b.getSymbolicName())) {
				if (b.getState() == Bundle.INSTALLED) throw new IllegalStateException("Bundle not resolved: " + host);
				delegate = new BlockJUnit4ClassRunner(b.loadClass(testClass.getName()));
				return;
			}
		}
		throw new IllegalStateException("Bundle not found: " + host);
	}

	@Override
	public Description getDescription() {
		return delegate.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		delegate.run(notifier);
	}

	/**
	 * Starts the framework once per test JVM; it is shut down when the JVM exits, which stops every bundle.
	 */
	public static synchronized BundleContext context() throws Exception {
		if (context != null) return context;
		File module = new File(".").getAbsoluteFile().getParentFile();
		File root = module.getParentFile();
		File target = new File(module, "target/osgi");
		List<String> bundles = new ArrayList<>();
		File[] jars = new File(root, "platform/target/platform").listFiles();
		Arrays.sort(jars);
		for (File jar : jars) {
			String name = jar.getName();
			if (name.startsWith("org.eclipse.osgi-")) continue;
			String level = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")
					|| name.startsWith("org.apache.aries.spifly") || name.startsWith("org.eclipse.equinox.event-") ? "@2:start"
					: name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			bundles.add("reference:file:" + jar.getAbsolutePath() + level);
		}
		// The stand-ins and the parts up to this module, in build order; then this module's tests.
		List<String> parts = new ArrayList<>(Arrays.asList("stubs"));
		for (String part : root.list()) {
			if (part.startsWith("com.belretec.") && part.compareTo(module.getName()) <= 0) parts.add(part);
		}
		parts.sort(null);
		for (String part : parts) {
			bundles.add("reference:file:" + new File(root, part + "/target/classes").getAbsolutePath() + "@start");
		}
		bundles.add("reference:file:" + new File(module, "target/test-classes").getAbsolutePath());

		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", String.join(",", bundles));
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", target.toURI().toString());
		props.put("osgi.configuration.area", new File(target, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(target, "workspace").toURI().toString());
		props.put("osgi.user.area", new File(target, "user").toURI().toString());
		props.put("osgi.clean", "true");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		props.put("osgi.parentClassloader", "app");
		props.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		EclipseStarter.setInitialProperties(props);
		context = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				EclipseStarter.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		return context;
	}
}

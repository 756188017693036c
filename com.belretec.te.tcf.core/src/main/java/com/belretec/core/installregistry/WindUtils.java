package com.belretec.core.installregistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * File and path helpers working on the install.
 */
public class WindUtils {
	// How deep below the package folder locateFile looks
	private static final int MAX_DEPTH = 6;

	/**
	 * Finds a file by name below the package folder (the install when pkg is <code>null</code>),
	 * at most 6 levels deep; the shallowest match wins, then the first in path order.
	 *
	 * @return The absolute path or <code>null</code> when not found.
	 */
	public static String locateFile(IWRInstallRegistry.IWRPackage pkg, String name) {
		if (pkg == null) pkg = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
		if (pkg == null) return null;
		try (Stream<Path> files = Files.find(((WRInstallRegistry.Package)pkg).dir.toPath(), MAX_DEPTH,
				(p, a) -> a.isRegularFile() && p.getFileName().toString().equals(name))) {
			Optional<Path> found = files.min(Comparator.comparingInt(Path::getNameCount).thenComparing(Path::toString));
			return found.isPresent() ? found.get().toAbsolutePath().toString() : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Replaces $NAME and ${NAME} by the variables of the package (WIND_HOME, WIND_BASE) or else of
	 * the environment; unknown names are left as they are.
	 */
	public static String expandPath(IWRInstallRegistry.IWRPackage pkg, String path) {
		Map<String, String> vars = new HashMap<String, String>(System.getenv());
		vars.putAll(WRInstallRegistryFactory.getInstance().getWREnv().getVars(pkg));
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)").matcher(path); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String value = vars.get(m.group(1) != null ? m.group(1) : m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
